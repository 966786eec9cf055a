/*
 * Checks MapCatalog.collect, which builds one MapView per Xaero map. Each view holds region-file
 * statistics from the map's folder, the chunk bounds and a preview texture, and the catalog's
 * close releases those textures. Setup joins world-a so default has prints to draw.
 */
package dev.meldario.xaeromultiworldfix.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.NativeImage;

import dev.meldario.xaeromultiworldfix.Play;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapCatalogTest {
    @TempDir
    Path dir;
    Minecraft mc;

    @BeforeEach
    void start() {
        mc = Play.launch(dir);
        Play.join("world-a"); // the default map holds prints of chunks -8..8
    }

    /**
     * Looks a view up by map id and throws if the catalog has none.
     */
    private static MapCatalog.MapView view(MapCatalog catalog, String mwId) {
        return catalog.views.stream().filter(v -> v.mwId().equals(mwId)).findFirst().orElseThrow();
    }

    @Test
    void countsRegionFilesWithSizeAndDate() throws IOException {
        Path regions = XaeroBridge.dimensionFolder().resolve("default/cache");
        Files.createDirectories(regions);
        // Only .zip files count, including those one folder down under cache. That gives 2 regions
        // of 3000 + 1000 = 4000 bytes, and the later of the two times.
        Files.write(regions.resolve("0_0.zip"), new byte[3000]);
        Files.write(regions.resolve("-1_-2.zip"), new byte[1000]);
        Files.write(regions.resolve("notes.txt"), new byte[50]);
        Files.setLastModifiedTime(regions.resolve("0_0.zip"), FileTime.fromMillis(2_000_000));
        Files.setLastModifiedTime(regions.resolve("-1_-2.zip"), FileTime.fromMillis(1_000_000));

        MapCatalog.MapView v = view(MapCatalog.collect(mc), "default");
        assertEquals(2, v.regionCount());
        assertEquals(4000, v.sizeBytes());
        assertEquals(2_000_000, v.lastModified());
        // Region -2 on z starts at chunk -64, so with the same margin of 2 the minimum is -66.
        assertEquals(-34, v.minChunkX()); // region -1 starts at chunk -32, less the margin
        assertEquals(-66, v.minChunkZ());
    }

    @Test
    void chunkToPixelPlacesChunksOfThePreviewAndNothingOutside() {
        MapCatalog.MapView v = view(MapCatalog.collect(mc), "default");
        // Chunk 0,0 sits at pixel 45,45, while chunks 11 away on either axis fall outside the
        // preview and give null.
        assertArrayEquals(new int[]{45, 45}, v.chunkToPixel(0, 0));
        assertNull(v.chunkToPixel(11, 0));
        assertNull(v.chunkToPixel(0, -11));

        NativeImage image = mc.getTextureManager().getTexture(v.texture()).getPixels();
        int[] recorded = v.chunkToPixel(8, -8);
        // The pixel of a chunk with a stored print is fully opaque, while the corner, in the
        // margin, is all zero.
        assertEquals(0xFF, image.getPixel(recorded[0], recorded[1]) >>> 24);
        assertEquals(0, image.getPixel(0, 0)); // the margin stays clear
    }

    @Test
    void aMapWithNoDataHasNoTextureAndCloseReleasesTextures() {
        // A freshly created map has no prints or regions, so its view gets no texture.
        XaeroBridge.createAndSwitch("Empty");
        MapCatalog catalog = MapCatalog.collect(mc);
        assertNull(view(catalog, "cm$empty").texture());
        Identifier preview = view(catalog, "default").texture();
        assertNotNull(mc.getTextureManager().getTexture(preview));

        // Closing the catalog removes its previews from the texture manager.
        catalog.close();
        assertNull(mc.getTextureManager().getTexture(preview));
    }
}
