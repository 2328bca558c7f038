/*
 * Carries a map of string keys to string values from server to client, applied through
 * ClientPacketBridge.applyDynamicSnapshot on the main thread. It is encoded as an entry count
 * followed by key and value pairs, and a LinkedHashMap keeps the entry order the same on both
 * sides.
 */
package com.mitavex.tablist.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabDynamicSnapshotPacket implements CustomPacketPayload {
    public static final Type<TabDynamicSnapshotPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_dynamic_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabDynamicSnapshotPacket> STREAM_CODEC = StreamCodec.ofMember(TabDynamicSnapshotPacket::encode, TabDynamicSnapshotPacket::new);

    private final Map<String, String> values;

    public TabDynamicSnapshotPacket(Map<String, String> values) {
        // Copying into a new LinkedHashMap keeps the caller's iteration order and detaches the
        // packet from later changes to the argument.
        this.values = new LinkedHashMap<>(values);
    }

    public TabDynamicSnapshotPacket(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<String, String> parsed = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // Keys are limited to 128 chars and values to Short.MAX_VALUE (32767); a repeated key
            // keeps only its last value.
            parsed.put(buf.readUtf(128), buf.readUtf(Short.MAX_VALUE));
        }
        this.values = parsed;
    }

    /**
     * Returns the internal map, not a copy.
     */
    public Map<String, String> values() {
        return this.values;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.values.size());
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            buf.writeUtf(entry.getKey(), 128);
            buf.writeUtf(entry.getValue(), Short.MAX_VALUE);
        }
    }

    @Override
    public Type<TabDynamicSnapshotPacket> type() {
        return TYPE;
    }

    public static void handle(TabDynamicSnapshotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketBridge.applyDynamicSnapshot(packet.values()));
    }
}
