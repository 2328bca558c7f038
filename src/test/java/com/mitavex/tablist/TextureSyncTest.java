/*
 * Checks how synced images reach the client. The bundle names each asset with its hash. The client
 * asks the server for bytes it lacks, receives them as TabAssetDataPacket and stores them in a
 * disk cache, which it reuses while the hash still matches. Before each test the bundled
 * server-sync.png is copied under a test-specific name and set as the logo. logoSynced then
 * toggles the logo between that file and an empty path to force fresh syncs.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mitavex.tablist.client.ClientPacketHandlers;
import com.mitavex.tablist.client.TabClientTextureCache;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.network.TabAssetDataPacket;
import com.mitavex.tablist.network.TabAssetRequestPacket;
import com.mitavex.tablist.network.TabConfigSyncPacket;
import com.mitavex.tablist.network.TabSyncAsset;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

class TextureSyncTest extends HostTest {
    /** A logo file of its own for each test, as the client keeps textures for the whole run. */
    private String logo;

    @BeforeEach
    void syncTheLogo(TestInfo test) throws Exception {
        // The file name comes from the lower-cased test method name, so each test's logo key is
        // new to the client's texture store.
        this.logo = "popup/" + test.getTestMethod().orElseThrow().getName().toLowerCase() + ".png";
        Path assets = run.resolve("config/mitavex_tablist/assets");
        Files.copy(assets.resolve("popup/server-sync.png"), assets.resolve(this.logo));
        editConfig(config -> {
            config.logo.enabled = true;
            config.logo.syncFile = this.logo;
        });
    }

    private void logoSynced(boolean present) {
        editConfig(config -> config.logo.syncFile = present ? this.logo : "");
    }

    @Test
    void syncedImagesComeFromTheServerOnceThenFromTheDiskCache() throws Exception {
        // The first sync costs one request and one answer, and the cached file matches the source
        // bytes.
        this.host.join("Admin", 4);
        assertEquals(1, sent(TabAssetRequestPacket.class, "server").size());
        assertEquals(1, sent(TabAssetDataPacket.class, "Admin").size());
        assertNotNull(TabClientTextureCache.getTexture(this.logo));
        Path cached = run.resolve("mitavex_tablist-cache").resolve(this.logo);
        assertArrayEquals(Files.readAllBytes(run.resolve("config/mitavex_tablist/assets").resolve(this.logo)), Files.readAllBytes(cached));
        // A loaded logo replaces the server initials in the tab frame.
        assertFalse(texts(this.host.frame(true)).contains("Y"), "the logo replaces the server initials");

        // Clearing the logo drops the texture. Restoring it loads from the disk cache without a
        // second request.
        logoSynced(false);
        assertNull(TabClientTextureCache.getTexture(this.logo));
        logoSynced(true);
        assertNotNull(TabClientTextureCache.getTexture(this.logo));
        assertEquals(1, sent(TabAssetRequestPacket.class, "server").size());

        logoSynced(false);
        // Once the cached file no longer matches, turning the logo back on sends a new request.
        Files.writeString(cached, "stale");
        logoSynced(true);
        assertEquals(2, sent(TabAssetRequestPacket.class, "server").size());
        assertNotNull(TabClientTextureCache.getTexture(this.logo));
    }

    @Test
    void assetDataIsTakenOnlyForKeysAndHashesOfTheLastSync() throws Exception {
        this.host.join("Admin", 4);
        TabSyncAsset synced = sent(TabConfigSyncPacket.class, "Admin").getLast().bundle().assets().getFirst();
        byte[] other = Files.readAllBytes(Path.of("src/main/resources/assets/mitavex_tablist/textures/gui/popup_tienda.png"));
        // Data is ignored for a key absent from the last sync, and for a synced key whose bytes
        // differ from the announced hash; neither reaches the texture store or the cache.
        ClientPacketHandlers.applyAssetData(new TabSyncAsset("popup/daily-event.png", synced.sha256(), other));
        assertNull(TabClientTextureCache.getTexture("popup/daily-event.png"));
        Files.delete(run.resolve("mitavex_tablist-cache").resolve(this.logo));
        ClientPacketHandlers.applyAssetData(new TabSyncAsset(this.logo, synced.sha256(), new byte[]{1, 2, 3}));
        assertFalse(Files.exists(run.resolve("mitavex_tablist-cache").resolve(this.logo)));
    }

    @Test
    void eachRequestedKnownKeyIsAnsweredWithItsBytes() {
        this.host.join("Admin", 4);
        int answered = sent(TabAssetDataPacket.class, "Admin").size();
        // Three keys are requested, one of them unknown and one repeated, and the server sends two
        // answers.
        NetworkHandler.requestAssets(List.of(this.logo, "missing.png", this.logo));
        this.host.tick(1);
        List<TabAssetDataPacket> answers = sent(TabAssetDataPacket.class, "Admin");
        assertEquals(answered + 2, answers.size());
    }
}
