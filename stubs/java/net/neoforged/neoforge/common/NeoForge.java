// Stand-in for NeoForge's NeoForge class (host, not served): the game bus, built by the host.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS;

    private NeoForge() {
    }
}
