// Stand-in for Minecraft's ClientChunkCache: the chunks the server has sent so far.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final String world;
    private final Map<Long, LevelChunk> loaded = new HashMap<>();

    ClientChunkCache(String world) {
        this.world = world;
    }

    /** The loaded chunk, or null where none is loaded. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return loaded.get(ChunkPos.pack(x, z));
    }

    /** Stand-in: the server sends the chunk at pos. */
    public LevelChunk receive(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(world, pos);
        loaded.put(pos.pack(), chunk);
        return chunk;
    }
}
