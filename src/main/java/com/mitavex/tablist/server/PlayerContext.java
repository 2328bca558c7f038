/*
 * Carries a player together with their group, prefix, suffix and balances, gathered once for a
 * whole resolution pass.
 */
package com.mitavex.tablist.server;

import net.minecraft.server.level.ServerPlayer;

public record PlayerContext(
        ServerPlayer player,
        String primaryGroup,
        String prefix,
        String suffix,
        double balance,
        double totalBalance,
        double vipBalance
) {
}
