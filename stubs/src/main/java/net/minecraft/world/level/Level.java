// Stand-in for Minecraft's Level: a world; the stand-in has the overworld only.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
    public static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }
}
