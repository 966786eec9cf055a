/*
 * Drives the mod end to end through Play, as a player would. Each test launches a client on a
 * fresh JUnit directory and types connects, ticks, chat commands, clicks and key presses. It then
 * checks the printed lines, the detector's status line, Xaero's current map and the files left on
 * disk. A second Play.launch on the same directory starts a new client that sees only what the
 * first one wrote to disk, such as the config and the fingerprint files.
 */
package dev.meldario.xaeromultiworldfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.xaeromultiworldfix.gui.MapsScreen;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;

/** One test a job, through the stand-in client as a player drives it. */
class JobsTest {
    /**
     * JUnit gives each test an empty directory that serves as the game dir, so the config, the
     * fingerprints and Xaero's folders always start blank.
     */
    @TempDir
    Path dir;

    @Test
    void modLoadsFromFabricModJsonAndIdlesWithoutWorldMap() throws IOException {
        Play.launch(dir);
        // The first launch writes the default config, so the file holds XmwConfig's default
        // earlyVotes of 24 in Gson's pretty-printed form.
        assertTrue(Files.readString(dir.resolve("config/xaero_multiworld_fix.json")).contains("\"earlyVotes\": 24"));
        assertEquals("key.xmwfix.menu", KeyMappingHelper.MAPPINGS.get(0).getName());
        // The server id used in status is "Multiplayer_" followed by the host, and the dimension
        // is given by its path alone.
        assertTrue(Play.type("connect play.example.net world-a", "/xmwfix status")
                .contains("сервер: Multiplayer_play.example.net, измерение: overworld"));

        // Relaunching without the mod with id xaeroworldmap leaves the status command with only
        // the not-installed notice, and 300 ticks of play never start the detector.
        Play.launch(dir, "xaeroworldmap");
        assertEquals("[feedback] [Multiworld Fix] Xaero's World Map не установлен",
                Play.type("connect play.example.net world-a", "tick 300", "/xmwfix status"));
        assertEquals("state=IDLE", Play.detector());
    }

    @Test
    void newWorldGetsAutoMapAndKnownWorldSwitchesBack() {
        Play.launch(dir);
        Play.type("connect play.example.net world-a", "tick 3");
        MapProcessor xaero = WorldMapSession.getCurrentSession().getMapProcessor();
        // The count rises while chunks are collected and drops back to 0 after the decision, so
        // every pause must be matched by a resume.
        assertEquals(1, xaero.writerPauses()); // paused while collecting
        assertEquals("", Play.type("tick 300")); // a first world keeps Xaero's map
        assertEquals(0, xaero.writerPauses());

        // World-b's chunks do not match the prints stored for default, so the detector creates a
        // new map. Rejoining world-a then matches default again and switches back to it.
        assertEquals("[chat] [Multiworld Fix] New world: created map Auto. [Maps] {click: /xmwfix menu}",
                Play.join("world-b"));
        assertEquals("[chat] [Multiworld Fix] Switched to map default. [Maps] {click: /xmwfix menu}",
                Play.join("world-a"));
        assertEquals("default", XaeroBridge.currentMultiworld());
    }

    @Test
    void fingerprintsAreKeptPerServerAndDimensionAndFoundOnNextJoin() throws IOException {
        Play.launch(dir);
        Play.join("world-a");
        Play.type("disconnect");
        assertTrue(Files.size(dir.resolve("xaero_multiworld_fix/Multiplayer_play.example.net/overworld/default.fp")) > 0);

        // Only 3 ticks are needed here because default's prints are read back from the .fp file
        // written at the disconnect.
        Play.launch(dir);
        Play.type("connect play.example.net world-a", "tick 3");
        assertEquals("state=DECIDED, карта: default", Play.detector()); // early, from the stored prints
        // Prints are stored per server, so on another host the chunks have nothing to be compared
        // with and the detector keeps collecting.
        Play.type("connect other.example.net world-a", "tick 3");
        assertTrue(Play.detector().startsWith("state=COLLECTING, чанков собрано: 80, голоса: (нет сравнений)"));
    }

    @Test
    void commandsDoWhatTheySay() throws IOException {
        Minecraft mc = Play.launch(dir);
        Play.join("world-a");
        String status = Play.type("/xmwfix status");
        assertTrue(status.contains("карта: default (default)\nДетектор: state=DECIDED, карта: default\nОтпечатки: default=249 чанков"),
                status);

        // Rescan drops the decision, so the detector goes back to PENDING until new chunks arrive.
        assertEquals("[feedback] [Multiworld Fix] Повторная детекция мира…", Play.type("/xmwfix rescan"));
        assertEquals("state=PENDING", Play.detector());

        String dump = Play.type("/xmwfix dump");
        // The dump feedback ends with the file path after ": ", so the test reads the file there
        // and checks the per-chunk block, biome and surface lines.
        String text = Files.readString(Path.of(dump.substring(dump.indexOf(": ") + 2)));
        assertTrue(text.contains("chunk 0,0 minY=-64 maxY=319\n  under 4,-48,4 = minecraft:"), text);
        assertTrue(text.contains("  biome1 = minecraft:") && text.contains("  surf 2,2 y="));

        assertEquals("[feedback] [Multiworld Fix] Создана карта: Auto", Play.type("/xmwfix newmap"));
        assertEquals("cm$auto", XaeroBridge.currentMultiworld());
        assertEquals("[error] Unknown or incomplete command: xmwfix nosuch", Play.type("/xmwfix nosuch"));

        // The menu command opens the screen only on the next tick. After press 256 and the menu
        // key, the screen is closed, and the key's reopening likewise waits for the following
        // tick.
        Play.type("/xmwfix menu", "tick");
        assertInstanceOf(MapsScreen.class, mc.gui.screen());
        Play.type("press 256", "key key.xmwfix.menu");
        assertNull(mc.gui.screen());
        Play.type("tick");
        assertInstanceOf(MapsScreen.class, mc.gui.screen());
    }

    @Test
    void mapsScreenBindsRenamesCreatesAndRescans() {
        Minecraft mc = Play.launch(dir);
        Play.join("world-a");
        Play.type("/xmwfix newmap", "/xmwfix menu", "tick"); // cards: Auto (current), default

        // The cards are Auto and then default, so this click lands on default and binds it. After
        // that, the screen lists default at the top with the CURRENT marker.
        Play.type("click 100 130", "tick");
        assertEquals("default", XaeroBridge.currentMultiworld());
        assertTrue(Play.type("screen").contains("  74,55 default\n  343,55 CURRENT"));

        Play.type("click 398 58", "type Base", "press 257"); // the pencil of the first card
        // Renaming changes only the display name; the id stays default.
        assertEquals("Base", XaeroBridge.multiworldDisplayName("default"));

        Play.type("click 100 220", "type Nether hub", "press 257"); // New map
        // The id comes from the name, lower-cased and with the space dropped.
        assertEquals("cm$netherhub", XaeroBridge.currentMultiworld());
        assertEquals("Nether hub", XaeroBridge.multiworldDisplayName("cm$netherhub"));

        // Detect again closes the screen as well as resetting the detector.
        Play.type("click 200 220"); // Detect again
        assertNull(mc.gui.screen());
        assertEquals("state=PENDING", Play.detector());
        Play.type("/xmwfix menu", "tick", "click 320 220"); // Done
        assertNull(mc.gui.screen());
    }

    @Test
    void menuSelfTestPasses() throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The self-test reports on System.err, so stderr is captured, and the finally block
        // restores it and clears the property so later tests run normally.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        System.setProperty("xmwfix.menuTest", "true");
        try {
            Play.launch(dir);
            Play.type("tick 600");
        } finally {
            System.clearProperty("xmwfix.menuTest");
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: "a PASS b PASS" gives 3 pieces, and so 2 passes.
        assertEquals(3, text.split("\\[menu-test] PASS", -1).length - 1, text);
        assertTrue(text.contains("[menu-test] завершён") && !text.contains("FAIL"), text);
        try (Stream<Path> shots = Files.list(dir.resolve("screenshots"))) {
            assertEquals(1, shots.count());
        }
    }
}
