/*
 * Picks a player's display rank from the configured list. The first rank in list order that
 * matches wins. For each rank it tests, in turn, an explicit player match, the LuckPerms primary
 * group, then each permission node. With no match the config's default rank is returned.
 */
package com.mitavex.tablist.server;

import com.mitavex.tablist.config.TabConfig;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class ServerRankResolver {
    private ServerRankResolver() {
    }

    public static TabConfig.RankDefinition resolve(TabConfig config, ServerPlayer player) {
        String primaryGroup = LuckPermsBridge.primaryGroup(player);
        // The primary group is lowercased directly, so the bridge must return a non-null string
        // here.
        String loweredGroup = primaryGroup.toLowerCase(Locale.ROOT);

        for (TabConfig.RankDefinition rank : config.ranks) {
            if (rank.matches(player.getGameProfile().name(), player.getUUID())) {
                return rank;
            }

            for (String group : rank.groups) {
                if (!group.isBlank() && group.equalsIgnoreCase(loweredGroup)) {
                    return rank;
                }
            }

            for (String permission : rank.permissionNodes) {
                // "*" matches only players who hold owner-level vanilla permission.
                if ("*".equals(permission) && player.permissions().hasPermission(Permissions.COMMANDS_OWNER)) {
                    return rank;
                }
                if (!permission.isBlank() && LuckPermsBridge.hasPermission(player, permission)) {
                    return rank;
                }
                // group.<name> nodes also match by primary group or LuckPerms group membership,
                // but only for players with game-master permission.
                if (!permission.isBlank() && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                        && permission.startsWith("group.")) {
                    String simple = permission.substring("group.".length());
                    if (simple.equalsIgnoreCase(loweredGroup) || LuckPermsBridge.hasGroup(player, simple)) {
                        return rank;
                    }
                }
            }
        }

        return config.defaultRank;
    }
}
