// Stand-in for Minecraft's LevelChunk: a 16×16 column whose blocks, heights and biomes follow from the world name by a small hash.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Computes each block, height and biome on demand from a hash of the world name and position,
 * instead of reading stored sections as Minecraft's LevelChunk does.
 */
public class LevelChunk {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int SEA_LEVEL = 62;
    private static final String[] BIOMES = {"plains", "forest", "desert", "snowy_plains", "taiga", "badlands"};
    // surface block of each biome, in the order of BIOMES
    private static final BlockState[] SURFACES = {block("grass_block", 0x7FB238), block("podzol", 0x815631),
            block("sand", 0xF7E9A3), block("snow_block", 0xFFFFFF), block("coarse_dirt", 0x976D4D),
            block("red_sand", 0xD87F33)};
    private static final BlockState[] STONES = {block("stone", 0x707070), block("granite", 0x956B55),
            block("diorite", 0xE0DED8), block("andesite", 0x888888), block("deepslate", 0x646464),
            block("tuff", 0x6C6A60)};
    private static final BlockState[] ORES = {block("coal_ore", 0x707070), block("iron_ore", 0x707070),
            block("gold_ore", 0x707070), block("diamond_ore", 0x707070)};
    private static final BlockState AIR = block("air", 0);
    private static final BlockState WATER = block("water", 0x4040FF);
    private static final BlockState BEDROCK = block("bedrock", 0x707070);
    private static final BlockState DIRT = block("dirt", 0x976D4D);

    private final int seed;
    private final ChunkPos pos;

    public LevelChunk(String world, ChunkPos pos) {
        this.seed = world.hashCode();
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /**
     * These bounds are fixed here, while Minecraft takes them from the dimension.
     */
    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    /** The Y of the highest non-air block of the column (water included). */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        // The heightmap type is ignored, while Minecraft reads that type's own heightmap.
        return Math.max(ground(pos.getMinBlockX() + localX, pos.getMinBlockZ() + localZ), SEA_LEVEL);
    }

    public BlockState getBlockState(BlockPos p) {
        int x = p.getX(), y = p.getY(), z = p.getZ();
        int top = ground(x, z);
        if (y <= MIN_Y) return BEDROCK;
        if (y > top) return y <= SEA_LEVEL ? WATER : AIR;
        if (y == top) return SURFACES[biome(x >> 2, z >> 2)];
        if (y > top - 4) return DIRT;
        int r = pick(x, y, z, 100);
        if (r < 6) return AIR; // a cave pocket
        if (r < 10) return ORES[pick(y, x, z, ORES.length)];
        return STONES[pick(z, y, x, STONES.length)];
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // quartY is ignored, so biomes never vary with height as they can in Minecraft.
        String name = BIOMES[biome(quartX, quartZ)];
        return new Holder<>(new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", name)));
    }

    // one biome per 4×4-chunk area (16×16 quarts)
    private int biome(int quartX, int quartZ) {
        return pick(quartX >> 4, 0, quartZ >> 4, BIOMES.length);
    }

    // terrain top, Y 54..71, in steps of 4×4 blocks
    private int ground(int x, int z) {
        return 54 + pick(x >> 2, 1, z >> 2, 18);
    }

    private int pick(int x, int y, int z, int n) {
        long h = seed;
        h = (h ^ x) * 0x9E3779B97F4A7C15L;
        h = (h ^ y) * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ z) * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
        return (int) Math.floorMod(h ^ (h >>> 32), (long) n);
    }

    private static BlockState block(String name, int colour) {
        return new BlockState(new Block(Identifier.fromNamespaceAndPath("minecraft", name), new MapColor(colour)));
    }
}
