/*
 * Wraps Xaero's current `WorldMapSession` and its `MapProcessor` to read and change the multiworld
 * maps of the current dimension. It can query readiness, ids and names, switch to, create and
 * rename maps, and pause map writing. Only `hasSession`, `isReady` and `acquireWriterPause` check
 * for a missing session. Every other method goes through `processor()`, which dereferences the
 * session directly, so callers check `isReady` first. Changes to a dimension's map list and names
 * are made while holding `processor.uiSync` and are saved with `saveConfigUnsynced`.
 */
package dev.meldario.xaeromultiworldfix.xaero;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.world.MapDimension;
import xaero.map.world.MapWorld;

public final class XaeroBridge {
    private XaeroBridge() {}

    public static boolean hasSession() {
        return WorldMapSession.getCurrentSession() != null;
    }

    /**
     * True only when there is a session with a usable multiplayer map world whose current
     * dimension already has a current multiworld.
     */
    public static boolean isReady() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null)
            return false;
        MapProcessor processor = session.getMapProcessor();
        if (!processor.isMapWorldUsable())
            return false;
        MapWorld mapWorld = processor.getMapWorld();
        return mapWorld != null && mapWorld.isMultiplayer()
                && mapWorld.getCurrentDimension() != null
                && mapWorld.getCurrentDimension().getCurrentMultiworld() != null;
    }

    public static boolean currentDimensionMatches(ResourceKey<Level> dimId) {
        return dimId.equals(processor().getMapWorld().getCurrentDimensionId());
    }

    public static String rootId() {
        return processor().getMapWorld().getMainId();
    }

    public static String dimensionName() {
        MapProcessor processor = processor();
        return processor.getDimensionName(processor.getMapWorld().getCurrentDimensionId());
    }

    public static String currentMultiworld() {
        return processor().getMapWorld().getCurrentDimension().getCurrentMultiworld();
    }

    public static List<String> knownMultiworlds() {
        return processor().getMapWorld().getCurrentDimension().getMultiworldIdsCopy();
    }

    public static String multiworldDisplayName(String mwId) {
        String name = processor().getMapWorld().getCurrentDimension().getMultiworldName(mwId);
        // A null name, or one starting with "gui.", falls back to the raw id.
        return name != null && !name.startsWith("gui.") ? name : mwId;
    }

    /**
     * Приостанавливает запись карты. Возвращает токен для releaseWriterPause или null без сессии.
     */
    public static Object acquireWriterPause() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null)
            return null;
        MapProcessor processor = session.getMapProcessor();
        processor.pushWriterPause();
        // The processor itself is the token, so each acquire must be paired with one
        // `releaseWriterPause` on the same value.
        return processor;
    }

    /**
     * Casts the token, so it must be a non-null value returned by `acquireWriterPause`.
     */
    public static void releaseWriterPause(Object token) {
        ((MapProcessor) token).popWriterPause();
    }

    /** false, если Xaero не применил карту. */
    public static boolean switchTo(String mwId) {
        MapProcessor processor = processor();
        MapDimension dim = processor.getMapWorld().getCurrentDimension();
        if (dim == null)
            return false;
        // Sets the multiworld and then asks Xaero to confirm it. The result is false when there is
        // no current dimension or confirmation fails.
        processor.setMultiworld(dim, mwId);
        boolean confirmed = processor.confirmMultiworld(dim);
        if (!confirmed)
            XaeroMultiworldFix.LOGGER.warn("Xaero не подтвердил переключение на карту {}", mwId);
        return confirmed;
    }

    /** Возвращает id новой карты или null, если создание не удалось. */
    public static String createAndSwitch(String displayName) {
        MapProcessor processor = processor();
        MapDimension dim = processor.getMapWorld().getCurrentDimension();
        if (dim == null)
            return null;
        String mwId;
        synchronized (processor.uiSync) {
            // The map world may have changed since `dim` was read outside the lock, so creation is
            // abandoned in that case.
            if (processor.getMapWorld() != dim.getMapWorld())
                return null;
            // Keeps only Latin lowercase letters and digits. For example "My Map 2" becomes
            // "mymap2" and then "cm$mymap2". A name with none of these characters falls back to
            // "map".
            String base = displayName.toLowerCase().replaceAll("[^a-z0-9]+", "");
            if (base.isEmpty())
                base = "map";
            base = "cm$" + base;
            mwId = base;
            int suffix = 1;
            // Retries with suffixes starting at 2 until an id is accepted, e.g. "cm$map", then
            // "cm$map2", then "cm$map3".
            while (!dim.addMultiworldChecked(mwId))
                mwId = base + ++suffix;
            Path multiworldFolderPath = dim.getMainFolderPath().resolve(mwId);
            try {
                Files.createDirectories(multiworldFolderPath);
            } catch (IOException e) {
                XaeroMultiworldFix.LOGGER.error("Не удалось создать папку карты {}", multiworldFolderPath, e);
            }
            dim.setMultiworldUnsynced(mwId);
            // The display name carries the same numeric suffix as the id, e.g. "Map 2" for
            // "cm$map2".
            dim.setMultiworldName(mwId, suffix == 1 ? displayName : displayName + " " + suffix);
            dim.saveConfigUnsynced();
        }
        // Confirmation happens outside the lock, and the new id is returned even if Xaero does not
        // confirm it.
        if (!processor.confirmMultiworld(dim))
            XaeroMultiworldFix.LOGGER.warn("Xaero не подтвердил новую карту {}", mwId);
        return mwId;
    }

    /** Папка текущего измерения карты. */
    public static Path dimensionFolder() {
        return processor().getMapWorld().getCurrentDimension().getMainFolderPath();
    }

    public static void rename(String mwId, String displayName) {
        MapProcessor processor = processor();
        MapDimension dim = processor.getMapWorld().getCurrentDimension();
        if (dim == null)
            return;
        // Renames under `uiSync` and saves at once. An unknown `mwId` is passed to Xaero
        // unchecked.
        synchronized (processor.uiSync) {
            dim.setMultiworldName(mwId, displayName);
            dim.saveConfigUnsynced();
        }
    }

    private static MapProcessor processor() {
        return WorldMapSession.getCurrentSession().getMapProcessor();
    }
}
