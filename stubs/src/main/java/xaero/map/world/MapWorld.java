// Stand-in for Xaero's MapWorld: the map of one server or single-player world.
package xaero.map.world;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapWorld {
    private final String mainId;
    private final boolean multiplayer;
    private final ResourceKey<Level> currentDimensionId;
    private final MapDimension currentDimension;

    public MapWorld(String mainId, boolean multiplayer, ResourceKey<Level> dimension) {
        this.mainId = mainId;
        this.multiplayer = multiplayer;
        this.currentDimensionId = dimension;
        this.currentDimension = new MapDimension(this, FabricLoader.getInstance().getGameDir()
                .resolve("xaero").resolve("world-map").resolve(mainId).resolve(dimension.identifier().path()));
    }

    public String getMainId() {
        return mainId;
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public ResourceKey<Level> getCurrentDimensionId() {
        return currentDimensionId;
    }

    public MapDimension getCurrentDimension() {
        return currentDimension;
    }
}
