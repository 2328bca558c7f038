/*
 * Carries one asset upload, a path and its bytes, from a client to the server, where the config
 * manager writes it. Decoding caps the path at 512 chars and the bytes at MAX_DATA_BYTES, and
 * encoding writes them in the same order. The handler runs on the main thread and checks
 * EditorAccessManager before saving. It reports a denial or a save failure to the player by chat
 * message and does not call syncAll.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.server.EditorAccessManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabAssetUploadPacket implements CustomPacketPayload {
    public static final Type<TabAssetUploadPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_asset_upload"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabAssetUploadPacket> STREAM_CODEC = StreamCodec.ofMember(TabAssetUploadPacket::encode, TabAssetUploadPacket::new);

    /**
     * 256 * 1024 = 262144 bytes; readByteArray rejects a longer array while decoding.
     */
    private static final int MAX_DATA_BYTES = 256 * 1024;

    private final TabAssetUpload upload;

    public TabAssetUploadPacket(TabAssetUpload upload) {
        this.upload = upload;
    }

    public TabAssetUploadPacket(RegistryFriendlyByteBuf buf) {
        this.upload = new TabAssetUpload(
                buf.readUtf(512),
                buf.readByteArray(MAX_DATA_BYTES)
        );
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(upload.path(), 512);
        buf.writeByteArray(upload.data());
    }

    @Override
    public Type<TabAssetUploadPacket> type() {
        return TYPE;
    }

    public static void handle(TabAssetUploadPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Permission is checked on the server for each packet, so a client without edit rights
            // gets a message and nothing is saved.
            if (!EditorAccessManager.canEdit(player)) {
                player.sendSystemMessage(Component.literal("No tienes permiso para subir assets de Mitavex TabList."));
                return;
            }

            try {
                MitavexTabListMod.getInstance().getConfigManager().saveAsset(packet.upload.path(), packet.upload.data());
            } catch (Exception exception) {
                MitavexTabListMod.LOGGER.error("Failed to upload Mitavex TabList asset {}.", packet.upload.path(), exception);
                player.sendSystemMessage(Component.literal("No se pudo subir asset " + packet.upload.path() + ": " + exception.getMessage()));
            }
        });
    }
}
