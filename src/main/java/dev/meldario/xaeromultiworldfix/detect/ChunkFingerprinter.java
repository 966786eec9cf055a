/*
 * Reduces a loaded chunk to a three-slot long array that describes its terrain. Slot UNDER hashes
 * twelve block samples at three fixed heights plus two biome keys. Slot SURF hashes the top block
 * and its height at sixteen grid points, and slot COLOR averages those points' map colours. Blocks
 * and biomes enter the hashes as hashCodes of their registry key strings, and block hashes are
 * memoised in a static map. describe walks the same sample points to print them as text and then
 * calls fingerprint for the two hashes, so the sample coordinates in both methods must stay in
 * step.
 */
package dev.meldario.xaeromultiworldfix.detect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Строит отпечаток чанка из трёх значений: хэш блоков на фиксированных
 * высотах и двух биомов, хэш поверхности (высота и блок) и средний цвет
 * карты по поверхностным сэмплам.
 */
public final class ChunkFingerprinter {

    /**
     * Indices into the array returned by fingerprint; nonZero keeps the two hash slots from ever
     * being 0, while COLOR is 0 when no sample had a colour.
     */
    public static final int UNDER = 0;   // хэш блоков на фиксированных высотах и биомов
    public static final int SURF  = 1;   // хэш поверхности
    public static final int COLOR = 2;   // средний цвет карты по поверхности чанка, 0xRRGGBB


    // Кэш block -> хэш ключа в реестре блоков.
    private static final Map<Block, Integer> BLOCK_KEY_CACHE = new HashMap<>();

    private ChunkFingerprinter() {
    }

    /**
     * Every sample is folded into a running state through mix, so the result depends on sampling
     * order as well as content: changing the loop nesting or step changes every hash.
     */
    public static long[] fingerprint(LevelChunk chunk) {
        ChunkPos cp = chunk.getPos();
        var pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinY(), maxY = chunk.getMaxY();

        // 1) Блоки в четырёх точках чанка на высотах minY+16, minY+40 и 64 (FNV-1a).
        long under = 0xcbf29ce484222325L;
        // Heights are clamped into [minY, maxY]; with minY = -64 they are -48, -24 and 64, and a
        // dimension whose maxY is below 64 samples its top limit instead.
        int[] ys = {clamp(minY + 16, minY, maxY), clamp(minY + 40, minY, maxY), clamp(64, minY, maxY)};
        // Two x values times two z values times three heights give twelve block samples.
        for (int lx = 4; lx < 16; lx += 8) {          // 4 и 12
            for (int lz = 4; lz < 16; lz += 8) {      // 4 и 12
                for (int y : ys) {
                    pos.set(cp.getMinBlockX() + lx, y, cp.getMinBlockZ() + lz);
                    under = mix(under, blockKeyHash(chunk.getBlockState(pos).getBlock()));
                }
            }
        }
        // Биомы в двух точках чанка на высоте 64.
        int qy = QuartPos.fromBlock(clamp(64, minY, maxY));
        // QuartPos.fromBlock maps block coordinates to 4-block biome cells, so these pick the
        // cells holding the first and last sampled columns, at the cell that holds the clamped
        // height 64.
        under = mix(under, biomeKeyHash(chunk, QuartPos.fromBlock(cp.getMinBlockX() + 4), qy, QuartPos.fromBlock(cp.getMinBlockZ() + 4)));
        under = mix(under, biomeKeyHash(chunk, QuartPos.fromBlock(cp.getMinBlockX() + 12), qy, QuartPos.fromBlock(cp.getMinBlockZ() + 12)));

        // 2) Поверхность: Y верхнего блока и сам блок в сетке 4×4.
        //    Заодно копится средний цвет карты (R << 16 | G << 8 | B).
        long surf = 0xcbf29ce484222325L;
        int r = 0, g = 0, b = 0, colored = 0;
        for (int lx = 2; lx < 16; lx += 4) {
            for (int lz = 2; lz < 16; lz += 4) {
                // The heightmap is read with chunk-local coordinates, while the block lookup needs
                // world coordinates, hence the added chunk minimum.
                int surfY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
                pos.set(cp.getMinBlockX() + lx, surfY, cp.getMinBlockZ() + lz);
                var state = chunk.getBlockState(pos);
                // Height is mixed in before the block, so the same block at a different height
                // still changes the hash.
                surf = mix(surf, surfY);
                surf = mix(surf, blockKeyHash(state.getBlock()));
                int col = state.getMapColor(chunk, pos).col;
                // The skip comes after the hash updates, so blank-coloured samples still count
                // toward SURF but not toward the colour average.
                if (col == 0) continue; // пустой цвет в среднее не идёт
                r += (col >> 16) & 0xFF;
                g += (col >> 8) & 0xFF;
                b += col & 0xFF;
                colored++;
            }
        }
        // Channels are averaged by integer division over coloured samples only; two samples
        // 0xFF0000 and 0x0000FF give r = 255, b = 255, colored = 2 and a colour of 0x7F007F.
        long color = colored == 0 ? 0 : ((r / colored) << 16) | ((g / colored) << 8) | (b / colored);
        // Only the hash slots pass through finalMix and nonZero; the colour stays a plain 0xRRGGBB
        // value.
        return new long[]{nonZero(finalMix(under)), nonZero(finalMix(surf)), color};
    }

    /** Человекочитаемый дамп сэмплов — для /xmwfix dump. */
    public static String describe(LevelChunk chunk) {
        // Prints the same points that fingerprint samples, naming blocks and biomes by registry
        // key instead of hashing them; the colour slot is not printed.
        ChunkPos cp = chunk.getPos();
        var pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinY(), maxY = chunk.getMaxY();
        StringBuilder sb = new StringBuilder();
        sb.append("chunk ").append(cp.x()).append(",").append(cp.z())
                .append(" minY=").append(minY).append(" maxY=").append(maxY).append('\n');
        int[] ys = {clamp(minY + 16, minY, maxY), clamp(minY + 40, minY, maxY), clamp(64, minY, maxY)};
        for (int lx = 4; lx < 16; lx += 8) {
            for (int lz = 4; lz < 16; lz += 8) {
                for (int y : ys) {
                    pos.set(cp.getMinBlockX() + lx, y, cp.getMinBlockZ() + lz);
                    sb.append("  under ").append(lx).append(",").append(y).append(",").append(lz).append(" = ")
                            .append(BuiltInRegistries.BLOCK.getKey(chunk.getBlockState(pos).getBlock())).append('\n');
                }
            }
        }
        // Биомы: те же две точки, что и в fingerprint().
        int yQ = QuartPos.fromBlock(clamp(64, minY, maxY));
        sb.append("  biome1 = ").append(biomeKeyString(chunk, QuartPos.fromBlock(cp.getMinBlockX() + 4), yQ, QuartPos.fromBlock(cp.getMinBlockZ() + 4))).append('\n');
        sb.append("  biome2 = ").append(biomeKeyString(chunk, QuartPos.fromBlock(cp.getMinBlockX() + 12), yQ, QuartPos.fromBlock(cp.getMinBlockZ() + 12))).append('\n');
        for (int lx = 2; lx < 16; lx += 4) {
            for (int lz = 2; lz < 16; lz += 4) {
                int surfY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
                pos.set(cp.getMinBlockX() + lx, surfY, cp.getMinBlockZ() + lz);
                sb.append("  surf ").append(lx).append(",").append(lz).append(" y=").append(surfY).append(" = ")
                        .append(BuiltInRegistries.BLOCK.getKey(chunk.getBlockState(pos).getBlock())).append('\n');
            }
        }
        // The hashes are recomputed from the chunk, so the printed values match what fingerprint
        // returns for the same chunk state.
        long[] fp = fingerprint(chunk);
        sb.append("  hash under=").append(Long.toHexString(fp[UNDER]))
                .append(" surf=").append(Long.toHexString(fp[SURF])).append('\n');
        return sb.toString();
    }

    /**
     * Stores the String.hashCode of the block's registry key; mix later widens this int to long by
     * sign extension.
     */
    private static int blockKeyHash(Block block) {
        return BLOCK_KEY_CACHE.computeIfAbsent(block,
                b -> BuiltInRegistries.BLOCK.getKey(b).toString().hashCode());
    }

    private static int biomeKeyHash(LevelChunk chunk, int qx, int qy, int qz) {
        return biomeKeyString(chunk, qx, qy, qz).hashCode();
    }

    /**
     * Falls back to "?" when the biome holder has no registry key, so all such biomes hash alike.
     */
    private static String biomeKeyString(LevelChunk chunk, int qx, int qy, int qz) {
        return chunk.getNoiseBiome(qx, qy, qz)
                .unwrapKey()
                .map(k -> k.identifier().toString())
                .orElse("?");
    }

    private static int clamp(int v, int min, int max) {
        // When min exceeds max the result is min.
        return Math.max(min, Math.min(max, v));
    }

    /**
     * One FNV-1a round: xor the value in, then multiply by the 64-bit FNV prime, letting overflow
     * wrap.
     */
    private static long mix(long h, long v) {
        h ^= v;
        return h * 0x100000001b3L;
    }

    // Финализатор splitmix64.
    private static long finalMix(long z) {
        // Applied once to each hash slot after all mixing is done, so that every input bit can
        // influence all output bits.
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133112ebL;
        return z ^ (z >>> 31);
    }

    // Хэш никогда не равен 0: ноль заменяется на 1.
    private static long nonZero(long h) {
        return h == 0 ? 1 : h;
    }
}
