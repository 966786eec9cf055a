// Stand-in for Minecraft's MapColor: the colour a block shows on maps, 0 for none.
package net.minecraft.world.level.material;

public final class MapColor {
    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
