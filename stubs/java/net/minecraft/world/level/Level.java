// Stand-in for Minecraft's Level (host, not served): the dimension a player stands in.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
    private ResourceKey dimension = new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    public ResourceKey dimension() {
        return this.dimension;
    }

    public void setDimension(ResourceKey dimension) {
        this.dimension = dimension;
    }
}
