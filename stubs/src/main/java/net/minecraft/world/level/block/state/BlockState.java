// Stand-in for Minecraft's BlockState: a block in the world, one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.MapColor;

public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }

    public MapColor getMapColor(LevelChunk level, BlockPos pos) {
        // The chunk and position are ignored here; in Minecraft some blocks' colour differs by
        // state.
        return block.mapColor();
    }
}
