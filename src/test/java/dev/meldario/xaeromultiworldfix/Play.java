package dev.meldario.xaeromultiworldfix;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Plays the stand-in client from typed input, as at the launcher. */
public final class Play {
    private Play() {}

    /** A fresh client on the game dir, the named mods left out. */
    public static Minecraft launch(Path gameDir, String... without) {
        try {
            // Any launch failure is rethrown unchecked, so it fails the calling test.
            return Main.launch(gameDir, without);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the inputs; returns what the client printed meanwhile, a line each. */
    public static String type(String... inputs) {
        List<String> out = Minecraft.getInstance().output;
        // Only lines printed from here on are returned; inputs that print nothing give "".
        int from = out.size();
        for (String input : inputs) Main.handle(input);
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Joins the world on play.example.net and lets the detector decide. */
    public static String join(String world) {
        // 300 ticks let the detector decide even without enough early votes.
        return type("connect play.example.net " + world, "tick 300");
    }

    public static String detector() {
        return XaeroMultiworldFix.detector.statusLine();
    }
}
