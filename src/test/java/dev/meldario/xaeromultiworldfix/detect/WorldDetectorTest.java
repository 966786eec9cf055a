/*
 * Checks how WorldDetector decides between stored maps, a new map and keeping the current one.
 * Setup joins world-a once so default holds its prints. The tests then change fields on
 * XaeroMultiworldFix.config after launch, and the detector picks these up on the next connect.
 */
package dev.meldario.xaeromultiworldfix.detect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeromultiworldfix.Play;
import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;
import dev.meldario.xaeromultiworldfix.XmwConfig;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldDetectorTest {
    @TempDir
    Path dir;
    XmwConfig config;

    @BeforeEach
    void start() {
        Play.launch(dir);
        config = XaeroMultiworldFix.config;
        Play.join("world-a"); // the default map now holds world-a's prints
    }

    @Test
    void decidesEarlyOnEnoughMatchingVotesElseAtTheTimeout() {
        // Rejoining world-a matches default's prints fast enough to reach earlyVotes within 3
        // ticks.
        Play.type("connect play.example.net world-a", "tick 3");
        assertEquals("state=DECIDED, карта: default", Play.detector());

        // With earlyVotes at 1000 no early decision can happen, so at 150 ticks the detector is
        // still collecting. At 210 ticks, past timeoutTicks of 200, it decides by timeout.
        config.earlyVotes = 1000;
        Play.type("connect play.example.net world-a", "tick 150");
        assertTrue(Play.detector().startsWith("state=COLLECTING"), Play.detector());
        Play.type("tick 60");
        assertEquals("state=DECIDED, карта: default", Play.detector());
    }

    @Test
    void collectsAtMostMaxPendingChunksAndKeepsTheMapOnTooFewComparisons() {
        // Collection stops at 12 chunks, and none of them match default, giving 0/12. Since 12 is
        // below newWorldVotes of 16, no new map is made, and the timeout leaves default in place.
        config.maxPendingChunks = 12; // fewer than newWorldVotes
        Play.type("connect play.example.net world-b", "tick 20");
        assertEquals("state=COLLECTING, чанков собрано: 12, голоса: default=0/12", Play.detector());
        assertEquals("", Play.type("tick 300"));
        assertEquals("state=DECIDED, карта: default", Play.detector());
        assertEquals(List.of("default"), XaeroBridge.knownMultiworlds());
    }

    @Test
    void aMapThatXaeroNoLongerHasIsNotChosen() throws IOException {
        Play.join("world-b");
        Play.type("disconnect");
        Path maps = dir.resolve("xaero/world-map/Multiplayer_play.example.net/overworld/multiworlds.txt");
        Files.writeString(maps, "cm$auto\ncm$auto\tAuto\n"); // the default map was deleted

        assertEquals("[chat] [Multiworld Fix] New world: created map Auto 2. [Maps] {click: /xmwfix menu}",
                Play.join("world-a"));
        assertEquals("state=DECIDED, карта: cm$auto2", Play.detector());
    }

    @Test
    void aMapCreatedOnTheMapsScreenKeepsTheWorldOnTheNextJoin() {
        Play.type("/xmwfix menu", "tick", "click 100 220", "type Base", "press 257");
        assertEquals("cm$base", XaeroBridge.currentMultiworld());
        assertEquals("", Play.join("world-a")); // no switch back to default
        assertEquals("state=DECIDED, карта: cm$base", Play.detector());
    }

    @Test
    void idleInSinglePlayerAndWhenDisabled() {
        Play.type("singleplayer world-c", "tick 300");
        assertEquals("state=IDLE", Play.detector());

        // With the mod disabled, joining prints nothing and writes no fingerprint file for a new
        // map.
        config.enabled = false;
        assertEquals("", Play.join("world-b"));
        assertEquals("state=IDLE", Play.detector());
        assertFalse(Files.exists(dir.resolve("xaero_multiworld_fix/Multiplayer_play.example.net/overworld/cm$auto.fp")));
    }
}
