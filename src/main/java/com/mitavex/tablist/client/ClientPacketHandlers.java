/*
 * Applies server packets to client-side state and caches, and opens client screens when asked. A
 * full bundle replaces the config, edit permission, player visuals and textures, then clears the
 * renderer's resource cache, informs the popup controller and shows the right panel again. Smaller
 * packets replace only the dynamic values, the player visuals or a single asset's data. Screen
 * opening is wrapped so that a RuntimeException becomes a chat message to the local player.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.network.TabPlayerVisual;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.network.TabSyncBundle;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    public static void applyBundle(TabSyncBundle bundle) {
        // setConfig stores a sanitized copy. The reveal call below therefore reads it back through
        // getConfig rather than using bundle.config() directly.
        TabClientState.setConfig(bundle.config());
        TabClientState.setCanEdit(bundle.canEdit());
        TabClientState.setPlayerVisuals(bundle.playerVisuals());
        TabClientTextureCache.applyAssets(bundle.assets());
        // Cleared after the new textures are applied, so the renderer rebuilds from the current
        // assets.
        TabOverlayRenderer.clearResourceCache();
        TabEventPopupController.onConfigSynced(bundle.config());
        // Any config sync reveals the right panel again.
        TabRightPanelVisibility.reveal(TabClientState.getConfig());
    }

    public static void applyDynamicSnapshot(Map<String, String> values) {
        TabClientState.setDynamicValues(values);
    }

    public static void applyPlayerVisuals(List<TabPlayerVisual> visuals) {
        TabClientState.setPlayerVisuals(visuals);
    }

    public static void applyAssetData(TabSyncAsset asset) {
        TabClientTextureCache.applyAssetData(asset);
        // Also cleared for single-asset updates, so the newly arrived data replaces any cached
        // resources.
        TabOverlayRenderer.clearResourceCache();
    }

    public static void openEditor() {
        // The flag comes from the most recent bundle and is false before any bundle arrives.
        if (!TabClientState.canEdit()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        try {
            // The current screen is passed as the parent.
            minecraft.gui.setScreen(new TabAdminEditorScreen(minecraft.gui.screen()));
        } catch (RuntimeException exception) {
            notifyOpenFailure(minecraft, "editor", exception);
        }
    }

    public static void openClientScreen(String screenId) {
        Minecraft minecraft = Minecraft.getInstance();
        try {
            // Ids are matched exactly and case-sensitively. An unknown id does nothing.
            if ("position".equals(screenId)) {
                // Only the position and editor screens need edit permission. Preview and popup
                // test open for anyone.
                if (!TabClientState.canEdit()) {
                    return;
                }
                minecraft.gui.setScreen(new TabOverlayPositionScreen(minecraft.gui.screen()));
                return;
            }

            if ("preview".equals(screenId)) {
                minecraft.gui.setScreen(new TabPreviewScreen(minecraft.gui.screen()));
                return;
            }

            if ("popup".equals(screenId)) {
                TabEventPopupController.openPopupTest();
                return;
            }

            if ("editor".equals(screenId)) {
                // openEditor checks permission itself and has its own failure handling.
                openEditor();
            }
        } catch (RuntimeException exception) {
            notifyOpenFailure(minecraft, screenId, exception);
        }
    }

    private static void notifyOpenFailure(Minecraft minecraft, String screenId, RuntimeException exception) {
        // With no player, for example on a title screen, the failure is dropped. The message shows
        // only the exception's simple class name.
        if (minecraft.player != null) {
            minecraft.player.sendSystemMessage(Component.literal(
                "Mitavex TabList no pudo abrir " + screenId + ": " + exception.getClass().getSimpleName()
            ));
        }
    }
}
