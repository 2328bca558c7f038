// Stand-in for Mitavex Essentials' ClientRankState (another mod, not available), written from the
// calls in EssentialsRankBridge: the ranks the example host sets, by player.
package com.mitavex.essentials.client;

import com.mitavex.essentials.network.RankView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientRankState {
    private static final Map<UUID, RankView> RANKS = new ConcurrentHashMap<>();

    private ClientRankState() {
    }

    public static RankView rankOf(UUID playerId) {
        return RANKS.get(playerId);
    }

    public static void set(UUID playerId, RankView rank) {
        RANKS.put(playerId, rank);
    }
}
