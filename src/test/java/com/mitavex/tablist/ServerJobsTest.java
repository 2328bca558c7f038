/*
 * Checks the server-side jobs: writing the default config and bundled images at start, the packets
 * a joining player receives, the snapshot and rank push cadences, the reload, sync and right-panel
 * commands, and picking up config edits made on disk. Results are read from NetworkRegistry.SENT,
 * which records payloads per recipient, and from TabClientState, which holds what the client last
 * applied. On join a player gets a config bundle first and a dynamic snapshot second.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavex.tablist.client.TabClientState;
import com.mitavex.tablist.network.TabConfigSyncPacket;
import com.mitavex.tablist.network.TabDynamicSnapshotPacket;
import com.mitavex.tablist.network.TabPlayerVisual;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.network.TabSyncBundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class ServerJobsTest extends HostTest {
    @Test
    void startWritesDefaultConfigAndInstallsBundledImages() throws Exception {
        // Start has already written the default config, with header "Example Server", and copied
        // four non-empty popup images into the assets folder.
        assertEquals("Example Server", storedConfig().headerTitle);
        Path popup = run.resolve("config/mitavex_tablist/assets/popup");
        for (String name : List.of("server-sync.png", "ranks-icons.png", "daily-event.png", "event.png")) {
            assertTrue(Files.size(popup.resolve(name)) > 0, name);
        }
    }

    @Test
    void joiningPlayerGetsBundleWithoutBytesThenSnapshot() {
        // The bundle lists the logo key with a 64-character hex SHA-256 but carries no bytes, so
        // the client has to request them. canEdit is false for the level-0 guest and true for the
        // level-4 admin.
        editConfig(config -> config.logo.syncFile = "popup/server-sync.png");
        ServerPlayer admin = this.host.join("Admin", 4);
        this.host.join("Guest", 0);

        List<NetworkRegistry.Sent> toGuest = NetworkRegistry.SENT.stream().filter(sent -> sent.to().equals("Guest")).toList();
        TabSyncBundle bundle = assertInstanceOf(TabConfigSyncPacket.class, toGuest.get(0).payload()).bundle();
        assertInstanceOf(TabDynamicSnapshotPacket.class, toGuest.get(1).payload());
        TabSyncAsset asset = bundle.assets().getFirst();
        assertEquals("popup/server-sync.png", asset.key());
        assertEquals(64, asset.sha256().length());
        assertFalse(asset.hasData());
        assertFalse(bundle.canEdit());
        assertTrue(bundle.playerVisuals().contains(new TabPlayerVisual(admin.getStringUUID(), "owner")));
        // One visual for each of the two online players.
        assertEquals(2, bundle.playerVisuals().size());
        assertTrue(sent(TabConfigSyncPacket.class, "Admin").getFirst().bundle().canEdit());
    }

    @Test
    void snapshotGoesOutEveryTenTicksOnlyWhenAValueChanged() {
        ServerPlayer admin = this.host.join("Admin", 4);
        Map<String, String> first = sent(TabDynamicSnapshotPacket.class, "Admin").getFirst().values();
        assertEquals("Admin", first.get("player_name"));
        assertEquals("overworld", first.get("world_name"));
        assertEquals("64", first.get("max_players"));
        assertEquals("A Minecraft Server", first.get("server_name"));

        // Snapshots are checked every ten ticks and are only sent when a value differs. A quiet
        // interval adds nothing, and a health change made mid-interval goes out on the next
        // boundary, not before.
        this.host.tick(10);
        assertEquals(1, sent(TabDynamicSnapshotPacket.class, "Admin").size());
        this.host.set(admin, "health", "15");
        this.host.tick(9);
        assertEquals(1, sent(TabDynamicSnapshotPacket.class, "Admin").size());
        this.host.tick(1);
        assertEquals("15", sent(TabDynamicSnapshotPacket.class, "Admin").getLast().values().get("player_health"));
        // The client finds the value under the upper-case key too.
        assertEquals("15", TabClientState.dynamicValue("PLAYER_HEALTH"));
    }

    @Test
    void rankChangesArePushedOnTheTwentyTickCadence() {
        this.host.join("Admin", 4);
        ServerPlayer guest = this.host.join("Guest", 0);
        // Ranks are pushed on twenty-tick boundaries. A group change made just after one boundary
        // stays invisible for 19 ticks and lands on the 20th, together with the new display name.
        this.host.tick(20);
        this.host.set(guest, "group", "vip");
        this.host.tick(19);
        assertEquals("aldeano", TabClientState.resolveRank(TabClientState.getConfig(), guest.getUUID(), "Other").id);
        this.host.tick(1);
        assertEquals("vip", TabClientState.resolveRank(TabClientState.getConfig(), guest.getUUID(), "Other").id);
        assertEquals("V [VIP] Guest", guest.getDisplayName().getString());
    }

    @Test
    void reloadAndNtabReloadReadTheFileForEditorsAndTheConsole() throws Exception {
        // Operator level 3 may use /ntab reload, which rereads the file from disk and resyncs. The
        // console gets the same reply back as its messages.
        this.host.join("Admin", 3);
        String json = Files.readString(configFile()).replace("\"Example Server\"", "\"Desde disco\"");
        Files.writeString(configFile(), json);
        this.host.run("/ntab reload");
        assertEquals("Mitavex TabList recargado y sincronizado.", chat("Admin").getLast());
        assertEquals("Desde disco", TabClientState.getConfig().headerTitle);

        Files.writeString(configFile(), json.replace("Desde disco", "Consola"));
        assertEquals(List.of("Mitavex TabList recargado y sincronizado."), this.host.console("/tablist reload").messages);
        assertEquals("Consola", TabClientState.getConfig().headerTitle);
    }

    @Test
    void syncResendsTheBundleToAnyPlayer() {
        // Any player, even at level 0, may resync; the two bundles are the join one plus this one.
        this.host.join("Guest", 0);
        this.host.run("/tablist sync");
        assertEquals("Mitavex TabList sincronizado para tu cliente.", chat("Guest").getLast());
        assertEquals(2, sent(TabConfigSyncPacket.class, "Guest").size());
    }

    @Test
    void rightPanelCommandsSaveResyncAndReply() {
        this.host.join("Admin", 3);
        this.host.join("Guest", 0);
        // The command saves the change to the stored config and pushes it to the other players as
        // well.
        this.host.run("/tablist rightpanel off");
        assertEquals("Panel derecho desactivado y sincronizado.", chat("Admin").getLast());
        assertFalse(storedConfig().layout.rightPanelEnabled);
        assertFalse(sent(TabConfigSyncPacket.class, "Guest").getLast().bundle().config().layout.isRightPanelEnabled());
        this.host.run("/tablist rightpanel toggle");
        assertTrue(storedConfig().layout.rightPanelEnabled);
        assertTrue(TabClientState.getConfig().layout.isRightPanelEnabled());
    }

    @Test
    void autoHideTakesOnOffOrSecondsWithinRange() {
        this.host.join("Admin", 3);
        // Autohide takes a number of seconds up to 120, and 200 is rejected by the integer
        // argument itself. "off" keeps the saved seconds for later.
        this.host.run("/tablist rightpanel autohide 30");
        assertEquals("Panel derecho: se oculta tras 30 s y TAB lo muestra de nuevo.", chat("Admin").getLast());
        assertEquals(30, storedConfig().layout.rightPanelAutoHideSeconds);

        this.host.run("/tablist rightpanel autohide 200");
        assertEquals("Integer must not be more than 120, found 200", chat("Admin").getLast());
        this.host.run("/tablist rightpanel autohide off");
        assertEquals("Panel derecho: siempre visible.", chat("Admin").getLast());
        assertFalse(storedConfig().layout.rightPanelAutoHide);
        assertEquals(30, storedConfig().layout.rightPanelAutoHideSeconds);
    }

    @Test
    void filesChangedOnDiskAreReloadedOnTheTickWithoutACommand() throws Exception {
        // Forty idle ticks send no extra bundle. An edit to the file on disk is resent within the
        // next twenty ticks and drawn in the tab frame.
        this.host.join("Admin", 4);
        this.host.tick(40);
        int bundles = sent(TabConfigSyncPacket.class, "Admin").size();
        assertEquals(1, bundles);

        Files.writeString(configFile(), Files.readString(configFile()).replace("\"Example Server\"", "\"Cambio en disco\""));
        this.host.tick(20);
        assertEquals(bundles + 1, sent(TabConfigSyncPacket.class, "Admin").size());
        assertTrue(texts(this.host.frame(true)).contains("Cambio en disco"));
    }
}
