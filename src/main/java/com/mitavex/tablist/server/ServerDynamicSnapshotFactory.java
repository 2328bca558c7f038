/*
 * Produces the per-viewer map of placeholder values by resolving the viewer's rank and delegating
 * to ServerPlaceholderResolver.snapshot. It also gives a string form that lets two such maps be
 * compared cheaply.
 */
package com.mitavex.tablist.server;

import com.mitavex.tablist.config.TabConfig;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerDynamicSnapshotFactory {
    private ServerDynamicSnapshotFactory() {
    }

    public static Map<String, String> create(ServerPlayer viewer, MinecraftServer server, TabConfig baseConfig) {
        TabConfig.RankDefinition selfRank = ServerRankResolver.resolve(baseConfig, viewer);
        return ServerPlaceholderResolver.snapshot(viewer, server, selfRank, baseConfig.layout.playerSlotLimit);
    }

    public static String fingerprint(Map<String, String> values) {
        // Copying into a TreeMap orders the keys, so maps with equal entries give equal strings
        // whatever their insertion order.
        return new TreeMap<>(values).toString();
    }
}
