/*
 * Decides whether a player may use the tab list editor. Admin-level vanilla permission is enough;
 * otherwise the LuckPerms node EDITOR_PERMISSION is checked. A null player is always refused.
 */
package com.mitavex.tablist.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class EditorAccessManager {
    public static final String EDITOR_PERMISSION = "mitavex.tablist.editor";

    private EditorAccessManager() {
    }

    public static boolean canEdit(ServerPlayer player) {
        return player != null && (
                player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                        || LuckPermsBridge.hasPermission(player, EDITOR_PERMISSION));
    }
}
