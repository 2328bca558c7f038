/*
 * Runs the host as a dedicated server and checks what a joining player receives: exactly one
 * config sync packet and one dynamic snapshot packet after 20 ticks. It also checks that the
 * console reload answers with one message, and that no client player or client preferences file
 * comes into being.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mitavex.tablist.network.TabConfigSyncPacket;
import com.mitavex.tablist.network.TabDynamicSnapshotPacket;

import examplehost.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DedicatedTest {
    @TempDir
    Path run;

    @Test
    void dedicatedServerSyncsPlayersWithoutTouchingClientCode() {
        // Here the second constructor argument is true, where HostTest's host passes false.
        ExampleHost host = new ExampleHost(this.run, true, false);
        host.join("Admin", 4);
        host.tick(20);
        assertEquals(1, HostTest.sent(TabConfigSyncPacket.class, "Admin").size());
        assertEquals(1, HostTest.sent(TabDynamicSnapshotPacket.class, "Admin").size());
        // The reload is run from the console under the /ntab name and must answer with exactly one
        // message.
        assertEquals(List.of("Mitavex TabList recargado y sincronizado."), host.console("/ntab reload").messages);
        assertNull(Minecraft.getInstance().player);
        // ClientSetup writes the client preferences file as it registers the client hooks.
        assertFalse(Files.exists(this.run.resolve("config/mitavex_tablist_client.json")));
    }
}
