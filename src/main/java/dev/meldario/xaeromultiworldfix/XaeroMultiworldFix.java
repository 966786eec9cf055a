/*
 * Sets up the client side of the mod: it checks whether the world map mod is loaded, loads the
 * config and builds one shared WorldDetector from it. It then registers an unbound menu key and
 * hooks tick, chunk-load, disconnect and command events to the detector and the maps screen. Each
 * tick advances the detector first, then handles any pending menu request.
 */
package dev.meldario.xaeromultiworldfix;

import com.mojang.blaze3d.platform.InputConstants;

import dev.meldario.xaeromultiworldfix.detect.WorldDetector;
import dev.meldario.xaeromultiworldfix.gui.MapsScreen;
import dev.meldario.xaeromultiworldfix.gui.MenuSelfTest;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaeroMultiworldFix implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("xaero_multiworld_fix");

    public static boolean worldMapLoaded;
    public static XmwConfig config;
    public static WorldDetector detector;

    public static boolean openMenuRequested;
    private static KeyMapping openMenuKey;

    @Override
    public void onInitializeClient() {
        worldMapLoaded = FabricLoader.getInstance().isModLoaded("xaeroworldmap");
        if (!worldMapLoaded) {
            LOGGER.warn("Xaero's World Map не найден — Xaero Multiworld Fix бездействует");
        }

        config = XmwConfig.load();
        // The config must be loaded first, because the detector is built from it.
        detector = new WorldDetector(config);

        // The key starts with no binding, so the menu opens only after the user assigns a key.
        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.xmwfix.menu", InputConstants.UNKNOWN.getValue(), KeyMapping.Category.MISC));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            detector.tick(mc);
            // Runs the menu self-test only when the xmwfix.menuTest JVM system property is true.
            if (Boolean.getBoolean("xmwfix.menuTest")) MenuSelfTest.tick(mc);
            while (openMenuKey.consumeClick()) openMenuRequested = true;
            // If another screen is open, the request stays set and is tried again next tick.
            if (openMenuRequested && mc.level != null && mc.gui.screen() == null) {
                openMenuRequested = false;
                mc.gui.setScreen(new MapsScreen());
            } else if (openMenuRequested && mc.level == null) {
                openMenuRequested = false;
            }
        });
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> detector.onChunkLoad(level, chunk));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> detector.onDisconnect());
        ClientCommandRegistrationCallback.EVENT.register(XmwCommands::register);
    }
}
