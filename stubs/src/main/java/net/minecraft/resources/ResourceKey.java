// Stand-in for Minecraft's ResourceKey: the id of a registry entry (a dimension, a biome).
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
