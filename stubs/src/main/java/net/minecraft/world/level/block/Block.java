// Stand-in for Minecraft's Block: a block type with its registry id and map colour.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

public record Block(Identifier id, MapColor mapColor) {
}
