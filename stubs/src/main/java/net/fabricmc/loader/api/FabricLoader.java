// Stand-in for Fabric Loader: finds the mods on the class path, runs their client entrypoints and knows the game folders.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
    /** The products the stand-ins play, loaded unless the launcher leaves one out. */
    private static final List<String> STAND_INS = List.of("minecraft", "fabricloader", "fabric-api", "xaeroworldmap");

    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> mods = new LinkedHashSet<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Stand-in: the ids of the loaded mods. */
    public Set<String> modIds() {
        return mods;
    }

    /** Stand-in: reads every fabric.mod.json on the class path and runs the client entrypoints. */
    public static void load(Path gameDir, Collection<String> leftOut) throws IOException, ReflectiveOperationException {
        instance = new FabricLoader(gameDir.toAbsolutePath());
        for (String id : STAND_INS) {
            if (!leftOut.contains(id)) instance.mods.add(id);
        }
        List<String> entrypoints = new ArrayList<>();
        Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                instance.mods.add(mod.get("id").getAsString());
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points == null || !points.has("client")) continue;
                for (JsonElement point : points.getAsJsonArray("client")) entrypoints.add(point.getAsString());
            }
        }
        for (String name : entrypoints) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }
}
