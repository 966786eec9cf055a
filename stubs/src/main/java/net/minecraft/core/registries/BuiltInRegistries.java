// Stand-in for Minecraft's BuiltInRegistries: the block registry's id look-up.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final BlockRegistry BLOCK = new BlockRegistry();

    private BuiltInRegistries() {}

    public static final class BlockRegistry {
        public Identifier getKey(Block block) {
            return block.id();
        }
    }
}
