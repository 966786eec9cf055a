/*
 * Checks ChunkFingerprinter.fingerprint on chunks built from a world name and a position. The same
 * world and position must give an identical print, while another world must change the UNDER and
 * SURF slots. The COLOR slot must average only non-zero map colours.
 */
package dev.meldario.xaeromultiworldfix.detect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.MapColor;
import org.junit.jupiter.api.Test;

class ChunkFingerprinterTest {
    @Test
    void sameWorldGivesTheSamePrintAnotherWorldADifferentOne() {
        long[] a = ChunkFingerprinter.fingerprint(new LevelChunk("world-a", new ChunkPos(3, -2)));
        long[] b = ChunkFingerprinter.fingerprint(new LevelChunk("world-b", new ChunkPos(3, -2)));
        // A new chunk object with the same world and position gives an equal array, so the print
        // depends on content, not identity.
        assertArrayEquals(a, ChunkFingerprinter.fingerprint(new LevelChunk("world-a", new ChunkPos(3, -2))));
        assertNotEquals(a[ChunkFingerprinter.UNDER], b[ChunkFingerprinter.UNDER]);
        assertNotEquals(a[ChunkFingerprinter.SURF], b[ChunkFingerprinter.SURF]);
    }

    @Test
    void colourAverageLeavesOutEmptyColours() {
        BlockState stone = state("stone", 0x204060);
        BlockState air = state("air", 0);
        LevelChunk halfEmpty = new LevelChunk("w", new ChunkPos(0, 0)) {
            @Override
            public BlockState getBlockState(BlockPos p) {
                // Columns with x below 8 are stone and the rest are air with colour 0. If air were
                // counted, the average would fall below stone's 0x204060, but the expected result
                // is exactly stone's colour.
                return p.getX() < 8 ? stone : air;
            }
        };
        assertEquals(0x204060, ChunkFingerprinter.fingerprint(halfEmpty)[ChunkFingerprinter.COLOR]);
    }

    /**
     * Builds a block state with a minecraft: id and the given map colour.
     */
    private static BlockState state(String name, int colour) {
        return new BlockState(new Block(Identifier.fromNamespaceAndPath("minecraft", name), new MapColor(colour)));
    }
}
