// Stand-in for Minecraft's Stats (host, not served): the custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("custom");
    public static final Identifier DEATHS = Identifier.fromNamespaceAndPath("minecraft", "deaths");
    public static final Identifier PLAY_TIME = Identifier.fromNamespaceAndPath("minecraft", "play_time");

    private Stats() {
    }

    public record StatType<T>(String name) {
    }
}
