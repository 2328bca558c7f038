// Stand-in for Mitavex Wallet's CurrencyType (another mod, not available): the two currencies.
package com.mitavex.wallet.currency;

public enum CurrencyType {
    NORMAL,
    VIP
}
