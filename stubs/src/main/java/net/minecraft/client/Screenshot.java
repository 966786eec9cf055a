// Stand-in for Minecraft's Screenshot: saves the last frame, which the stand-in draws as text.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(Minecraft minecraft, boolean unused) {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
        try {
            Files.createDirectories(dir);
            Files.write(dir.resolve(System.currentTimeMillis() + ".txt"), minecraft.lastFrame.lines());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
