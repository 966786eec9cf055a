// Stand-in for Minecraft's Holder: a registry entry known by its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key) {
    public Optional<ResourceKey<T>> unwrapKey() {
        // The key is always present here; in Minecraft a direct holder gives an empty key.
        return Optional.of(key);
    }
}
