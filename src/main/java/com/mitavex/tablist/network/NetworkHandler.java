/*
 * Registers the mod's nine custom payloads with NeoForge and provides one-line senders for them.
 * Server-side helpers send to a single ServerPlayer through PacketDistributor. requestAssets,
 * sendEditorSave and sendAssetUpload go from client to server through ClientPacketDistributor.
 * Each registration pairs a payload type with its stream codec and a handler that forwards to the
 * packet's static handle method.
 */
package com.mitavex.tablist.network;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler {
    /**
     * Version string passed to the registrar and applied to every payload registered in register.
     */
    private static final String PROTOCOL_VERSION = "3";

    private NetworkHandler() {
    }

    /**
     * Must run from the RegisterPayloadHandlersEvent listener, because a payload not registered
     * here cannot be sent or received. playToClient payloads are handled on the client, and the
     * three playToServer ones (asset request, asset upload, editor save) are handled on the
     * server.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(TabConfigSyncPacket.TYPE, TabConfigSyncPacket.STREAM_CODEC, (packet, context) -> TabConfigSyncPacket.handle(packet, context));
        registrar.playToClient(TabDynamicSnapshotPacket.TYPE, TabDynamicSnapshotPacket.STREAM_CODEC, (packet, context) -> TabDynamicSnapshotPacket.handle(packet, context));
        registrar.playToClient(TabPlayerVisualsPacket.TYPE, TabPlayerVisualsPacket.STREAM_CODEC, (packet, context) -> TabPlayerVisualsPacket.handle(packet, context));
        registrar.playToClient(TabAssetDataPacket.TYPE, TabAssetDataPacket.STREAM_CODEC, (packet, context) -> TabAssetDataPacket.handle(packet, context));
        registrar.playToServer(TabAssetRequestPacket.TYPE, TabAssetRequestPacket.STREAM_CODEC, (packet, context) -> TabAssetRequestPacket.handle(packet, context));
        registrar.playToClient(OpenTabEditorPacket.TYPE, OpenTabEditorPacket.STREAM_CODEC, (packet, context) -> OpenTabEditorPacket.handle(packet, context));
        registrar.playToClient(OpenTabScreenPacket.TYPE, OpenTabScreenPacket.STREAM_CODEC, (packet, context) -> OpenTabScreenPacket.handle(packet, context));
        registrar.playToServer(TabAssetUploadPacket.TYPE, TabAssetUploadPacket.STREAM_CODEC, (packet, context) -> TabAssetUploadPacket.handle(packet, context));
        registrar.playToServer(TabEditorSavePacket.TYPE, TabEditorSavePacket.STREAM_CODEC, (packet, context) -> TabEditorSavePacket.handle(packet, context));
    }

    public static void sendConfig(ServerPlayer player, TabSyncBundle bundle) {
        PacketDistributor.sendToPlayer(player, new TabConfigSyncPacket(bundle));
    }

    public static void sendDynamicSnapshot(ServerPlayer player, Map<String, String> values) {
        PacketDistributor.sendToPlayer(player, new TabDynamicSnapshotPacket(values));
    }

    public static void sendPlayerVisuals(ServerPlayer player, List<TabPlayerVisual> visuals) {
        PacketDistributor.sendToPlayer(player, new TabPlayerVisualsPacket(visuals));
    }

    public static void sendAssetData(ServerPlayer player, TabSyncAsset asset) {
        PacketDistributor.sendToPlayer(player, new TabAssetDataPacket(asset));
    }

    /**
     * Client-to-server, like sendEditorSave and sendAssetUpload below. These three call
     * ClientPacketDistributor and belong on the client side.
     */
    public static void requestAssets(List<String> keys) {
        ClientPacketDistributor.sendToServer(new TabAssetRequestPacket(keys));
    }

    public static void sendOpenEditor(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, OpenTabEditorPacket.INSTANCE);
    }

    /**
     * The three screen senders differ only in the id constant placed in OpenTabScreenPacket. The
     * client bridge passes that id on to openClientScreen.
     */
    public static void sendOpenPreview(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenTabScreenPacket(OpenTabScreenPacket.PREVIEW));
    }

    public static void sendOpenPosition(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenTabScreenPacket(OpenTabScreenPacket.POSITION));
    }

    public static void sendOpenPopup(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenTabScreenPacket(OpenTabScreenPacket.POPUP));
    }

    public static void sendEditorSave(String configJson, List<TabAssetUpload> uploads) {
        ClientPacketDistributor.sendToServer(new TabEditorSavePacket(configJson, uploads));
    }

    public static void sendAssetUpload(TabAssetUpload upload) {
        ClientPacketDistributor.sendToServer(new TabAssetUploadPacket(upload));
    }
}
