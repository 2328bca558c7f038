/*
 * Checks how the server picks each player's rank, the rank prefix on display names and name tags,
 * who gets the editor command, and the LuckPerms and wallet values that reach the dynamic
 * snapshot. host.set fakes per-player data such as LuckPerms groups, permission nodes, group
 * membership, operator level and balances. Rank results are read back from the config sync packets
 * the host recorded. Ranks added after players have joined only reach them once /tablist sync
 * resends the bundle.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.network.TabDynamicSnapshotPacket;

import examplehost.LuckPermsStandIn;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RanksTest extends HostTest {
    /**
     * Takes the last config bundle sent to the player and finds that player's visual by UUID
     * string. orElseThrow fails the test if the player is not listed.
     */
    private String rankOf(String name) {
        return sent(com.mitavex.tablist.network.TabConfigSyncPacket.class, name).getLast().bundle().playerVisuals().stream()
            .filter(visual -> visual.uuid().equals(this.host.player(name).getStringUUID()))
            .findFirst().orElseThrow().rankId();
    }

    @Test
    void ranksResolveByNameUuidGroupNodeOwnerAndGamemasterGroupInOrder() {
        editConfig(config -> {
            // "kit" is granted by the kits.vip permission node. "twin" lists ExampleAdmin by name
            // with the number 1, yet ExampleAdmin still resolves to admin below.
            config.ranks.add(TabConfig.RankDefinition.sample("kit", "KIT", "#ffffff", "#000000", "K", 450, List.of(), List.of(), List.of(), List.of("kits.vip")));
            config.ranks.add(TabConfig.RankDefinition.sample("twin", "TWIN", "#ffffff", "#000000", "T", 1, List.of("ExampleAdmin"), List.of(), List.of(), List.of()));
        });
        // Owner joins at operator level 4 and keeps the owner rank, even though a rank added later
        // lists its UUID in upper case.
        ServerPlayer owner = this.host.join("Owner", 4);
        this.host.join("ExampleAdmin", 0);
        ServerPlayer vip = this.host.join("Vip", 0);
        ServerPlayer kit = this.host.join("Kit", 0);
        ServerPlayer modMember = this.host.join("ModMember", 2);
        ServerPlayer modGuest = this.host.join("ModGuest", 0);
        // Operator level 3 alone, with no group or node, leaves Nobody on the aldeano fallback.
        this.host.join("Nobody", 3);
        this.host.set(vip, "group", "VIP");
        this.host.set(kit, "perm", "kits.vip");
        for (ServerPlayer member : List.of(modMember, modGuest)) {
            // Denied node: LuckPerms says no, but the gamemaster check still sees the group.
            this.host.set(member, "member", "mod");
            this.host.set(member, "perm", "-group.mod");
        }
        // This rank is added after the joins, so /tablist sync is needed before rankOf can see it.
        editConfig(config -> config.ranks.add(TabConfig.RankDefinition.sample("byuuid", "UUID", "#ffffff", "#000000", "U", 50, List.of(), List.of(owner.getStringUUID().toUpperCase()), List.of(), List.of())));
        this.host.run("/tablist sync");

        assertEquals("owner", rankOf("Owner"));
        assertEquals("admin", rankOf("ExampleAdmin"));
        assertEquals("vip", rankOf("Vip"));
        assertEquals("kit", rankOf("Kit"));
        // Both players hold the denied mod node, but only ModMember, at operator level 2, gets
        // mod; ModGuest at level 0 falls back to aldeano.
        assertEquals("mod", rankOf("ModMember"));
        assertEquals("aldeano", rankOf("ModGuest"));
        assertEquals("aldeano", rankOf("Nobody"));
    }

    @Test
    void chatNameGetsTheRankPrefixUnlessFormattingIsOff() {
        this.host.join("Admin", 4);
        ServerPlayer guest = this.host.join("Guest", 0);
        // An owner gets the "O [OWNER]" prefix. A default-rank guest gets a private-use glyph plus
        // two spaces, and the name tag matches the chat name.
        assertEquals("O [OWNER] Admin", this.host.player("Admin").getDisplayName().getString());
        assertEquals("\ue001  Guest", guest.getDisplayName().getString());
        assertEquals("O [OWNER] Admin", this.host.nameTag("Admin"));
        assertEquals("\ue001  Guest", this.host.nameTag("Guest"));

        // With chat formatting off, the display name is the bare player name.
        editConfig(config -> config.chatFormattingEnabled = false);
        assertEquals("Guest", guest.getDisplayName().getString());
    }

    @Test
    void editRightIsOperatorLevelThreeOrTheLuckPermsNode() {
        // At operator level 2, both /tablist and the /ntab alias answer as unknown commands until
        // the mitavex.tablist.editor node is set.
        ServerPlayer helper = this.host.join("Helper", 2);
        this.host.run("/tablist editor");
        assertTrue(chat("Helper").getLast().startsWith("Unknown or incomplete command"));
        this.host.run("/ntab reload");
        assertTrue(chat("Helper").getLast().startsWith("Unknown or incomplete command"));

        this.host.set(helper, "perm", "mitavex.tablist.editor");
        this.host.run("/tablist editor");
        assertEquals("Abriendo editor grafico de Mitavex TabList.", chat("Helper").getLast());
        Screen screen = this.host.screen();
        assertEquals("TabAdminEditorScreen", screen.getClass().getSimpleName());
    }

    @Test
    void luckPermsValuesReachPlaceholdersAndFallBackWithoutLuckPerms() {
        ServerPlayer admin = this.host.join("Admin", 4);
        // LuckPerms group, prefix and suffix show up in the next dynamic snapshot, which is sent
        // within ten ticks.
        this.host.set(admin, "group", "vip");
        this.host.set(admin, "prefix", "&a[V]");
        this.host.set(admin, "suffix", "*");
        this.host.tick(10);
        Map<String, String> values = sent(TabDynamicSnapshotPacket.class, "Admin").getLast().values();
        assertEquals("vip", values.get("luckperms_primary_group_name"));
        assertEquals("&a[V]", values.get("luckperms_prefix"));
        assertEquals("*", values.get("luckperms_suffix"));

        // Without LuckPerms, the group falls back to the rank id, the prefix to the rank label and
        // the suffix to an empty string. The editor node then grants nothing once operator level
        // is 0. The finally block reinstalls LuckPerms so later tests still have it.
        LuckPermsStandIn.uninstall();
        try {
            this.host.tick(10);
            values = sent(TabDynamicSnapshotPacket.class, "Admin").getLast().values();
            assertEquals("owner", values.get("luckperms_primary_group_name"));
            assertEquals("OWNER", values.get("luckperms_prefix"));
            assertEquals("", values.get("luckperms_suffix"));
            this.host.set(admin, "op", "0");
            this.host.set(admin, "perm", "mitavex.tablist.editor");
            this.host.run("/tablist editor");
            assertFalse(chat("Admin").getLast().startsWith("Abriendo"));
        } finally {
            LuckPermsStandIn.install();
        }
    }

    @Test
    void walletBalancesShowFormattedInSnapshotAndPanel() throws InterruptedException {
        ServerPlayer admin = this.host.join("Admin", 4);
        // A wallet of 1234.5 plus 20 VIP coins gives a total of 1254.5, which is shown as
        // "$1,254.5" with a thousands separator.
        this.host.set(admin, "wallet", "1234.5");
        this.host.set(admin, "vip", "20");
        this.host.tick(10);
        Map<String, String> values = sent(TabDynamicSnapshotPacket.class, "Admin").getLast().values();
        assertEquals("1,234.5", values.get("wallet_normal"));
        assertEquals("$20", values.get("vip_coins_formatted"));
        assertEquals("$1,254.5", values.get("wallet_total_formatted"));
        // The panel slides in over 350 ms after each config sync.
        Thread.sleep(400);
        List<String> panel = texts(this.host.frame(false));
        // In the panel, the value follows its "Dinero:" label in the list of drawn texts, and it
        // is shown without the dollar sign.
        assertEquals("1,254.5", panel.get(panel.indexOf("Dinero:") + 1));
    }
}
