/*
 * Payload that carries one synced asset (key, hash and raw bytes) from server to client. Its
 * handler queues ClientPacketBridge.applyAssetData on the main thread.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.config.TabConfigManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabAssetDataPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TabAssetDataPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_asset_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabAssetDataPacket> STREAM_CODEC = StreamCodec.ofMember(
        TabAssetDataPacket::encode,
        TabAssetDataPacket::new
    );

    private final TabSyncAsset asset;

    public TabAssetDataPacket(TabSyncAsset asset) {
        this.asset = asset;
    }

    public TabAssetDataPacket(RegistryFriendlyByteBuf buffer) {
        // Fields are read in the order encode writes them: the key up to 512 characters, the hash
        // up to 128 (a hex SHA-256 is 64), then bytes capped at MAX_SYNC_ASSET_BYTES. That is the
        // same cap the config manager applies, so any asset it bundles fits.
        this.asset = new TabSyncAsset(
            buffer.readUtf(512),
            buffer.readUtf(128),
            buffer.readByteArray(TabConfigManager.MAX_SYNC_ASSET_BYTES)
        );
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.asset.key(), 512);
        buffer.writeUtf(this.asset.sha256(), 128);
        // The write side sets no length cap; the receiving reader enforces MAX_SYNC_ASSET_BYTES.
        buffer.writeByteArray(this.asset.data());
    }

    @Override
    public CustomPacketPayload.Type<TabAssetDataPacket> type() {
        return TYPE;
    }

    public static void handle(TabAssetDataPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketBridge.applyAssetData(packet.asset));
    }
}
