// Stand-in for Minecraft's QuartPos: biome cells of 4×4×4 blocks.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
