// Stand-in for Minecraft's ClientLevel: the world the client is in, with its loaded chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource;

    public ClientLevel(String world) {
        this.chunkSource = new ClientChunkCache(world);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
