// Stand-in for Mitavex Wallet's service (another mod, not available), written from the calls in
// EconomyBridge: per-player balances held in memory and set by the example host.
package com.mitavex.wallet.data;

import com.mitavex.wallet.currency.CurrencyType;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MitavexWalletService {
    private static final MitavexWalletService INSTANCE = new MitavexWalletService();
    private final WalletManager wallets = new WalletManager();

    public static MitavexWalletService get() {
        return INSTANCE;
    }

    public WalletManager wallets() {
        return this.wallets;
    }

    public static final class WalletManager {
        private final Map<UUID, WalletData> byPlayer = new ConcurrentHashMap<>();

        public WalletData getWallet(UUID playerId, String playerName) {
            return this.byPlayer.computeIfAbsent(playerId, id -> new WalletData());
        }
    }

    public static final class WalletData {
        private final Map<CurrencyType, Double> balances = new EnumMap<>(CurrencyType.class);

        public double getBalance(CurrencyType type) {
            return this.balances.getOrDefault(type, 0.0D);
        }

        public void setBalance(CurrencyType type, double balance) {
            this.balances.put(type, balance);
        }
    }
}
