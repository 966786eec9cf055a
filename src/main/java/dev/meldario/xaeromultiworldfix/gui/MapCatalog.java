/*
 * Builds one summary per multiworld the bridge reports, each with a TEX-by-TEX preview texture.
 * collect checks that the world map is loaded and the bridge is ready, then fill scans each
 * multiworld's region zip files and takes cached chunk colours and match counts from the detector.
 * buildView finds a shared bounding box, picks one scale for both axes, paints region squares and
 * then averaged chunk colours, and registers the image under a fresh id. Registered ids pile up in
 * the catalog until close releases them, so callers must close it once the views are no longer
 * drawn.
 */
package dev.meldario.xaeromultiworldfix.gui;

import com.mojang.blaze3d.platform.NativeImage;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;
import dev.meldario.xaeromultiworldfix.detect.FingerprintStore;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

/**
 * Collects previews of all known multiworld maps: the region files saved under
 * the current dimension folder plus the colour cache from the fingerprint store.
 * One preview per map: region squares and cached chunk colours are down-sampled
 * into a 96×96 NativeImage and registered as a dynamic texture.
 */
public final class MapCatalog implements AutoCloseable {

    /**
     * Edge length in pixels of every preview; the image size, clampTex and the bounds in
     * chunkToPixel all depend on it.
     */
    public static final int TEX = 96;

    /**
     * Matches names like "-3_12.zip"; the two groups are region x and z, and buildView treats each
     * region as 32 chunks per axis.
     */
    private static final Pattern REGION_NAME = Pattern.compile("(-?\\d+)_(-?\\d+)\\.zip");

    /**
     * One map entry with its preview texture and the mapping from chunk
     * coordinates to preview pixels: a chunk lands at
     * {@code offset + floor((chunk - minChunk) / chunksPerPixel)}.
     */
    public record MapView(String mwId, String name, boolean current, int matchPct, int matchTotal,
                          int regionCount, long sizeBytes, long lastModified, Identifier texture,
                          int minChunkX, int minChunkZ, double chunksPerPixel, int offsetX, int offsetY) {

        /** Chunk → preview pixel; null when the chunk falls outside the preview. */
        public int[] chunkToPixel(int chunkX, int chunkZ) {
            // Floor keeps a chunk left of minChunk negative, so it is rejected rather than
            // truncated to pixel 0. Example: minChunkX -10, chunksPerPixel 2, offsetX 5, chunkX -7
            // gives 5 + floor(3 / 2) = 6.
            int px = offsetX + (int) Math.floor((chunkX - minChunkX) / chunksPerPixel);
            int py = offsetY + (int) Math.floor((chunkZ - minChunkZ) / chunksPerPixel);
            if (px < 0 || py < 0 || px >= TEX || py >= TEX) return null;
            return new int[]{px, py};
        }
    }

    public final List<MapView> views = new ArrayList<>();

    private final List<Identifier> registered = new ArrayList<>();
    /**
     * Static and never reset, so texture ids stay unique across every catalog built in the
     * process.
     */
    private static int textureSerial = 0;

    private MapCatalog() {
    }

    public static MapCatalog collect(Minecraft mc) {
        // Returns null only for this guard; if fill throws, the catalog still comes back holding
        // the views added before the failure.
        if (!XaeroMultiworldFix.worldMapLoaded || !XaeroBridge.isReady()) return null;
        MapCatalog catalog = new MapCatalog();
        try {
            catalog.fill(mc);
        } catch (Exception e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось собрать каталог карт", e);
        }
        return catalog;
    }

    private void fill(Minecraft mc) {
        String current = XaeroBridge.currentMultiworld();
        Path dimFolder = XaeroBridge.dimensionFolder();
        FingerprintStore store = XaeroMultiworldFix.detector.ensureStore();
        Map<String, int[]> matches = XaeroMultiworldFix.detector.liveMatchTable(mc);

        for (String mwId : XaeroBridge.knownMultiworlds()) {
            // Saved regions: largest file size per region coordinate.
            Long2LongOpenHashMap regions = new Long2LongOpenHashMap();
            long sizeBytes = 0;
            long lastModified = 0;
            Path mwDir = dimFolder.resolve(mwId);
            if (Files.isDirectory(mwDir)) {
                // Looks for region files up to four levels below the multiworld folder; a listing
                // failure is logged and whatever was found so far is kept.
                try (Stream<Path> stream = Files.walk(mwDir, 4)) {
                    for (Path file : (Iterable<Path>) stream::iterator) {
                        Matcher m = REGION_NAME.matcher(file.getFileName().toString());
                        if (!m.matches()) continue;
                        long size;
                        long modified;
                        try {
                            size = Files.size(file);
                            modified = Files.getLastModifiedTime(file).toMillis();
                        } catch (IOException e) {
                            // A file whose size or timestamp can't be read is skipped entirely and
                            // adds nothing to the totals.
                            continue;
                        }
                        long key = ChunkPos.pack(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
                        // The same region coordinate can occur in several subfolders: the map
                        // keeps the largest size, while sizeBytes sums every copy and lastModified
                        // keeps the newest.
                        regions.mergeLong(key, size, Math::max);
                        sizeBytes += size;
                        lastModified = Math.max(lastModified, modified);
                    }
                } catch (IOException e) {
                    XaeroMultiworldFix.LOGGER.warn("Не удалось перечислить регионы {}", mwDir, e);
                }
            }
            // Colour cache and match% from detection data.
            Long2IntOpenHashMap colours = new Long2IntOpenHashMap();
            // Falls back to the empty map when there is no store or no entry for this multiworld.
            if (store != null && store.get(mwId) != null) colours = store.get(mwId).colours();
            int[] match = matches.get(mwId);
            // A missing entry gives -1 and a total of 0. Otherwise, for example, 37 of 50 gives
            // round(74.0) = 74.
            int matchPct = match == null ? -1 : Math.round(100f * match[0] / match[1]);
            int matchTotal = match == null ? 0 : match[1];

            views.add(buildView(mwId, mwId.equals(current), matchPct, matchTotal,
                    regions, sizeBytes, lastModified, colours));
        }
    }

    private MapView buildView(String mwId, boolean isCurrent, int matchPct, int matchTotal,
                              Long2LongOpenHashMap regions, long sizeBytes, long lastModified,
                              Long2IntOpenHashMap colours) {
        String name = XaeroBridge.multiworldDisplayName(mwId);

        // Content bounding box — of the saved regions and the colour cache.
        int minCx = Integer.MAX_VALUE;
        int minCz = Integer.MAX_VALUE;
        int maxCx = Integer.MIN_VALUE;
        int maxCz = Integer.MIN_VALUE;
        // Region bounds are widened to chunk coordinates: region -1 covers chunks -32 through -1.
        for (long key : regions.keySet()) {
            ChunkPos rp = ChunkPos.unpack(key);
            int rx = rp.x(), rz = rp.z();
            minCx = Math.min(minCx, rx * 32);
            minCz = Math.min(minCz, rz * 32);
            maxCx = Math.max(maxCx, rx * 32 + 31);
            maxCz = Math.max(maxCz, rz * 32 + 31);
        }
        for (long key : colours.keySet()) {
            ChunkPos cp = ChunkPos.unpack(key);
            int cx = cp.x(), cz = cp.z();
            minCx = Math.min(minCx, cx);
            minCz = Math.min(minCz, cz);
            maxCx = Math.max(maxCx, cx);
            maxCz = Math.max(maxCz, cz);
        }
        // Both sources must be empty for the minimum to remain above the maximum; such a view
        // keeps its counts but has no texture.
        if (minCx > maxCx) {
            // Empty map: no texture, neutral mapping.
            return new MapView(mwId, name, isCurrent, matchPct, matchTotal,
                    regions.size(), sizeBytes, lastModified, null, 0, 0, 1.0, 0, 0);
        }
        // Frame = content box + 2-chunk margin, same scale on both axes,
        // content centred in the preview.
        minCx -= 2;
        minCz -= 2;
        maxCx += 2;
        maxCz += 2;
        int spanX = maxCx - minCx + 1;
        int spanZ = maxCz - minCz + 1;
        // Chunks per pixel, set by the longer axis. A span of 200 gives about 2.08. A span of 5
        // would give 0.052, but it is raised to 0.125, so a chunk is at most 8 pixels wide and the
        // content is 40 pixels, centred at offset 28.
        double cpp = Math.max(Math.max(spanX, spanZ) / (double) TEX, 0.125);
        int contentW = (int) Math.ceil(spanX / cpp);
        int contentH = (int) Math.ceil(spanZ / cpp);
        // The longer axis fills the preview with offset 0, and only the shorter one is centred;
        // min guards against the ceiling overshooting TEX.
        int offsetX = (TEX - Math.min(contentW, TEX)) / 2;
        int offsetY = (TEX - Math.min(contentH, TEX)) / 2;

        NativeImage image = new NativeImage(TEX, TEX, false);
        // Clear to transparent.
        for (int y = 0; y < TEX; y++) {
            for (int x = 0; x < TEX; x++) image.setPixelABGR(x, y, 0);
        }
        // Layer 0 — squares of saved regions, brighter with file size (saturates
        // at 64 KiB); chunk colours overwrite them per-pixel in layer 1.
        for (var en : regions.long2LongEntrySet()) {
            ChunkPos rp = ChunkPos.unpack(en.getLongKey());
            int rx = rp.x(), rz = rp.z();
            // Brightness runs from 0.45 to 0.85. A 32768-byte region gives 0.65, which is colour
            // (58, 70, 83).
            float bright = 0.45f + 0.4f * Math.min(1f, en.getLongValue() / 65536f);
            int r = (int) (90 * bright);
            int g = (int) (108 * bright);
            int b = (int) (128 * bright);
            // Floor for the start and ceiling minus one for the end cover every pixel the region
            // touches, even partly; clampTex keeps the rectangle inside the image.
            int px0 = clampTex(offsetX + (int) Math.floor((rx * 32 - minCx) / cpp));
            int py0 = clampTex(offsetY + (int) Math.floor((rz * 32 - minCz) / cpp));
            int px1 = clampTex(offsetX + (int) Math.ceil((rx * 32 + 32 - minCx) / cpp) - 1);
            int py1 = clampTex(offsetY + (int) Math.ceil((rz * 32 + 32 - minCz) / cpp) - 1);
            for (int py = py0; py <= py1; py++) {
                for (int px = px0; px <= px1; px++) image.setPixelABGR(px, py, abgr(r, g, b));
            }
        }
        // Layer 1 — cached chunk colours, averaged per pixel.
        int size = TEX * TEX;
        int[] sumR = new int[size];
        int[] sumG = new int[size];
        int[] sumB = new int[size];
        int[] cnt = new int[size];
        // When cpp is below 1 a chunk spreads over several pixels, and above 1 several chunks
        // share one pixel, so sums and counts give each pixel an average. The colour is read as
        // red, green and blue in the low 24 bits.
        for (var en : colours.long2IntEntrySet()) {
            ChunkPos cp = ChunkPos.unpack(en.getLongKey());
            int cx = cp.x(), cz = cp.z();
            int px0 = clampTex(offsetX + (int) Math.floor((cx - minCx) / cpp));
            int py0 = clampTex(offsetY + (int) Math.floor((cz - minCz) / cpp));
            int px1 = clampTex(offsetX + (int) Math.ceil((cx + 1 - minCx) / cpp) - 1);
            int py1 = clampTex(offsetY + (int) Math.ceil((cz + 1 - minCz) / cpp) - 1);
            int col = en.getIntValue();
            for (int py = py0; py <= py1; py++) {
                for (int px = px0; px <= px1; px++) {
                    int i = py * TEX + px;
                    sumR[i] += (col >> 16) & 0xFF;
                    sumG[i] += (col >> 8) & 0xFF;
                    sumB[i] += col & 0xFF;
                    cnt[i]++;
                }
            }
        }
        for (int py = 0; py < TEX; py++) {
            for (int px = 0; px < TEX; px++) {
                int i = py * TEX + px;
                // Pixels with no cached chunk keep the region layer or stay transparent.
                if (cnt[i] > 0) image.setPixelABGR(px, py, abgr(sumR[i] / cnt[i], sumG[i] / cnt[i], sumB[i] / cnt[i]));
            }
        }

        // The serial makes the path unique, so earlier previews are never replaced.
        Identifier id = Identifier.fromNamespaceAndPath("xmwfix", "preview/" + (textureSerial++));
        DynamicTexture texture = new DynamicTexture(() -> "xmwfix map preview", image);
        texture.upload();
        Minecraft.getInstance().getTextureManager().register(id, texture);
        // Tracked so close can release exactly the textures this catalog created.
        registered.add(id);
        return new MapView(mwId, name, isCurrent, matchPct, matchTotal,
                regions.size(), sizeBytes, lastModified, id,
                minCx, minCz, cpp, offsetX, offsetY);
    }

    private static int clampTex(int v) {
        return Math.max(0, Math.min(TEX - 1, v));
    }

    /** Packs an opaque colour in the ABGR order used by {@link NativeImage#setPixelABGR}. */
    private static int abgr(int r, int g, int b) {
        // Alpha is forced to fully opaque and red takes the lowest byte.
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    @Override
    public void close() {
        // Releases every texture this catalog registered; clearing the list makes a second close
        // do nothing.
        for (Identifier id : registered) {
            Minecraft.getInstance().getTextureManager().release(id);
        }
        registered.clear();
    }
}
