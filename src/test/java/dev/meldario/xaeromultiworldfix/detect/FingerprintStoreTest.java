/*
 * Checks FingerprintStore, which keeps prints per server and dimension. Each map lives in its own
 * gzip file at xaero_multiworld_fix/<server>/<dimension>/<mwId>.fp, and the server "srv:1" is
 * stored as srv_1, as file() spells out. The tests cover saving and reloading with colours,
 * reading older version-2 files, the per-map chunk cap, and forgetting a map.
 */
package dev.meldario.xaeromultiworldfix.detect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeromultiworldfix.Play;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FingerprintStoreTest {
    @TempDir
    Path dir;
    FingerprintStore store;

    @BeforeEach
    void start() {
        Play.launch(dir);
        store = FingerprintStore.open("srv:1", "overworld");
    }

    private Path file(String mwId) {
        return dir.resolve("xaero_multiworld_fix/srv_1/overworld/" + mwId + ".fp");
    }

    @Test
    void savesAndLoadsPrintsWithColours() {
        // Each print is {under, surf, colour}. A colour of 0 is not kept, so chunk 6 has no colour
        // entry after reload.
        store.record("a", 5L, new long[]{11, 22, 0x336699});
        store.record("a", 6L, new long[]{33, 44, 0});
        store.saveDirty();

        FingerprintStore.MapPrints prints = FingerprintStore.open("srv:1", "overworld").get("a");
        // The queries use two values. {11,0} matches chunk 5, stored as 11 and 22, and {0,44}
        // matches chunk 6, stored as 33 and 44, while {33,44} does not match chunk 5.
        assertTrue(prints.matches(5L, new long[]{11, 0}) && prints.matches(6L, new long[]{0, 44}));
        assertFalse(prints.matches(5L, new long[]{33, 44}));
        assertEquals(0x336699, prints.colours().get(5L));
        assertFalse(prints.colours().containsKey(6L));
    }

    @Test
    void readsVersion2FilesAndSkipsOtherMagic() throws IOException {
        Files.createDirectories(file("old").getParent());
        for (String mwId : new String[]{"old", "alien"}) {
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file(mwId))))) {
                out.writeInt(mwId.equals("old") ? 0x584D5746 : 0x12345678);
                out.writeInt(2);
                out.writeInt(1);
                out.writeLong(7L);
                out.writeLong(1L);
                out.writeLong(2L);
            }
        }
        FingerprintStore loaded = FingerprintStore.open("srv:1", "overworld");
        assertEquals(Set.of("old"), loaded.knownMaps());
        assertTrue(loaded.get("old").matches(7L, new long[]{1, 0}));
    }

    @Test
    void aFullMapTakesNoNewChunksButUpdatesItsOwn() {
        // Once the map holds MAX_CHUNKS_PER_MAP keys, the new key -1 is rejected, but key 0
        // already exists and its print is replaced.
        for (long key = 0; key < FingerprintStore.MAX_CHUNKS_PER_MAP; key++) store.record("a", key, new long[]{1, 1, 0});
        store.record("a", -1L, new long[]{2, 2, 0});
        store.record("a", 0L, new long[]{9, 9, 0});
        assertFalse(store.get("a").has(-1L));
        assertTrue(store.get("a").matches(0L, new long[]{9, 0}));
    }

    @Test
    void forgetMapRemovesTheFile() {
        store.record("a", 5L, new long[]{1, 2, 3});
        store.saveDirty();
        assertTrue(Files.exists(file("a")));
        store.forgetMap("a");
        assertFalse(Files.exists(file("a")));
        assertNull(store.get("a"));
    }
}
