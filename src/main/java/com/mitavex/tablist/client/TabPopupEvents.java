package com.mitavex.tablist.client;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Drives the event popup from the client tick: pending configs are replayed, leaving the world
 * resets the session, and the popup of the day opens once no other screen is open.
 */
public final class TabPopupEvents {
    private TabPopupEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        TabEventPopupController.onClientTick();
    }
}
