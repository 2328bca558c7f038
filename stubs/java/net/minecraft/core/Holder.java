// Stand-in for Minecraft's Holder (host, not served): a registry entry that may carry its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder(ResourceKey key) {
    public Optional<ResourceKey> unwrapKey() {
        return Optional.ofNullable(this.key);
    }
}
