/*
 * Carries an editor save from a client: the whole config as JSON plus any number of asset uploads,
 * encoded as the config string, an upload count, then a path and bytes for each upload. On the
 * server the handler runs on the main thread and checks EditorAccessManager. It then parses and
 * sanitizes the config, writes each asset, saves the config and calls syncAll so every client
 * receives the new state. Any failure is logged and its message is sent back to the saving player.
 */
package com.mitavex.tablist.network;

import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;
import com.mitavex.tablist.server.EditorAccessManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TabEditorSavePacket implements CustomPacketPayload {
    public static final Type<TabEditorSavePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mitavex_tablist", "tab_editor_save"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TabEditorSavePacket> STREAM_CODEC = StreamCodec.ofMember(TabEditorSavePacket::encode, TabEditorSavePacket::new);

    /**
     * 128 * 1024 = 131072 characters for the config JSON.
     */
    private static final int MAX_CONFIG_CHARS = 128 * 1024;
    /**
     * 256 * 1024 = 262144 bytes per uploaded asset, enforced by readByteArray.
     */
    private static final int MAX_ASSET_BYTES = 256 * 1024;

    private final String configJson;
    private final List<TabAssetUpload> uploads;

    public TabEditorSavePacket(String configJson, List<TabAssetUpload> uploads) {
        this.configJson = configJson;
        // List.copyOf makes the upload list unmodifiable, but the byte arrays inside are still
        // shared with the caller.
        this.uploads = List.copyOf(uploads);
    }

    public TabEditorSavePacket(RegistryFriendlyByteBuf buf) {
        this.configJson = buf.readUtf(MAX_CONFIG_CHARS);
        int count = buf.readVarInt();
        // The initial capacity is bounded by the bytes left, since every upload takes at least one
        // byte; a claimed count of 1,000,000 with 50 bytes left allocates room for 50.
        List<TabAssetUpload> values = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int index = 0; index < count; index++) {
            values.add(new TabAssetUpload(buf.readUtf(512), buf.readByteArray(MAX_ASSET_BYTES)));
        }
        this.uploads = values;
    }

    private void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(configJson, MAX_CONFIG_CHARS);
        buf.writeVarInt(uploads.size());
        for (TabAssetUpload upload : uploads) {
            buf.writeUtf(upload.path(), 512);
            buf.writeByteArray(upload.data());
        }
    }

    @Override
    public Type<TabEditorSavePacket> type() {
        return TYPE;
    }

    public static void handle(TabEditorSavePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!EditorAccessManager.canEdit(player)) {
                player.sendSystemMessage(Component.literal("No tienes permiso para editar Mitavex TabList."));
                return;
            }

            TabConfigManager manager = MitavexTabListMod.getInstance().getConfigManager();
            try {
                TabConfig config = TabConfig.sanitize(TabConfigManager.GSON.fromJson(packet.configJson, TabConfig.class));
                // A null from sanitize becomes an IOException, so the shared catch below reports
                // it like any other failure.
                if (config == null) {
                    throw new IOException("Invalid config JSON.");
                }
                // Assets are written before the config. If one fails, the config is not saved and
                // no sync happens, though uploads already written stay saved.
                for (TabAssetUpload upload : packet.uploads) {
                    manager.saveAsset(upload.path(), upload.data());
                }
                manager.save(config);
                // The broadcast happens only after the save succeeds.
                MitavexTabListMod.getInstance().syncAll(player.level().getServer());
                player.sendSystemMessage(Component.literal("Mitavex TabList guardado y sincronizado."));
            } catch (Exception exception) {
                MitavexTabListMod.LOGGER.error("Failed to save Mitavex TabList from admin editor.", exception);
                player.sendSystemMessage(Component.literal("No se pudo guardar Mitavex TabList: " + exception.getMessage()));
            }
        });
    }
}
