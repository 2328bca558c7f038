package com.mitavex.tablist.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSetup {
    private ClientSetup() {
    }

    /**
     * Called by MitavexTabListMod through reflection, so the class name and the
     * register(IEventBus) signature must not change.
     */
    public static void register(IEventBus modBus) {
        // Loaded before any handler is registered, so the handlers see the stored values.
        TabClientPreferences.loadIfNeeded();
        NeoForge.EVENT_BUS.register(TabOverlayEvents.class);
        NeoForge.EVENT_BUS.register(TabPopupEvents.class);
        NeoForge.EVENT_BUS.register(TabAdminUiEvents.class);
        NeoForge.EVENT_BUS.register(TabClientCommandEvents.class);
        // The mod's own rank visuals are only used when Essentials is not installed.
        if (!EssentialsRankBridge.isActive()) {
            NeoForge.EVENT_BUS.register(TabRankVisualEvents.class);
        }
    }
}
