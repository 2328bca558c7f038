/*
 * Holds the client's copy of the last synced config, the edit flag, player-to-rank ids and dynamic
 * values in static fields. Packet handlers replace each of these as a whole. resolveRank prefers
 * the rank id the server assigned to a UUID and falls back to the config's own name-based
 * resolution.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.network.TabPlayerVisual;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class TabClientState {
    /**
     * Defaults apply until the first bundle arrives.
     */
    private static TabConfig config = TabConfig.createDefault();
    /**
     * Keyed by the UUID's string form, which is also how resolveRank looks entries up.
     */
    private static final Map<String, String> PLAYER_RANKS = new HashMap<>();
    private static final Map<String, String> DYNAMIC_VALUES = new HashMap<>();
    private static boolean canEdit;

    private TabClientState() {
    }

    public static TabConfig getConfig() {
        return config;
    }

    public static void setConfig(TabConfig newConfig) {
        config = TabConfig.sanitize(newConfig);
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static void setCanEdit(boolean value) {
        canEdit = value;
    }

    public static void setPlayerVisuals(List<TabPlayerVisual> playerVisuals) {
        // The map is replaced as a whole, so a player missing from the new list loses their
        // server-assigned rank.
        PLAYER_RANKS.clear();
        for (TabPlayerVisual visual : playerVisuals) {
            PLAYER_RANKS.put(visual.uuid(), visual.rankId());
        }
    }

    public static void setDynamicValues(Map<String, String> values) {
        DYNAMIC_VALUES.clear();
        if (values != null) {
            // Keys are lowercased with Locale.ROOT, and dynamicValue lowercases lookups the same
            // way, so "Ping" and "PING" find the same entry. Keys that differ only in case
            // collapse, and the last one iterated wins.
            values.forEach((key, value) -> DYNAMIC_VALUES.put(key.toLowerCase(Locale.ROOT), value));
        }
    }

    public static String dynamicValue(String key) {
        if (key == null) {
            return null;
        }
        return DYNAMIC_VALUES.get(key.toLowerCase(Locale.ROOT));
    }

    public static TabConfig.RankDefinition resolveRank(TabConfig config, UUID uuid, String playerName) {
        if (uuid != null) {
            String rankId = PLAYER_RANKS.get(uuid.toString());
            if (rankId != null && config.ranks != null) {
                for (TabConfig.RankDefinition rank : config.ranks) {
                    // Ids match case-insensitively. If neither the list nor the default rank
                    // matches, control falls through to config.resolveRank.
                    if (rank.id.equalsIgnoreCase(rankId)) {
                        return rank;
                    }
                }
                if (config.defaultRank.id.equalsIgnoreCase(rankId)) {
                    return config.defaultRank;
                }
            }
        }

        // Also reached when the UUID is null or no rank id is stored for it.
        return config.resolveRank(playerName, uuid);
    }
}
