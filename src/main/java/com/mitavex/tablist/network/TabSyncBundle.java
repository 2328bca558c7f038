/*
 * Everything one config sync carries: config, assets, player visuals and the edit flag.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.config.TabConfig;

import java.util.List;

public record TabSyncBundle(TabConfig config, List<TabSyncAsset> assets, List<TabPlayerVisual> playerVisuals, boolean canEdit) {
}
