/*
 * Runs the host with its third flag set and checks that a player's Essentials rank puts that
 * player ahead in the TAB and shows as their rank in the right panel. It also checks that name
 * tags and server display names stay the plain player names.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.ExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class EssentialsTest extends HostTest {
    @Override
    ExampleHost newHost() {
        // Unlike HostTest's default host, the third constructor argument is true here.
        return new ExampleHost(run, false, true);
    }

    @Test
    void essentialsRanksLeadTheTabAndTheModsOwnNamesStepAside() throws InterruptedException {
        this.host.join("Guest", 0);
        this.host.join("Admin", 4);
        // The value carries the label Leyenda; with it, Guest is expected before Admin in the TAB,
        // and Leyenda is expected before Guest.
        this.host.set(this.host.player("Guest"), "essentials", "Leyenda ff00ff 5000");
        List<String> tab = texts(this.host.frame(true));
        assertTrue(tab.indexOf("Leyenda") < tab.indexOf("Guest") && tab.indexOf("Guest") < tab.indexOf("Admin"));
        // The panel slides in over 350 ms after each config sync.
        Thread.sleep(400);
        List<String> panel = texts(this.host.frame(false));
        assertEquals("Leyenda", panel.get(panel.indexOf("Rango:") + 1));

        // Name tags and the server display name keep the bare player names.
        assertEquals("Guest", this.host.nameTag("Guest"));
        assertEquals("Admin", this.host.nameTag("Admin"));
        assertEquals("Admin", this.host.player("Admin").getDisplayName().getString());
    }
}
