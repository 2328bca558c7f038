package com.mitavex.tablist.server;

import java.util.Objects;
import java.util.function.Function;

import net.luckperms.api.LuckPermsProvider;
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
        return query(player, user -> Objects.toString(user.getPrimaryGroup(), ""), "");
    }

    public static String prefix(ServerPlayer player) {
        return query(player, user -> Objects.toString(user.getCachedData().getMetaData().getPrefix(), ""), "");
    }

    public static String suffix(ServerPlayer player) {
        return query(player, user -> Objects.toString(user.getCachedData().getMetaData().getSuffix(), ""), "");
    }

    public static boolean hasPermission(ServerPlayer player, String node) {
        return query(player, user -> user.getCachedData().getPermissionData().checkPermission(node).asBoolean(), false);
    }

    /**
     * Looks through every group the user inherits, not only the primary one. Names are compared
     * ignoring case.
     */
    public static boolean hasGroup(ServerPlayer player, String group) {
        return query(player, user -> user.getInheritedGroups(user.getQueryOptions()).stream()
                .anyMatch(inherited -> inherited.getName().equalsIgnoreCase(group)), false);
    }

    /**
     * Runs the query on the player's LuckPerms user, or gives the fallback when there is none or
     * anything throws.
     */
    private static <T> T query(ServerPlayer player, Function<User, T> query, T fallback) {
        try {
            User user = user(player);
            return user == null ? fallback : query.apply(user);
        } catch (Exception | LinkageError ignored) {
            return fallback;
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
