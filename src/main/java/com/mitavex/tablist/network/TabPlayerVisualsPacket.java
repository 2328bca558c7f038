/*
 * Sends a client the list of player visuals, each a UUID string with a rank id, applied through
 * ClientPacketBridge.applyPlayerVisuals on the main thread. It is encoded as a count followed by
 * uuid and rankId strings, capped at 64 and 128 chars.
 */
package com.mitavex.tablist.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabPlayerVisualsPacket implements CustomPacketPayload {
    public static final Type<TabPlayerVisualsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_player_visuals"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabPlayerVisualsPacket> STREAM_CODEC = StreamCodec.ofMember(TabPlayerVisualsPacket::encode, TabPlayerVisualsPacket::new);

    private final List<TabPlayerVisual> visuals;

    public TabPlayerVisualsPacket(List<TabPlayerVisual> visuals) {
        // List.copyOf gives an unmodifiable copy that is independent of the caller's list.
        this.visuals = List.copyOf(visuals);
    }

    public TabPlayerVisualsPacket(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The capacity is bounded by the remaining bytes because each entry needs at least one
        // byte, so a large claimed count cannot force a huge allocation up front.
        List<TabPlayerVisual> values = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int index = 0; index < count; index++) {
            values.add(new TabPlayerVisual(buf.readUtf(64), buf.readUtf(128)));
        }
        this.visuals = values;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.visuals.size());
        for (TabPlayerVisual visual : this.visuals) {
            buf.writeUtf(visual.uuid(), 64);
            buf.writeUtf(visual.rankId(), 128);
        }
    }

    @Override
    public Type<TabPlayerVisualsPacket> type() {
        return TYPE;
    }

    public static void handle(TabPlayerVisualsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketBridge.applyPlayerVisuals(packet.visuals));
    }
}
