/*
 * Checks that TabConfig.sanitize clamps and fills a config and migrates old defaults, that packet
 * codecs round-trip within their size limits, and how ServerPlaceholderResolver formats values.
 * buffer creates a fresh growable buffer for each codec call so that encodes and decodes stay
 * separate. The placeholder test sets player data through the host and compares one resolved line
 * in full.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.network.OpenTabScreenPacket;
import com.mitavex.tablist.network.TabAssetRequestPacket;
import com.mitavex.tablist.network.TabConfigSyncPacket;
import com.mitavex.tablist.network.TabPlayerVisual;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.network.TabSyncBundle;
import com.mitavex.tablist.server.PlayerContext;
import com.mitavex.tablist.server.ServerPlaceholderResolver;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RulesTest extends HostTest {
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer());
    }

    @Test
    void sanitizeClampsValuesAndFillsGaps() {
        TabConfig config = new TabConfig();
        config.layout = new TabConfig.LayoutConfig();
        config.layout.centerWidth = 100;
        config.layout.maxVisiblePlayers = 500;
        config.layout.tabOffsetX = -1200;
        config.layout.rightPanelStyle = " PREMIUM ";
        config.tabEffects = new TabConfig.VisualEffectConfig();
        config.tabEffects.preset = "sparkles";
        config.tabEffects.speed = 9.0F;
        config.headerTitle = "   ";
        TabConfig.sanitize(config);

        assertEquals(170, config.layout.centerWidth);
        assertEquals(84, config.layout.rightPanelWidth);
        assertEquals(64, config.layout.maxVisiblePlayers);
        assertEquals(-900, config.layout.tabOffsetX);
        assertEquals("premium", config.layout.rightPanelStyle);
        assertTrue(config.layout.isRightPanelAutoHide());
        assertEquals(10, config.layout.rightPanelAutoHideSeconds);
        assertEquals("none", config.tabEffects.preset);
        assertEquals(4.0F, config.tabEffects.speed);
        assertEquals(0.18F, config.tabEffects.strength);
        assertEquals(TabConfig.DEFAULT_HEADER_TITLE, config.headerTitle);
        assertEquals("player", config.defaultRank.id);
        assertEquals(6, config.rightPanelLines.size());
        assertEquals("daily_event", config.popups.getFirst().popupId);
    }

    @Test
    void sanitizeMigratesOldDefaultsAndOrdersRanks() {
        TabConfig config = TabConfig.createDefault();
        config.headerTitle = "Example Special";
        config.popups = new ArrayList<>(List.of(
            TabConfig.EventPopupConfig.sample("a", "Server-Controlled TAB", "", "", "", "", true, "", "", 0),
            TabConfig.EventPopupConfig.sample("b", "Ranks, Icons And Branding", "", "", "", "", true, "", "", 0),
            TabConfig.EventPopupConfig.sample("c", "Daily Event Popup", "", "", "", "", true, "", "", 0)));
        config.rightPanelLines = new ArrayList<>();
        for (String text : List.of("User: %a%", "Group: %b%", "HP: %c%", "Food: %d%", "Normal: %e%", "Ping: %f%")) {
            config.rightPanelLines.add(new TabConfig.InfoLine(text, "#fff"));
        }
        config.ranks = new ArrayList<>(config.ranks);
        config.ranks.add(TabConfig.RankDefinition.sample("alpha", "alpha", "", "", "", 400, List.of(), List.of(), List.of(), List.of()));
        // Although the list is reversed, sanitize sorts the ranks again, placing "alpha" (built
        // with 400) between vipplus and vip.
        Collections.reverse(config.ranks);
        TabConfig.sanitize(config);

        assertEquals(TabConfig.DEFAULT_HEADER_TITLE, config.headerTitle);
        assertEquals(List.of("tienda"), config.popups.stream().map(popup -> popup.popupId).toList());
        assertEquals("Usuario: %player_displayname%", config.rightPanelLines.getFirst().text);
        assertEquals(List.of("owner", "admin", "mod", "helper", "mvpplus", "vipplus", "alpha", "vip", "booster", "special"),
            config.ranks.stream().map(rank -> rank.id).toList());

        // When one popup has a null title, the list no longer matches the old samples, so all
        // three popups are kept.
        TabConfig untitled = TabConfig.createDefault();
        untitled.popups = new ArrayList<>(List.of(
            TabConfig.EventPopupConfig.sample("a", null, "", "", "", "", true, "", "", 0),
            TabConfig.EventPopupConfig.sample("b", "Server-Controlled TAB", "", "", "", "", true, "", "", 0),
            TabConfig.EventPopupConfig.sample("c", "Daily Event Popup", "", "", "", "", true, "", "", 0)));
        TabConfig.sanitize(untitled);
        assertEquals(3, untitled.popups.size());
    }

    @Test
    void codecsRoundTripAndKeepTheirLimits() {
        TabConfig config = TabConfig.createDefault();
        config.headerTitle = "Round trip";
        TabSyncBundle bundle = new TabSyncBundle(config, List.of(new TabSyncAsset("a.png", "ab", new byte[]{1, 2})), List.of(new TabPlayerVisual("u", "vip")), true);
        RegistryFriendlyByteBuf buffer = buffer();
        TabConfigSyncPacket.STREAM_CODEC.encode(buffer, new TabConfigSyncPacket(bundle));
        TabSyncBundle decoded = TabConfigSyncPacket.STREAM_CODEC.decode(buffer).bundle();
        assertEquals("Round trip", decoded.config().headerTitle);
        assertEquals(2, decoded.assets().getFirst().data().length);
        assertEquals(bundle.playerVisuals(), decoded.playerVisuals());
        assertTrue(decoded.canEdit());
        // No bytes left means the decoder read exactly what the encoder wrote, including the asset
        // bytes and the canEdit flag.
        assertEquals(0, buffer.readableBytes());

        // Screen ids are capped at 64 characters: 65 fails both on encode and on decode.
        assertThrows(IllegalStateException.class, () -> OpenTabScreenPacket.STREAM_CODEC.encode(buffer(), new OpenTabScreenPacket("x".repeat(65))));
        RegistryFriendlyByteBuf longId = buffer().writeUtf("x".repeat(65), 100);
        assertThrows(IllegalStateException.class, () -> OpenTabScreenPacket.STREAM_CODEC.decode(longId));

        List<String> keys = new ArrayList<>();
        for (int index = 0; index < 200; index++) {
            keys.add("k" + index);
        }
        RegistryFriendlyByteBuf request = buffer();
        // 200 keys are written with a count of 128, so the request is cut to its first 128 keys.
        TabAssetRequestPacket.STREAM_CODEC.encode(request, new TabAssetRequestPacket(keys));
        assertEquals(128, request.readVarInt());
        // A hand-built buffer that claims 200 keys still decodes to at most 128, which the
        // re-encode shows.
        RegistryFriendlyByteBuf inflated = buffer().writeVarInt(200);
        keys.forEach(key -> inflated.writeUtf(key, 512));
        RegistryFriendlyByteBuf again = buffer();
        TabAssetRequestPacket.STREAM_CODEC.encode(again, TabAssetRequestPacket.STREAM_CODEC.decode(inflated));
        assertEquals(128, again.readVarInt());
    }

    @Test
    void placeholdersFormatMoneyTimeAndNumbersAndKeepUnknownKeys() {
        ServerPlayer player = this.host.join("Admin", 4);
        this.host.set(player, "health", "19.96");
        this.host.set(player, "food", "7");
        this.host.set(player, "playtime", "90000");
        this.host.set(player, "position", "10 -5 300");
        this.host.set(player, "biome", "minecraft:desert");
        this.host.set(player, "dimension", "minecraft:the_nether");
        this.host.set(player, "gamemode", "creative");
        this.host.set(player, "ping", "-40");
        this.host.set(player, "deaths", "3");
        PlayerContext context = new PlayerContext(player, "", "", "", 1000.0, 1234.567, 0.0);
        TabConfig.RankDefinition rank = TabConfig.createDefault().ranks.getFirst();
        // Trace: 1000 becomes "1,000" and "$1,000", and 1234.567 becomes "1,234.57". Health 19.96
        // rounds to "20". 90000 ticks is 4500 s, or "0d 1h 15m". The biome and world names drop
        // their namespace while %dimension% keeps it. A ping of -40 shows as 0, and %vault_group%
        // gives the rank id. Unknown keys, "%%" and "$1" pass through unchanged.
        String resolved = ServerPlaceholderResolver.apply(
            "%MONEY% %coins_formatted% %all_money% %health% %food% %playtime% %x%/%y%/%z% %biome% %world% %dimension% %gamemode% %ping% %deaths% %vault_group% %nope% 100%% $1",
            context, rank, this.host.server);
        assertEquals("1,000 $1,000 1,234.57 20 7 0d 1h 15m 10/-5/300 desert the_nether minecraft:the_nether creative 0 3 owner %nope% 100%% $1", resolved);

        // The snapshot reports health 19.5 as "19.5" and never carries a null value.
        this.host.set(player, "health", "19.5");
        this.host.tick(10);
        Map<String, String> snapshot = sent(com.mitavex.tablist.network.TabDynamicSnapshotPacket.class, "Admin").getLast().values();
        assertEquals("19.5", snapshot.get("player_health"));
        assertFalse(snapshot.containsValue(null));
    }
}
