// Stand-in for Mitavex Essentials' RankView (another mod, not available): one player's rank.
package com.mitavex.essentials.network;

public record RankView(String displayName, Integer colorArgb, String iconFile, Integer weight) {
}
