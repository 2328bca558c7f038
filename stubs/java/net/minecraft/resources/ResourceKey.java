// Stand-in for Minecraft's ResourceKey (host, not served): names an entry such as a dimension or biome.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
