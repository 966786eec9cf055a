// Stand-in for Fabric API's ClientChunkEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientChunkEvents {
    /**
     * Fabric also declares CHUNK_UNLOAD here.
     */
    public static final Event<Load> CHUNK_LOAD = new Event<>();

    private ClientChunkEvents() {}

    public interface Load {
        void onChunkLoad(ClientLevel level, LevelChunk chunk);
    }
}
