/*
 * Checks the maps screen's card order, its handling of empty names, and which clicks bind a map.
 * Setup gives four maps: default, matched by world-a's prints, Older and Newer, which differ only
 * in the date of one saved region, and Current, the map in use. The screen is opened by the menu
 * command plus a tick.
 */
package dev.meldario.xaeromultiworldfix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.meldario.xaeromultiworldfix.Play;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapsScreenTest {
    @TempDir
    Path dir;

    /** Maps: default (matches world-a), Older and Newer (saved regions, no prints), Current (the current one). */
    @BeforeEach
    void start() throws IOException {
        Play.launch(dir);
        Play.join("world-a");
        // createAndSwitch returns the new id, so each region file goes straight into that map's
        // folder.
        region(XaeroBridge.createAndSwitch("Older"), 1_000_000);
        region(XaeroBridge.createAndSwitch("Newer"), 2_000_000);
        XaeroBridge.createAndSwitch("Current");
        Play.type("/xmwfix menu", "tick");
    }

    private static void region(String mwId, long modified) throws IOException {
        Path file = XaeroBridge.dimensionFolder().resolve(mwId).resolve("0_0.zip");
        Files.write(file, new byte[10]);
        Files.setLastModifiedTime(file, FileTime.fromMillis(modified));
    }

    /** The card titles of the last frame, top to bottom. */
    private static List<String> titles() {
        // Card text is drawn at x 74. Each line is cut after its coordinates, and the match and
        // region-count lines are dropped, leaving only the titles.
        return Play.type("screen").lines().filter(l -> l.startsWith("  74,"))
                .map(l -> l.substring(l.indexOf(' ', 2) + 1))
                .filter(t -> !t.startsWith("Match:") && !t.contains(" regions · ")).toList();
    }

    @Test
    void cardsSortCurrentThenBestMatchThenNewest() {
        // Current comes first, then default as the map with matching prints, then Newer by date.
        // Older only shows up after scrolling, which moves the list down by one card.
        assertEquals(List.of("Current", "default", "Newer"), titles());
        Play.type("scroll 100 100 -5", "tick");
        assertEquals(List.of("default", "Newer", "Older"), titles());
    }

    @Test
    void anEmptyNameIsIgnored() {
        // The name typed for the new map is only a space, so no map is added and there are still
        // 4.
        Play.type("click 100 220", "type  ", "press 257"); // New map
        assertEquals(4, XaeroBridge.knownMultiworlds().size());
        Play.type("click 398 58", "type ", "press 257"); // rename
        assertEquals("Current", XaeroBridge.multiworldDisplayName("cm$current"));
    }

    @Test
    void aCardOutsideTheListIsNotBound() {
        // Only the part of a card inside the list's area is clickable: below it nothing is bound,
        // but once scrolled in, the fourth card, Older, binds.
        Play.type("click 380 215"); // the third card's part below the list
        assertEquals("cm$current", XaeroBridge.currentMultiworld());
        Play.type("scroll 100 100 -5", "click 380 190"); // the fourth card, scrolled in
        assertEquals("cm$older", XaeroBridge.currentMultiworld());
    }
}
