package dev.meldario.xaeromultiworldfix.detect;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Хранилище фингерпринтов: карта (окружение) → (ключ чанка → фингерпринт).
 *
 * Лежит в &lt;папка игры&gt;/xaero_multiworld_fix/&lt;rootId&gt;/&lt;измерение&gt;/&lt;mapWorld&gt;.fp,
 * в gzip-формате. Бинарный формат с сигнатурой и версией.
 */
public final class FingerprintStore {

    private static final int MAGIC = 0x584D5746; // "XMWF"
    // v3: помимо двух фингерпринтов каждый чанк хранит ещё цветовой узор.
    private static final int VERSION = 3;
    private static final int VERSION_NO_COLOR = 2; // совместимо на чтение, цветового узора не было
    private static final String EXT = ".fp";
    /**
     * Потолок записей в одной карте. Защита от переполнения памяти: новые чанки сверх
     * этого числа не добавляются.
     */
    public static final int MAX_CHUNKS_PER_MAP = 200_000;

    /** Ключ чанка → два фингерпринта (under, surf) и цветовой узор. */
    public static final class MapPrints {
        final Long2LongOpenHashMap under = new Long2LongOpenHashMap();
        final Long2LongOpenHashMap surf = new Long2LongOpenHashMap();
        // цветовой узор чанка; нулевой цвет не хранится
        final Long2IntOpenHashMap colour = new Long2IntOpenHashMap();

        public int size() {
            return under.size();
        }

        public boolean has(long chunkKey) {
            return under.containsKey(chunkKey);
        }

        /** Фингерпринт совпадает с записью хотя бы по одной из двух компонент. */
        public boolean matches(long chunkKey, long[] fp) {
            // A key that is absent reads as 0 in both maps.
            return under.get(chunkKey) == fp[ChunkFingerprinter.UNDER] || surf.get(chunkKey) == fp[ChunkFingerprinter.SURF];
        }

        /** Цветовой узор (ключ чанка → цвет). */
        public Long2IntOpenHashMap colours() {
            return colour;
        }

        public LongSet chunkKeys() {
            return under.keySet();
        }
    }

    private final Path dir;
    private final Map<String, MapPrints> maps = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();

    private FingerprintStore(Path dir) {
        this.dir = dir;
    }

    /** Открыть хранилище для корня и измерения (одна папка) и сразу загрузить всё. */
    public static FingerprintStore open(String rootId, String dimensionName) {
        Path dir = FabricLoader.getInstance().getGameDir()
                .resolve("xaero_multiworld_fix")
                .resolve(sanitize(rootId))
                .resolve(sanitize(dimensionName));
        FingerprintStore store = new FingerprintStore(dir);
        store.loadAll();
        return store;
    }

    private void loadAll() {
        if (!Files.isDirectory(dir)) return;
        // Only files directly in this folder are listed, not subfolders.
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.getFileName().toString().endsWith(EXT))
                    .forEach(this::loadFile);
        } catch (IOException e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось перечислить фингерпринты в {}", dir, e);
        }
    }

    private void loadFile(Path file) {
        String name = file.getFileName().toString();
        // The id is the file name with the extension cut off, so it is the sanitized form: an id
        // whose characters were replaced comes back with underscores.
        String mwId = name.substring(0, name.length() - EXT.length());
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            int magic = in.readInt();
            // The version is read only after the signature matches; -1 sends any other file to the
            // skip branch below.
            int version = magic == MAGIC ? in.readInt() : -1;
            // v2 (без цветового узора) читается только ради совместимости, но не пишется.
            if (magic != MAGIC || (version != VERSION && version != VERSION_NO_COLOR)) {
                XaeroMultiworldFix.LOGGER.warn("Пропускаю фингерпринт устаревшего формата: {}", file);
                return;
            }
            int count = in.readInt();
            MapPrints prints = new MapPrints();
            for (int i = 0; i < count; i++) {
                long key = in.readLong();
                prints.under.put(key, in.readLong());
                prints.surf.put(key, in.readLong());
                // Version 2 records are 24 bytes (key, under, surf); version 3 adds a 4-byte
                // colour, 28 bytes in all.
                if (version > VERSION_NO_COLOR) {
                    int col = in.readInt();
                    if (col != 0) prints.colour.put(key, col);
                }
            }
            // The map is registered only after every record has been read, so a truncated file
            // (EOFException) adds nothing.
            maps.put(mwId, prints);
        } catch (IOException e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось прочитать фингерпринт {}", file, e);
        }
    }

    /**
     * This is the live key set of the store, not a copy.
     */
    public Set<String> knownMaps() {
        return maps.keySet();
    }

    public MapPrints get(String mwId) {
        return maps.get(mwId);
    }

    public int size(String mwId) {
        MapPrints prints = maps.get(mwId);
        return prints == null ? 0 : prints.size();
    }

    /**
     * Записать фингерпринт чанка. Карта помечается для сохранения только при реальном
     * изменении; новые чанки сверх {@link #MAX_CHUNKS_PER_MAP} не добавляются.
     */
    public void record(String mwId, long chunkKey, long[] fp) {
        MapPrints prints = maps.computeIfAbsent(mwId, k -> new MapPrints());
        // At the limit, chunks already present can still be updated; only new keys are refused.
        if (prints.size() >= MAX_CHUNKS_PER_MAP && !prints.has(chunkKey)) {
            return; // лимит — новые чанки не добавляем
        }
        // put returns the previous value, or 0 for a key that was not present; these are compared
        // below to decide whether anything changed.
        long prevUnder = prints.under.put(chunkKey, fp[ChunkFingerprinter.UNDER]);
        long prevSurf = prints.surf.put(chunkKey, fp[ChunkFingerprinter.SURF]);
        // fp[COLOR] — цвет; 0 = узор не собран
        int colour = fp.length > ChunkFingerprinter.COLOR ? (int) fp[ChunkFingerprinter.COLOR] : 0;
        // A zero colour leaves the stored colour untouched and counts as unchanged.
        int prevColour = colour == 0 ? 0 : prints.colour.put(chunkKey, colour);
        if (prevUnder != fp[ChunkFingerprinter.UNDER] || prevSurf != fp[ChunkFingerprinter.SURF] || prevColour != colour) {
            dirty.add(mwId);
        }
    }

    /** Убрать чанк из карты (мир вручную привязан к другой); карта помечается для сохранения. */
    public void forgetChunk(String mwId, long chunkKey) {
        MapPrints prints = maps.get(mwId);
        if (prints == null || !prints.has(chunkKey)) return;
        prints.under.remove(chunkKey);
        prints.surf.remove(chunkKey);
        prints.colour.remove(chunkKey);
        dirty.add(mwId);
    }

    public void forgetMap(String mwId) {
        maps.remove(mwId);
        // Dropping it from dirty keeps saveDirty from writing the deleted file again.
        dirty.remove(mwId);
        try {
            Files.deleteIfExists(dir.resolve(sanitize(mwId) + EXT));
        } catch (IOException e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось удалить фингерпринт {}", mwId, e);
        }
    }

    public void saveDirty() {
        if (dirty.isEmpty()) return;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось создать {}", dir, e);
            return;
        }
        for (String mwId : dirty) {
            MapPrints prints = maps.get(mwId);
            if (prints == null) continue;
            Path file = dir.resolve(sanitize(mwId) + EXT);
            // пишем во временный + переименование, чтобы обрыв сохранения не оставил битый файл
            Path tmp = dir.resolve(sanitize(mwId) + EXT + ".tmp");
            // The streams must be closed, which writes the gzip trailer, before the move below;
            // otherwise an incomplete file would replace the old one.
            try (OutputStream raw = Files.newOutputStream(tmp);
                 DataOutputStream out = new DataOutputStream(new GZIPOutputStream(raw))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                // under, surf and colour are only ever changed together for a key, so under's size
                // is the record count.
                out.writeInt(prints.under.size());
                for (Long2LongMap.Entry e : prints.under.long2LongEntrySet()) {
                    out.writeLong(e.getLongKey());
                    out.writeLong(e.getLongValue());
                    out.writeLong(prints.surf.get(e.getLongKey()));
                    // Chunks without a colour are written as 0, and loadFile does not store 0.
                    out.writeInt(prints.colour.get(e.getLongKey())); // default 0
                }
            } catch (IOException e) {
                XaeroMultiworldFix.LOGGER.error("Не удалось сохранить фингерпринт {}", file, e);
                // On failure the previous .fp file is left unchanged.
                continue;
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                XaeroMultiworldFix.LOGGER.error("Не удалось заменить фингерпринт {}", file, e);
            }
        }
        // Failed maps are cleared too; they are written again only after their next change.
        dirty.clear();
    }

    private static String sanitize(String s) {
        // заменяем символы, недопустимые в именах файлов
        return s.replaceAll("[<>:\"/\\\\|?*]", "_");
    }
}
