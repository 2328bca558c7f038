/*
 * Replaces %name% placeholders with viewer-specific text. resolve maps each lowercased key,
 * including many aliases, to a value read from the player, the server, the resolved rank, or a
 * PlayerContext built from the permission and economy bridges. apply substitutes every placeholder
 * inside a string. personalize runs apply over the popup text fields of a deep copy of a config.
 * snapshot precomputes a fixed set of canonical keys into a map. Unknown keys are left in the text
 * as written.
 */
package com.mitavex.tablist.server;

import com.google.gson.Gson;
import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

public final class ServerPlaceholderResolver {
    /**
     * Matches at least one non-percent character between two percent signs, so "%%" is not a
     * placeholder. Group 1 excludes the percent signs.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%]+)%");
    /**
     * Groups thousands with the default locale's symbols and keeps up to two decimals, dropping
     * trailing zeros: 1234.5 prints as "1,234.5" and 7.0 as "7".
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.##");

    private ServerPlaceholderResolver() {
    }

    public static TabConfig personalize(TabConfig source, ServerPlayer viewer, MinecraftServer server, TabConfig.RankDefinition selfRank) {
        Gson gson = TabConfigManager.GSON;
        // Round-tripping through JSON yields a deep copy, so writing personalized text into the
        // popups leaves the source config unmodified. sanitize then runs on the copy.
        TabConfig config = TabConfig.sanitize(gson.fromJson(gson.toJson(source), TabConfig.class));
        PlayerContext context = context(viewer);
        // The single popup and the popups list are each optional, and each one present is
        // personalized on its own.
        if (config.popup != null) {
            personalizePopup(config.popup, context, selfRank, server);
        }
        if (config.popups != null) {
            for (TabConfig.EventPopupConfig popup : config.popups) {
                personalizePopup(popup, context, selfRank, server);
            }
        }
        return config;
    }

    /**
     * Values come from the canonical key names, inserted in a fixed order into a LinkedHashMap, so
     * the map does not depend on any text template in the config.
     */
    public static Map<String, String> snapshot(ServerPlayer viewer, MinecraftServer server, TabConfig.RankDefinition selfRank, int maxPlayersFallback) {
        PlayerContext context = context(viewer);
        Map<String, String> values = new LinkedHashMap<>();

        put(values, "player_name", resolve("player_name", context, selfRank, server));
        put(values, "player_displayname", resolve("player_displayname", context, selfRank, server));
        put(values, "player_uuid", resolve("player_uuid", context, selfRank, server));
        put(values, "player_health", resolve("player_health", context, selfRank, server));
        put(values, "player_max_health", resolve("player_max_health", context, selfRank, server));
        put(values, "player_food", resolve("player_food", context, selfRank, server));
        put(values, "player_level", resolve("player_level", context, selfRank, server));
        put(values, "player_ping", resolve("player_ping", context, selfRank, server));
        put(values, "deaths", resolve("deaths", context, selfRank, server));
        put(values, "playtime", resolve("playtime", context, selfRank, server));
        put(values, "x", resolve("x", context, selfRank, server));
        put(values, "y", resolve("y", context, selfRank, server));
        put(values, "z", resolve("z", context, selfRank, server));
        put(values, "world_name", resolve("world_name", context, selfRank, server));
        put(values, "dimension", resolve("dimension", context, selfRank, server));
        put(values, "biome", resolve("biome", context, selfRank, server));
        put(values, "player_gamemode", resolve("player_gamemode", context, selfRank, server));
        put(values, "online", resolve("online", context, selfRank, server));
        // Unlike the resolve case, this takes the larger of the server limit and the caller's
        // fallback: a limit of 20 with a fallback of 80 yields "80".
        put(values, "max_players", Integer.toString(Math.max(server.getMaxPlayers(), maxPlayersFallback)));

        put(values, "player_rank", resolve("player_rank", context, selfRank, server));
        put(values, "player_rank_id", resolve("player_rank_id", context, selfRank, server));
        put(values, "player_rank_badge", resolve("player_rank_badge", context, selfRank, server));
        put(values, "luckperms_primary_group_name", resolve("luckperms_primary_group_name", context, selfRank, server));
        put(values, "luckperms_prefix", resolve("luckperms_prefix", context, selfRank, server));
        put(values, "luckperms_suffix", resolve("luckperms_suffix", context, selfRank, server));

        put(values, "wallet_normal", resolve("wallet_normal", context, selfRank, server));
        put(values, "wallet_normal_formatted", resolve("wallet_normal_formatted", context, selfRank, server));
        put(values, "vip_coins", resolve("vip_coins", context, selfRank, server));
        put(values, "vip_coins_formatted", resolve("vip_coins_formatted", context, selfRank, server));
        put(values, "wallet_total", resolve("wallet_total", context, selfRank, server));
        put(values, "wallet_total_formatted", resolve("wallet_total_formatted", context, selfRank, server));

        // server_name is read directly as the MOTD, the same value the resolve case gives.
        put(values, "server_name", server.getMotd());
        return values;
    }

    public static String apply(String raw, PlayerContext context, TabConfig.RankDefinition selfRank, MinecraftServer server) {
        if (raw == null || raw.isBlank()) {
            // Null becomes an empty string; a blank string is returned unchanged without scanning.
            return raw == null ? "" : raw;
        }

        Matcher matcher = PLACEHOLDER.matcher(raw);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String replacement = resolve(matcher.group(1), context, selfRank, server);
            // quoteReplacement escapes $ and backslashes, so values such as "$1,000" from the
            // formatted balances are inserted literally instead of being read as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match, or the whole string when nothing matched.
        matcher.appendTail(out);
        return out.toString();
    }

    private static void personalizePopup(TabConfig.EventPopupConfig popup, PlayerContext context, TabConfig.RankDefinition selfRank, MinecraftServer server) {
        popup.title = apply(popup.title, context, selfRank, server);
        popup.subtitle = apply(popup.subtitle, context, selfRank, server);
        popup.closeLabel = apply(popup.closeLabel, context, selfRank, server);
        popup.ctaLabel = apply(popup.ctaLabel, context, selfRank, server);
    }

    private static String resolve(String placeholder, PlayerContext context, TabConfig.RankDefinition selfRank, MinecraftServer server) {
        // Matching is case-insensitive because the key is lowercased, but the default branch still
        // echoes the placeholder in its original casing.
        String key = placeholder.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "player_name" -> context.player().getGameProfile().name();
            case "player_displayname", "displayname" -> context.player().getDisplayName().getString();
            case "player_uuid" -> context.player().getStringUUID();
            case "player_health", "health" -> formatNumber(context.player().getHealth());
            case "player_max_health", "max_health" -> formatNumber(context.player().getMaxHealth());
            case "player_food", "food", "food_level" -> Integer.toString(context.player().getFoodData().getFoodLevel());
            case "player_level", "level", "xp_level" -> Integer.toString(context.player().experienceLevel);
            case "player_ping", "ping" -> Integer.toString(resolvePing(context.player()));
            case "deaths", "player_deaths", "death_count" -> Integer.toString(resolveDeaths(context.player()));
            case "playtime", "player_playtime", "play_time" -> formatPlaytime(resolvePlayTimeTicks(context.player()));
            case "player_x", "x" -> Integer.toString(context.player().blockPosition().getX());
            case "player_y", "y" -> Integer.toString(context.player().blockPosition().getY());
            case "player_z", "z" -> Integer.toString(context.player().blockPosition().getZ());
            case "player_world", "world_name", "world" -> resolveWorldName(context.player());
            case "player_dimension", "dimension" -> context.player().level().dimension().identifier().toString();
            case "player_biome", "biome" -> resolveBiome(context.player());
            case "player_gamemode", "gamemode" -> context.player().gameMode.getGameModeForPlayer().getName();
            case "server_name", "server_motd", "motd" -> server.getMotd();
            case "online", "server_online", "server_players_online", "player_count" -> Integer.toString(server.getPlayerList().getPlayers().size());
            case "max_players", "server_max_players", "slots" -> Integer.toString(server.getMaxPlayers());
            // Rank placeholders return the fields of selfRank exactly as configured.
            case "player_rank", "rank_label" -> selfRank.label;
            case "player_rank_id", "rank_id" -> selfRank.id;
            case "player_rank_color" -> selfRank.color;
            case "player_rank_badge", "rank_badge" -> selfRank.iconGlyph;
            case "luckperms_primary_group", "luckperms_primary_group_name", "vault_group" ->
                    emptyIfBlank(context.primaryGroup(), selfRank.id);
            case "luckperms_prefix", "vault_prefix" -> emptyIfBlank(context.prefix(), selfRank.label);
            case "luckperms_suffix", "vault_suffix" -> context.suffix();
            // The vault, coins, money and wallet_normal aliases all read the same normal-wallet
            // balance. The _formatted variants only add a leading dollar sign.
            case "vault_eco_balance", "coins", "money", "balance" -> MONEY_FORMAT.format(context.balance());
            case "vault_eco_balance_formatted", "coins_formatted", "money_formatted", "balance_formatted" -> "$" + MONEY_FORMAT.format(context.balance());
            case "wallet_normal", "wallet_normal_balance", "normal_balance", "coins_normal" -> MONEY_FORMAT.format(context.balance());
            case "wallet_normal_formatted", "wallet_normal_balance_formatted", "normal_balance_formatted", "coins_normal_formatted" -> "$" + MONEY_FORMAT.format(context.balance());
            case "vault_eco_vip_balance", "vip_coins", "premium_balance" -> MONEY_FORMAT.format(context.vipBalance());
            case "vault_eco_vip_balance_formatted", "vip_coins_formatted", "premium_balance_formatted" -> "$" + MONEY_FORMAT.format(context.vipBalance());
            case "wallet_total", "wallet_total_balance", "total_balance", "all_money", "all_coins" -> MONEY_FORMAT.format(context.totalBalance());
            case "wallet_total_formatted", "wallet_total_balance_formatted", "total_balance_formatted", "all_money_formatted", "all_coins_formatted" -> "$" + MONEY_FORMAT.format(context.totalBalance());
            // Unknown keys are re-emitted with their percent signs, so unsupported placeholders
            // stay visible in the output.
            default -> "%" + placeholder + "%";
        };
    }

    /**
     * Each call queries LuckPerms for group, prefix and suffix, and the wallet service for
     * balances. totalBalance repeats both wallet lookups inside EconomyBridge.
     */
    private static PlayerContext context(ServerPlayer viewer) {
        return new PlayerContext(
                viewer,
                LuckPermsBridge.primaryGroup(viewer),
                LuckPermsBridge.prefix(viewer),
                LuckPermsBridge.suffix(viewer),
                EconomyBridge.balance(viewer),
                EconomyBridge.totalBalance(viewer),
                EconomyBridge.vipBalance(viewer)
        );
    }

    private static void put(Map<String, String> values, String key, String value) {
        // Keys are lowercased and null values stored as empty strings, so the map never holds a
        // null value.
        values.put(key.toLowerCase(Locale.ROOT), value == null ? "" : value);
    }

    private static String formatNumber(float value) {
        // Values within 0.05 of a whole number print as integers, others with one decimal in US
        // format: 20.0 gives "20", 19.97 gives "20", 7.5 gives "7.5".
        if (Math.abs(value - Math.round(value)) < 0.05F) {
            return Integer.toString(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private static String resolveWorldName(ServerPlayer player) {
        // Uses only the path of the dimension id, so minecraft:the_nether becomes "the_nether",
        // whereas the dimension placeholder returns the full id.
        return player.level().dimension().identifier().getPath();
    }

    private static String resolveBiome(ServerPlayer player) {
        return player.level()
                .getBiome(player.blockPosition())
                .unwrapKey()
                .map(key -> key.identifier().getPath())
                .orElse("unknown");
    }

    private static String emptyIfBlank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    // Tries the player's own latency accessor first, then falls back to the connection's.
    private static int resolvePing(ServerPlayer player) {
        try {
            Method latencyMethod = player.getClass().getMethod("latency");
            Object value = latencyMethod.invoke(player);
            if (value instanceof Number number) {
                return Math.max(0, number.intValue());
            }
        } catch (ReflectiveOperationException ignored) {
        }

        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones. Negative values are clamped to 0 in every branch.
        try {
            Field latencyField = player.getClass().getDeclaredField("latency");
            latencyField.setAccessible(true);
            Object value = latencyField.get(player);
            if (value instanceof Number number) {
                return Math.max(0, number.intValue());
            }
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Field connectionField = player.getClass().getDeclaredField("connection");
            connectionField.setAccessible(true);
            Object connection = connectionField.get(player);
            // A player without a connection reports 0 at once, and no connection lookups are
            // tried.
            if (connection == null) {
                return 0;
            }

            try {
                Method latencyMethod = connection.getClass().getMethod("latency");
                Object value = latencyMethod.invoke(connection);
                if (value instanceof Number number) {
                    return Math.max(0, number.intValue());
                }
            } catch (ReflectiveOperationException ignored) {
            }

            // Last resort: the connection's own declared latency field. A non-number value yields
            // 0.
            try {
                Field latencyField = connection.getClass().getDeclaredField("latency");
                latencyField.setAccessible(true);
                Object value = latencyField.get(connection);
                return value instanceof Number number ? Math.max(0, number.intValue()) : 0;
            } catch (ReflectiveOperationException ignored) {
            }
        } catch (ReflectiveOperationException ignored) {
        }

        // Reached only when every accessor and field lookup failed or produced a non-number.
        return 0;
    }

    private static int resolveDeaths(ServerPlayer player) {
        try {
            // A failure of any kind while reading the stat reports 0 deaths instead of breaking
            // resolution.
            return player.getStats().getValue(Stats.CUSTOM, Stats.DEATHS);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int resolvePlayTimeTicks(ServerPlayer player) {
        try {
            return player.getStats().getValue(Stats.CUSTOM, Stats.PLAY_TIME);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static String formatPlaytime(int ticks) {
        // Assumes 20 ticks per second and truncates to whole minutes: 1,800,000 ticks is 1500
        // minutes, giving "1d 1h 0m". The max clamps negative tick counts to zero.
        long totalMinutes = Math.max(0L, ticks / 20L / 60L);
        long days = totalMinutes / (60L * 24L);
        long hours = (totalMinutes % (60L * 24L)) / 60L;
        long minutes = totalMinutes % 60L;
        return days + "d " + hours + "h " + minutes + "m";
    }
}
