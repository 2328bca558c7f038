/*
 * Assembles the sync bundle for one viewer. It holds a sanitized copy of the base config, the
 * given assets, a rank id for every online player, and whether the viewer may edit.
 */
package com.mitavex.tablist.server;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;
import com.mitavex.tablist.network.TabPlayerVisual;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.network.TabSyncBundle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerSyncBundleFactory {
    private ServerSyncBundleFactory() {
    }

    public static TabSyncBundle create(ServerPlayer viewer, MinecraftServer server, TabConfig baseConfig, List<TabSyncAsset> assets) {
        // Serializing and parsing with the shared Gson produces an independent copy, so the bundle
        // shares no mutable config objects with baseConfig.
        TabConfig personalized = TabConfig.sanitize(TabConfigManager.GSON.fromJson(TabConfigManager.GSON.toJson(baseConfig), TabConfig.class));
        return new TabSyncBundle(personalized, assets, playerVisuals(server, baseConfig), EditorAccessManager.canEdit(viewer));
    }

    public static List<TabPlayerVisual> playerVisuals(MinecraftServer server, TabConfig config) {
        List<TabPlayerVisual> visuals = new ArrayList<>();
        // Resolves each online player's rank against the base config, in player-list order, and
        // pairs the UUID string with the rank id.
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            TabConfig.RankDefinition rank = ServerRankResolver.resolve(config, onlinePlayer);
            visuals.add(new TabPlayerVisual(onlinePlayer.getStringUUID(), rank.id));
        }
        return visuals;
    }
}
