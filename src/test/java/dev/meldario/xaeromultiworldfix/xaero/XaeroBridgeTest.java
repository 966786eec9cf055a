/*
 * Checks how createAndSwitch turns a display name into an id, and that it makes the map current.
 * It keeps the name's lower-cased letters, so "My Base!" gives mybase, and uses "map" when a
 * Cyrillic name leaves nothing. A repeated name gets a number on both the id and the display name,
 * and a folder for the new map is created.
 */
package dev.meldario.xaeromultiworldfix.xaero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeromultiworldfix.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XaeroBridgeTest {
    @TempDir
    Path dir;

    @Test
    void createAndSwitchMakesTheIdFromTheNameAndNumbersRepeats() {
        Play.launch(dir);
        Play.type("connect play.example.net world-a");
        assertEquals("cm$mybase", XaeroBridge.createAndSwitch("My Base!"));
        assertEquals("cm$map", XaeroBridge.createAndSwitch("Тест"));
        assertEquals("cm$auto", XaeroBridge.createAndSwitch("Auto"));
        assertEquals("cm$auto2", XaeroBridge.createAndSwitch("Auto"));

        assertEquals("Auto 2", XaeroBridge.multiworldDisplayName("cm$auto2"));
        assertEquals("Тест", XaeroBridge.multiworldDisplayName("cm$map"));
        assertEquals("cm$auto2", XaeroBridge.currentMultiworld());
        assertTrue(Files.isDirectory(XaeroBridge.dimensionFolder().resolve("cm$auto2")));
    }
}
