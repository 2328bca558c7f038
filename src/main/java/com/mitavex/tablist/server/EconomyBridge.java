/*
 * Reads a player's wallet balances from an external wallet service through reflection, so there is
 * no compile-time dependency on it. Each public method funnels into walletBalance with the name of
 * a currency enum constant. totalBalance adds the NORMAL and VIP results. Any failed lookup,
 * missing service or missing wallet yields 0.
 */
package com.mitavex.tablist.server;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class EconomyBridge {
    private EconomyBridge() {
    }

    public static double balance(ServerPlayer player) {
        return walletBalance(player, "NORMAL");
    }

    public static double totalBalance(ServerPlayer player) {
        // The two balances are fetched by separate reflective lookups. Each returns 0 on its own
        // failure, so one working currency still contributes to the sum.
        return balance(player) + vipBalance(player);
    }

    public static double vipBalance(ServerPlayer player) {
        return walletBalance(player, "VIP");
    }

    private static double walletBalance(ServerPlayer player, String currencyName) {
        try {
            Class<?> serviceClass = Class.forName("com.mitavex.wallet.data.MitavexWalletService");
            Object service = serviceClass.getMethod("get").invoke(null);
            if (service == null) {
                return 0.0D;
            }

            Object walletManager = service.getClass().getMethod("wallets").invoke(service);
            Class<?> currencyTypeClass = Class.forName("com.mitavex.wallet.currency.CurrencyType");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Object currencyType = Enum.valueOf((Class<? extends Enum>) currencyTypeClass.asSubclass(Enum.class), currencyName);

            Method getWallet = walletManager.getClass().getMethod("getWallet", UUID.class, String.class);
            // getWallet is resolved on the manager's runtime class with a (UUID, String) signature
            // and receives both the UUID and the profile name.
            Object walletData = getWallet.invoke(walletManager, player.getUUID(), player.getGameProfile().name());
            if (walletData == null) {
                return 0.0D;
            }

            Method getBalance = walletData.getClass().getMethod("getBalance", currencyTypeClass);
            Object balance = getBalance.invoke(walletData, currencyType);
            // A null or non-numeric balance object counts as 0 rather than failing.
            return balance instanceof Number number ? number.doubleValue() : 0.0D;
        } catch (Exception ignored) {
            return 0.0D;
        }
    }
}
