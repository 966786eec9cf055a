/*
 * Checks that values hand-edited in the JSON config are read back. The first launch writes the
 * defaults, two entries are rewritten as plain text, and the second launch must load them into
 * XaeroMultiworldFix.config.
 */
package dev.meldario.xaeromultiworldfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmwConfigTest {
    @TempDir
    Path dir;

    @Test
    void valuesEditedInTheFileAreReadBack() throws IOException {
        Play.launch(dir);
        Path file = dir.resolve("config/xaero_multiworld_fix.json");
        // The replacements only find their text in Gson's pretty-printed "key": value form.
        Files.writeString(file, Files.readString(file)
                .replace("\"earlyRatio\": 0.9", "\"earlyRatio\": 0.75")
                .replace("\"enabled\": true", "\"enabled\": false"));
        Play.launch(dir);
        assertEquals(0.75, XaeroMultiworldFix.config.earlyRatio);
        assertFalse(XaeroMultiworldFix.config.enabled);
    }
}
