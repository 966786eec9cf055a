// Stand-in for Minecraft's ChunkPos: a chunk's coordinates and their packed long key.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static ChunkPos unpack(long key) {
        return new ChunkPos((int) key, (int) (key >>> 32));
    }

    public long pack() {
        return pack(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
