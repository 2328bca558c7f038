package com.mitavex.tablist.server;

import java.util.Objects;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Optional, soft integration with LuckPerms. When LuckPerms is not loaded, its API is not ready
 * yet or the user is unknown, texts are "" and checks are false; nothing here throws.
 */
public final class LuckPermsBridge {
    public static final String LUCKPERMS_MOD_ID = "luckperms";

    private LuckPermsBridge() {
    }

    public static String primaryGroup(ServerPlayer player) {
        try {
            User user = user(player);
            return user == null ? "" : Objects.toString(user.getPrimaryGroup(), "");
        } catch (Exception | LinkageError ignored) {
            return "";
        }
    }

    public static String prefix(ServerPlayer player) {
        try {
            User user = user(player);
            return user == null ? "" : Objects.toString(user.getCachedData().getMetaData().getPrefix(), "");
        } catch (Exception | LinkageError ignored) {
            return "";
        }
    }

    public static String suffix(ServerPlayer player) {
        try {
            User user = user(player);
            return user == null ? "" : Objects.toString(user.getCachedData().getMetaData().getSuffix(), "");
        } catch (Exception | LinkageError ignored) {
            return "";
        }
    }

    public static boolean hasPermission(ServerPlayer player, String node) {
        try {
            User user = user(player);
            return user != null && user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Looks through every group the user inherits, not only the primary one. Names are compared
     * ignoring case.
     */
    public static boolean hasGroup(ServerPlayer player, String group) {
        try {
            User user = user(player);
            if (user == null) {
                return false;
            }
            for (Group inherited : user.getInheritedGroups(user.getQueryOptions())) {
                if (inherited.getName().equalsIgnoreCase(group)) {
                    return true;
                }
            }
            return false;
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    /**
     * LuckPermsProvider.get throws until LuckPerms has registered its API; the callers catch that.
     */
    private static User user(ServerPlayer player) {
        if (player == null || !ModList.get().isLoaded(LUCKPERMS_MOD_ID)) {
            return null;
        }
        return LuckPermsProvider.get().getUserManager().getUser(player.getUUID());
    }
}
