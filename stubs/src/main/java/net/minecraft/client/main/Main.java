// Stand-in for Minecraft's client launcher: starts the stand-in client, loads the mods and plays typed input.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import xaero.map.WorldMapSession;

public final class Main {
    private Main() {}

    /** {@code --gameDir DIR} (default run), {@code --without MODID} (repeatable); then one input a line until quit. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Path gameDir = Path.of("run");
        List<String> without = new ArrayList<>();
        // Only --gameDir and --without are read, in flag-value pairs; the game's launcher takes
        // many more options.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            if (args[i].equals("--without")) without.add(args[i + 1]);
        }
        launch(gameDir, without.toArray(new String[0]));
        // Unlike the game, which opens a window and runs its own loop, this reads one typed input
        // per line from standard input until quit or end of input.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                Minecraft.getInstance().print("[error] " + e);
            }
        }
    }

    /** Resets the stand-ins, loads the mods (less those left out) and shows the title screen. */
    public static Minecraft launch(Path gameDir, String... modsLeftOut) throws IOException, ReflectiveOperationException {
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ClientChunkEvents.CHUNK_LOAD.listeners().clear();
        ClientPlayConnectionEvents.DISCONNECT.listeners().clear();
        ClientCommandRegistrationCallback.EVENT.listeners().clear();
        KeyMappingHelper.MAPPINGS.clear();
        WorldMapSession.end();
        Minecraft mc = Minecraft.reset();
        FabricLoader.load(gameDir, List.of(modsLeftOut));
        Component.LANGUAGE.clear();
        for (String namespace : FabricLoader.getInstance().modIds()) {
            URL lang = Main.class.getClassLoader().getResource("assets/" + namespace + "/lang/en_us.json");
            if (lang == null) continue;
            try (Reader in = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(in).getAsJsonObject().entrySet()
                        .forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        mc.gui.setScreen(new TitleScreen());
        return mc;
    }

    /** Plays one typed input, as in the README's table. */
    public static void handle(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] w = line.strip().split("\\s+");
        Screen screen = mc.gui.screen();
        switch (w[0]) {
            case "" -> { }
            case "connect" -> mc.connect(w[1], w.length > 2 ? w[2] : w[1], false);
            case "singleplayer" -> mc.connect("localhost", w[1], true);
            case "disconnect" -> mc.disconnect();
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) mc.tick();
            }
            case "key" -> KeyMappingHelper.MAPPINGS.stream().filter(k -> k.getName().equals(w[1])).forEach(KeyMapping::click);
            case "click", "scroll" -> {
                mc.mouseX = Integer.parseInt(w[1]);
                mc.mouseY = Integer.parseInt(w[2]);
                if (screen != null && w[0].equals("click")) screen.mouseClicked(new MouseButtonEvent(mc.mouseX, mc.mouseY, 0), false);
                if (screen != null && w[0].equals("scroll")) screen.mouseScrolled(mc.mouseX, mc.mouseY, 0, Double.parseDouble(w[3]));
            }
            case "press" -> {
                if (screen != null) screen.keyPressed(new KeyEvent(Integer.parseInt(w[1]), 0, 0));
            }
            case "type" -> {
                if (screen != null && screen.getFocused() instanceof EditBox box) box.setValue(line.strip().substring(4).strip());
            }
            case "screen" -> {
                mc.print(screen == null ? "[screen] none" : "[screen] " + screen.getTitle().getString());
                if (screen != null) mc.lastFrame.lines().forEach(mc::print);
            }
            default -> {
                if (!w[0].startsWith("/")) mc.print("[error] Unknown input: " + line);
                else if (mc.commands == null) mc.print("[error] Not in a world: " + line);
                else command(mc, line.strip().substring(1));
            }
        }
    }

    private static void command(Minecraft mc, String command) {
        try {
            mc.commands.execute(command, new FabricClientCommandSource());
        } catch (CommandSyntaxException e) {
            mc.print("[error] " + e.getMessage());
        }
    }
}
