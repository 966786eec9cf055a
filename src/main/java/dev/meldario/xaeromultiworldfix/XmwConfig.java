package dev.meldario.xaeromultiworldfix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Настройки мода: &lt;папка конфигов&gt;/xaero_multiworld_fix.json. */
public class XmwConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public boolean chatFeedback = true;
    public boolean debugLog = false;
    /** Радиус (в чанках) вокруг игрока, чанки в котором сравниваются и записываются. */
    public int maxChunkDistance = 8;
    /** Сколько чанков копится до решения. */
    public int maxPendingChunks = 512;
    /** Раннее решение: сравнений с картой не меньше earlyVotes и доля совпадений не ниже earlyRatio. */
    public int earlyVotes = 24;
    public double earlyRatio = 0.9;
    /** Решение по таймауту: сравнений не меньше minVotesPerWorld и доля не ниже timeoutRatio. */
    public int timeoutTicks = 200;
    public int minVotesPerWorld = 8;
    public double timeoutRatio = 0.7;
    /** Новая карта: сравнений не меньше newWorldVotes и лучшая доля не выше newWorldMaxRatio. */
    public int newWorldVotes = 16;
    public double newWorldMaxRatio = 0.3;

    public static XmwConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("xaero_multiworld_fix.json");
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                XmwConfig config = GSON.fromJson(in, XmwConfig.class);
                if (config != null) return config;
            } catch (IOException | JsonParseException e) {
                XaeroMultiworldFix.LOGGER.error("Не удалось прочитать {} — беру настройки по умолчанию", file, e);
            }
            return new XmwConfig();
        }
        XmwConfig config = new XmwConfig();
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                GSON.toJson(config, out);
            }
        } catch (IOException e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось записать {}", file, e);
        }
        return config;
    }
}
