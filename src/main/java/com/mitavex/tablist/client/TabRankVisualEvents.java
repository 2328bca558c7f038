/*
 * Replaces the name tag above each player with that player's name carrying the prefix of their
 * rank. The rank is resolved from the client's synced config by UUID and profile name.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.server.RankDisplayFormatter;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

public final class TabRankVisualEvents {
    private TabRankVisualEvents() {
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent.CanRender event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        TabConfig config = TabClientState.getConfig();
        String playerName = player.getGameProfile().name();
        TabConfig.RankDefinition rank = TabClientState.resolveRank(config, player.getUUID(), playerName);
        Component nameTag = RankDisplayFormatter.nameWithPrefix(rank, playerName);
        // A null result leaves the default name tag as it is; non-player entities were already
        // skipped above.
        if (nameTag != null) {
            event.setContent(nameTag);
        }
    }
}
