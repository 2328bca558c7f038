/*
 * NeoForge client render hooks: before the vanilla tab-list layer draws, the handler cancels it
 * and draws TabOverlayRenderer's overlay instead when shouldRender agrees. After the hotbar layer
 * draws, it adds the persistent right panel when that is enabled. Both pass the GUI-scaled window
 * size.
 */
package com.mitavex.tablist.client;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class TabOverlayEvents {
    private TabOverlayEvents() {
    }

    @SubscribeEvent
    public static void onRenderPlayerList(RenderGuiLayerEvent.Pre event) {
        if (!VanillaGuiLayers.TAB_LIST.equals(event.getName())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (!TabOverlayRenderer.shouldRender(minecraft)) {
            return;
        }

        // Cancelling the Pre event keeps the vanilla player list from drawing underneath the
        // custom one.
        event.setCanceled(true);
        TabOverlayRenderer.render(
            minecraft,
            event.getGuiGraphics(),
            minecraft.getWindow().getGuiScaledWidth(),
            minecraft.getWindow().getGuiScaledHeight()
        );
    }

    @SubscribeEvent
    public static void onRenderPersistentHud(RenderGuiLayerEvent.Post event) {
        if (!VanillaGuiLayers.HOTBAR.equals(event.getName())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (!TabOverlayRenderer.shouldRenderPersistentRightPanel(minecraft)) {
            return;
        }

        TabOverlayRenderer.renderPersistentRightPanel(
            minecraft,
            event.getGuiGraphics(),
            minecraft.getWindow().getGuiScaledWidth(),
            minecraft.getWindow().getGuiScaledHeight()
        );
    }
}
