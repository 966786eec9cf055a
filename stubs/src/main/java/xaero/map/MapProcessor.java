// Stand-in for Xaero's MapProcessor: the map world, the map writer's pause count and the switch between multiworlds.
package xaero.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.world.MapDimension;
import xaero.map.world.MapWorld;

public class MapProcessor {
    public final Object uiSync = new Object();

    private final MapWorld mapWorld;
    private int writerPauses; // the map is written while this is 0
    private String requestedMultiworld;

    MapProcessor(MapWorld mapWorld) {
        this.mapWorld = mapWorld;
    }

    public MapWorld getMapWorld() {
        return mapWorld;
    }

    /** Usable while its session is the current one. */
    public boolean isMapWorldUsable() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        return session != null && session.getMapProcessor() == this;
    }

    public String getDimensionName(ResourceKey<Level> dimension) {
        return dimension.identifier().path();
    }

    public void pushWriterPause() {
        writerPauses++;
    }

    public void popWriterPause() {
        writerPauses--;
    }

    /** Stand-in: how many pauses hold the map writer. */
    public int writerPauses() {
        return writerPauses;
    }

    /** Asks for a switch to the multiworld; confirmMultiworld applies it. */
    public void setMultiworld(MapDimension dimension, String mwId) {
        requestedMultiworld = mwId;
    }

    /** Applies the asked-for multiworld; false where the dimension does not know it (or has no current one). */
    public boolean confirmMultiworld(MapDimension dimension) {
        String mwId = requestedMultiworld;
        requestedMultiworld = null;
        if (mwId == null) return dimension.getCurrentMultiworld() != null;
        if (!dimension.getMultiworldIdsCopy().contains(mwId)) return false;
        dimension.setMultiworldUnsynced(mwId);
        dimension.saveConfigUnsynced();
        return true;
    }
}
