// Stand-in for Xaero's World Map session: one per joined world, started and ended by the stand-in client.
package xaero.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.world.MapWorld;

public class WorldMapSession {
    private static WorldMapSession current;

    private final MapProcessor mapProcessor;

    private WorldMapSession(MapProcessor mapProcessor) {
        this.mapProcessor = mapProcessor;
    }

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }

    /** Stand-in: the client joined a world; its map folder is read. */
    public static void start(String mainId, boolean multiplayer, ResourceKey<Level> dimension) {
        current = new WorldMapSession(new MapProcessor(new MapWorld(mainId, multiplayer, dimension)));
    }

    /** Stand-in: the client left the world. */
    public static void end() {
        current = null;
    }
}
