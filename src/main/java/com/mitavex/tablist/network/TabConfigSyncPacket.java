/*
 * Sends the full tab list state to a client: the config as JSON, the sync assets with their hashes
 * and bytes, the player visuals, and whether the receiver may edit. The wire order is the config
 * string, an asset count then key, sha256 and bytes per asset, a visual count then uuid and rankId
 * per visual, and last the canEdit boolean; encode and decode must keep that order. On receipt the
 * config is parsed with TabConfigManager.GSON and passed through TabConfig.sanitize. The handler
 * then gives the bundle to ClientPacketBridge.applyBundle on the main thread.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabConfigSyncPacket implements CustomPacketPayload {
    public static final Type<TabConfigSyncPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_config_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabConfigSyncPacket> STREAM_CODEC = StreamCodec.ofMember(TabConfigSyncPacket::encode, TabConfigSyncPacket::new);
    /**
     * 256 * 1024 = 262144 characters, the largest config JSON string written or accepted.
     */
    private static final int MAX_CONFIG_JSON_CHARS = 256 * 1024;

    private final TabSyncBundle bundle;

    public TabConfigSyncPacket(TabSyncBundle bundle) {
        this.bundle = bundle;
    }

    public TabConfigSyncPacket(RegistryFriendlyByteBuf buf) {
        List<TabSyncAsset> assets = new ArrayList<>();

        String configJson = buf.readUtf(MAX_CONFIG_JSON_CHARS);
        int assetCount = buf.readVarInt();
        for (int index = 0; index < assetCount; index++) {
            // Argument order matches encode: the key is up to Short.MAX_VALUE (32767) chars, the
            // hash up to 128, then the bytes up to TabConfigManager.MAX_SYNC_ASSET_BYTES.
            assets.add(new TabSyncAsset(buf.readUtf(Short.MAX_VALUE), buf.readUtf(128), buf.readByteArray(TabConfigManager.MAX_SYNC_ASSET_BYTES)));
        }

        List<TabPlayerVisual> playerVisuals = new ArrayList<>();
        int playerVisualCount = buf.readVarInt();
        for (int index = 0; index < playerVisualCount; index++) {
            playerVisuals.add(new TabPlayerVisual(buf.readUtf(64), buf.readUtf(128)));
        }

        // Java evaluates constructor arguments left to right, so readBoolean runs after both lists
        // are read, which matches canEdit being written last.
        this.bundle = new TabSyncBundle(
                TabConfig.sanitize(TabConfigManager.GSON.fromJson(configJson, TabConfig.class)),
                assets,
                playerVisuals,
                buf.readBoolean()
        );
    }

    public TabSyncBundle bundle() {
        return this.bundle;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(TabConfigManager.GSON.toJson(this.bundle.config()), MAX_CONFIG_JSON_CHARS);

        buf.writeVarInt(this.bundle.assets().size());
        for (TabSyncAsset asset : this.bundle.assets()) {
            buf.writeUtf(asset.key(), Short.MAX_VALUE);
            buf.writeUtf(asset.sha256(), 128);
            buf.writeByteArray(asset.data());
        }

        buf.writeVarInt(this.bundle.playerVisuals().size());
        for (TabPlayerVisual visual : this.bundle.playerVisuals()) {
            buf.writeUtf(visual.uuid(), 64);
            buf.writeUtf(visual.rankId(), 128);
        }
        buf.writeBoolean(this.bundle.canEdit());
    }

    @Override
    public Type<TabConfigSyncPacket> type() {
        return TYPE;
    }

    public static void handle(TabConfigSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketBridge.applyBundle(packet.bundle));
    }
}
