/*
 * Carries a list of asset keys to the server, which answers each key with that asset's data. Keys
 * are capped at MAX_KEYS both when the packet is built and when it is decoded, and are encoded as
 * a count followed by strings. The handler runs on the main thread, looks each key up in the
 * config manager's current sync bundle and sends matches through NetworkHandler.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.MitavexTabListMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabAssetRequestPacket implements CustomPacketPayload {
    /**
     * Upper bound on keys per packet; for example, a 200-key list keeps only its first 128.
     */
    public static final int MAX_KEYS = 128;
    public static final Type<TabAssetRequestPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_asset_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabAssetRequestPacket> STREAM_CODEC = StreamCodec.ofMember(TabAssetRequestPacket::encode, TabAssetRequestPacket::new);

    private final List<String> keys;

    public TabAssetRequestPacket(List<String> keys) {
        // subList keeps the caller's order, and List.copyOf makes an unmodifiable copy, so later
        // edits to the argument don't reach the packet.
        this.keys = List.copyOf(keys.subList(0, Math.min(MAX_KEYS, keys.size())));
    }

    public TabAssetRequestPacket(RegistryFriendlyByteBuf buf) {
        // The count on the wire is clamped, so a decoded packet never holds more than MAX_KEYS
        // strings.
        int count = Math.min(MAX_KEYS, buf.readVarInt());
        List<String> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buf.readUtf(512));
        }
        this.keys = values;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(keys.size());
        for (String key : keys) {
            buf.writeUtf(key, 512);
        }
    }

    @Override
    public Type<TabAssetRequestPacket> type() {
        return TYPE;
    }

    public static void handle(TabAssetRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player gets assets; anything else is dropped.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            List<TabSyncAsset> assets = MitavexTabListMod.getInstance().getConfigManager().getSyncBundle().assets();
            // Each key is matched by a linear scan. The first asset with that key is sent, an
            // unknown key sends nothing, and a key listed twice is sent twice.
            for (String key : packet.keys) {
                for (TabSyncAsset asset : assets) {
                    if (asset.key().equals(key)) {
                        NetworkHandler.sendAssetData(player, asset);
                        break;
                    }
                }
            }
        });
    }
}
