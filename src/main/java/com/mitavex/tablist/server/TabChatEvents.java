/*
 * Rewrites a server player's display name as the rank prefix followed by the name whenever the
 * name-format event fires. It does nothing for non-server players, before the mod instance exists,
 * when chat formatting is disabled in the config, or when one specific other mod is loaded.
 */
package com.mitavex.tablist.server;

import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.config.TabConfig;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class TabChatEvents {
    private TabChatEvents() {
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MitavexTabListMod mod = MitavexTabListMod.getInstance();
        if (mod == null) {
            return;
        }

        TabConfig config = mod.getConfigManager().getConfig();
        if (!config.isChatFormattingEnabled() || ModList.get().isLoaded("nicktaleessentials")) {
            return;
        }

        TabConfig.RankDefinition rank = ServerRankResolver.resolve(config, player);
        // Builds from the event's username rather than its current display name, so the result is
        // the rank prefix plus that username.
        event.setDisplayname(RankDisplayFormatter.nameWithPrefix(rank, event.getUsername().getString()));
    }
}
