/*
 * Adds a button to the pause menu for clients whose last bundle granted edit permission. The
 * button opens the admin editor with the pause screen as its parent, so closing the editor can
 * return to that menu.
 */
package com.mitavex.tablist.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class TabAdminUiEvents {
    private TabAdminUiEvents() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PauseScreen) || !TabClientState.canEdit()) {
            return;
        }

        // Top-right corner of the pause menu.
        int x = Math.max(4, event.getScreen().width - 126);
        int y = 6;
        event.addListener(Button.builder(Component.literal("TabList Admin"), button -> {
            var minecraft = Minecraft.getInstance();
            minecraft.gui.setScreen(new TabAdminEditorScreen(event.getScreen()));
        }).bounds(x, y, 120, 20).build());
    }
}
