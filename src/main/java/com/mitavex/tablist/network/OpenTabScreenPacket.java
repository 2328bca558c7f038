/*
 * Payload carrying one screen id string. encode writes the id, the buffer constructor reads it
 * back, and the handler queues ClientPacketBridge.openScreen with that id on the main game thread.
 */
package com.mitavex.tablist.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class OpenTabScreenPacket implements CustomPacketPayload {
    /**
     * These are the known ids, but the packet itself accepts any string of up to 64 characters.
     */
    public static final String EDITOR = "editor";
    public static final String POSITION = "position";
    public static final String PREVIEW = "preview";
    public static final String POPUP = "popup";
    public static final CustomPacketPayload.Type<OpenTabScreenPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "open_tab_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTabScreenPacket> STREAM_CODEC = StreamCodec.ofMember(
        OpenTabScreenPacket::encode,
        OpenTabScreenPacket::new
    );

    private final String screenId;

    public OpenTabScreenPacket(String screenId) {
        this.screenId = screenId;
    }

    public OpenTabScreenPacket(RegistryFriendlyByteBuf buffer) {
        // 64 is the maximum length accepted on read and must match the limit used in encode. A
        // longer id fails to encode rather than being truncated.
        this.screenId = buffer.readUtf(64);
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(this.screenId, 64);
    }

    public String screenId() {
        return this.screenId;
    }

    @Override
    public CustomPacketPayload.Type<OpenTabScreenPacket> type() {
        return TYPE;
    }

    public static void handle(OpenTabScreenPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketBridge.openScreen(packet.screenId()));
    }
}
