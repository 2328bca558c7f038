/*
 * Payload with no fields that tells a client to open the tab list editor. Its handler queues
 * ClientPacketBridge.openEditor onto the main game thread.
 */
package com.mitavex.tablist.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class OpenTabEditorPacket implements CustomPacketPayload {
    public static final OpenTabEditorPacket INSTANCE = new OpenTabEditorPacket();
    public static final CustomPacketPayload.Type<OpenTabEditorPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "open_tab_editor"));
    /**
     * A unit codec writes no bytes and decodes to INSTANCE, so every received packet is the same
     * shared object.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTabEditorPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<OpenTabEditorPacket> type() {
        return TYPE;
    }

    public static void handle(OpenTabEditorPacket packet, IPayloadContext context) {
        context.enqueueWork(ClientPacketBridge::openEditor);
    }
}
