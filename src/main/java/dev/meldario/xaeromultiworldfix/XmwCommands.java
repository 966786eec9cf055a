/*
 * Registers the client-side /xmwfix command tree and implements its five subcommands: menu raises
 * a shared flag, status builds a multi-line report, rescan restarts world detection, dump writes
 * sampled chunk data to a file, and newmap creates and switches to a new Xaero map. Each handler
 * returns 1 on success and 0 on failure, and reports through the command source's feedback or
 * error channel. State is shared through static fields of XaeroMultiworldFix (detector, config,
 * worldMapLoaded, openMenuRequested). The status and newmap handlers call XaeroBridge getters only
 * after both worldMapLoaded and XaeroBridge.isReady() pass.
 */
package dev.meldario.xaeromultiworldfix;

import com.mojang.brigadier.CommandDispatcher;

import dev.meldario.xaeromultiworldfix.detect.ChunkFingerprinter;
import dev.meldario.xaeromultiworldfix.detect.FingerprintStore;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Клиентские команды: /xmwfix ... */
public final class XmwCommands {
    private XmwCommands() {}

    /**
     * Every subcommand is attached as a child of the single literal xmwfix, so each is typed as
     * /xmwfix <name> with no arguments.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                CommandBuildContext ctx) {
        dispatcher.register(ClientCommands.literal("xmwfix")
                .then(ClientCommands.literal("menu").executes(c -> {
                    // Only raises the shared flag; nothing in this handler opens a screen, so it
                    // returns 1 at once.
                    XaeroMultiworldFix.openMenuRequested = true;
                    return 1;
                }))
                .then(ClientCommands.literal("status").executes(c -> {
                    c.getSource().sendFeedback(Component.literal(status()));
                    return 1;
                }))
                .then(ClientCommands.literal("rescan").executes(c -> {
                    // Detection is restarted before the chat message is sent, so the message
                    // confirms a rescan that has already been requested.
                    XaeroMultiworldFix.detector.rescan(Minecraft.getInstance());
                    c.getSource().sendFeedback(Component.literal(
                            "[Multiworld Fix] Повторная детекция мира…"));
                    return 1;
                }))
                .then(ClientCommands.literal("dump").executes(c -> {
                    // Any exception from collecting or writing the dump, IOException included, is
                    // logged with its stack trace and shown in chat as its message, and the
                    // command then returns 0.
                    try {
                        Path file = dumpChunks();
                        c.getSource().sendFeedback(Component.literal(
                                "[Multiworld Fix] Дамп чанков: " + file));
                        return 1;
                    } catch (Exception e) {
                        XaeroMultiworldFix.LOGGER.error("Не удалось сделать дамп чанков", e);
                        c.getSource().sendError(Component.literal(
                                "[Multiworld Fix] Ошибка дампа: " + e.getMessage()));
                        return 0;
                    }
                }))
                .then(ClientCommands.literal("newmap").executes(c -> {
                    // Short-circuit order matters here: XaeroBridge.isReady() is consulted only
                    // when the world map mod is loaded.
                    if (!XaeroMultiworldFix.worldMapLoaded || !XaeroBridge.isReady()) {
                        c.getSource().sendError(Component.literal(
                                "[Multiworld Fix] Карта Xaero не готова"));
                        return 0;
                    }
                    String mwId = XaeroBridge.createAndSwitch("Auto");
                    // A null id counts as failure; the command returns 0 and no rescan runs.
                    if (mwId == null) {
                        c.getSource().sendError(Component.literal(
                                "[Multiworld Fix] Не удалось создать карту"));
                        return 0;
                    }
                    c.getSource().sendFeedback(Component.literal(
                            "[Multiworld Fix] Создана карта: "
                                    + XaeroBridge.multiworldDisplayName(mwId)));
                    // The rescan runs only after a successful creation, and only after the
                    // feedback naming the new map.
                    XaeroMultiworldFix.detector.rescan(Minecraft.getInstance());
                    return 1;
                }))
                );
    }

    /**
     * Walks a square of (2r+1)² chunk positions centred on the player's chunk, where r is
     * config.maxChunkDistance; with r = 2 that is 25 positions, visited dx first then dz. getChunk
     * is asked not to load anything, and positions where it returns null are skipped, so the file
     * holds only chunks the client already has.
     */
    private static Path dumpChunks() throws IOException {
        Minecraft mc = Minecraft.getInstance();
        StringBuilder sb = new StringBuilder();
        int r = XaeroMultiworldFix.config.maxChunkDistance;
        ChunkPos pp = mc.player.chunkPosition();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                var chunk = mc.level.getChunkSource().getChunk(pp.x() + dx, pp.z() + dz, ChunkStatus.FULL, false);
                if (chunk != null) {
                    sb.append(ChunkFingerprinter.describe(chunk));
                }
            }
        }
        Path dir = FabricLoader.getInstance().getGameDir().resolve("xaero_multiworld_fix");
        Files.createDirectories(dir);
        // The millisecond timestamp gives each dump its own file name inside the game directory's
        // xaero_multiworld_fix folder, which createDirectories creates when absent.
        Path file = dir.resolve("dump-" + System.currentTimeMillis() + ".txt");
        Files.writeString(file, sb.toString());
        return file;
    }

    /**
     * Returns early with a one-line message when the world map mod is absent or not ready, so the
     * XaeroBridge getters below run only when both checks pass.
     */
    private static String status() {
        StringBuilder sb = new StringBuilder("[Multiworld Fix] ");
        if (!XaeroMultiworldFix.worldMapLoaded) {
            return sb.append("Xaero's World Map не установлен").toString();
        }
        if (!XaeroBridge.isReady()) {
            return sb.append("карта Xaero ещё не готова").toString();
        }
        // The current multiworld id is shown twice: first as its display name, then raw in
        // parentheses.
        sb.append("сервер: ").append(XaeroBridge.rootId())
                .append(", измерение: ").append(XaeroBridge.dimensionName())
                .append(", карта: ").append(XaeroBridge.multiworldDisplayName(XaeroBridge.currentMultiworld()))
                .append(" (").append(XaeroBridge.currentMultiworld()).append(")");
        sb.append("\nДетектор: ").append(XaeroMultiworldFix.detector.statusLine());
        FingerprintStore store = XaeroMultiworldFix.detector.currentStore();
        // With no current store the fingerprint line is left out; otherwise each known map is
        // listed as id=count followed by "; ", including after the last one.
        if (store != null) {
            sb.append("\nОтпечатки: ");
            for (String mw : store.knownMaps()) {
                sb.append(mw).append("=").append(store.size(mw)).append(" чанков; ");
            }
        }
        return sb.toString();
    }
}
