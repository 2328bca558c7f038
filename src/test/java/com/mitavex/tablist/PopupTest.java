/*
 * Checks the daily event popup that the client shows after a player joins, by driving the host
 * through joins, ticks, clicks and leaves and then reading the title of the open screen. The popup
 * never opens on the join itself; it waits for at least one tick. Once a player has seen it, the
 * state is saved to a JSON file in the run directory keyed by today's date. A later join on the
 * same day therefore stays quiet. The popup helper builds event configs whose date window and
 * priority decide which popup is eligible.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavex.tablist.config.TabConfig;
import com.mojang.blaze3d.Blaze3D;

import java.net.URI;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

class PopupTest extends HostTest {
    /**
     * Returns null when no screen is open, so assertNull here means that no popup is showing.
     */
    private String openTitle() {
        Screen screen = this.host.minecraft.gui.screen();
        return screen == null ? null : screen.getTitle().getString();
    }

    /**
     * The title is "Evento " plus the id, which is the string the rotation test compares. Start
     * and end are date strings, and an empty string leaves that side of the window open.
     */
    private static TabConfig.EventPopupConfig popup(String id, int priority, String start, String end) {
        return TabConfig.EventPopupConfig.sample(id, "Evento " + id, "Sub " + id, "", "Ver", "", false, start, end, priority);
    }

    @Test
    void popupOfTheDayOpensAfterJoiningOnceADayAndItsLinkOpens() throws Exception {
        // Right after the join no screen is open; the popup only shows once the next tick has run.
        this.host.join("Ana", 0);
        assertNull(openTitle());
        this.host.tick(1);
        assertEquals("Compra en nuestra tienda", openTitle());
        // The call-to-action button is labelled with the link host. Clicking it passes the URI to
        // Blaze3D.OPENED, closes the screen and records today's date in the popup state file.
        this.host.click("Abrir shop.example");
        assertEquals(URI.create("https://shop.example"), Blaze3D.OPENED.getLast());
        assertNull(openTitle());
        assertTrue(Files.readString(run.resolve("mitavex_tablist-popup-state.json")).contains(LocalDate.now().toString()));

        // The same player rejoining on the same day sees nothing, even after five ticks.
        this.host.leave(this.host.player("Ana"));
        this.host.tick(1);
        this.host.join("Ana", 0);
        this.host.tick(5);
        assertNull(openTitle());
    }

    @Test
    void onlyHttpLinksOpenAndAnyCloseMarksThePopupSeen() {
        // An ftp link is not opened when clicked. The screen is still gone by the next tick,
        // because closing counts as having seen the popup.
        editConfig(config -> config.popups.getFirst().ctaUrl = "ftp://files.example");
        int opened = Blaze3D.OPENED.size();
        this.host.join("Bea", 0);
        this.host.tick(1);
        this.host.click("Abrir shop.example");
        assertEquals(opened, Blaze3D.OPENED.size());
        this.host.tick(1);
        assertNull(openTitle());

        // A space in the path also keeps the link from opening.
        editConfig(config -> config.popups.getFirst().ctaUrl = "https://shop.example/ofertas de hoy");
        this.host.leave(this.host.player("Bea"));
        this.host.join("Cai", 0);
        this.host.tick(1);
        this.host.click("Abrir shop.example");
        assertEquals(opened, Blaze3D.OPENED.size());
        assertNull(openTitle());
    }

    @Test
    void aConfigSyncedBeforeThePlayerExistsOpensThePopupOnceItDoes() {
        this.host.join("Eva", 0);
        LocalPlayer player = this.host.minecraft.player;
        // With no local player, the config that /tablist reload syncs cannot open the popup yet;
        // it opens on the first tick after the player is put back.
        this.host.minecraft.player = null;
        this.host.console("/tablist reload");
        this.host.tick(1);
        this.host.minecraft.player = player;
        this.host.tick(1);
        assertEquals("Compra en nuestra tienda", openTitle());
    }

    @Test
    void popupsInTheirDatesRotateDailyInPriorityOrder() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // "ended" and "later" fall outside their date windows, so only "low" and "high" remain. An
        // end that is not a date leaves "high" eligible. The eligible popups are ordered by
        // priority, highest first.
        editConfig(config -> config.popups = new ArrayList<>(List.of(
            popup("ended", 30, "", yesterday),
            popup("later", 20, tomorrow, ""),
            popup("low", 1, yesterday, tomorrow),
            popup("high", 5, "", "not a date"))));
        this.host.join("Cid", 0);
        this.host.tick(1);
        // The epoch day picks the entry in turn: an even day gives index 0 (high, priority 5) and
        // an odd day gives index 1 (low, priority 1).
        String expected = LocalDate.now().toEpochDay() % 2 == 0 ? "Evento high" : "Evento low";
        assertEquals(expected, openTitle());
    }

    @Test
    void popupCommandShowsATestViewWhenNoneIsActive() {
        // With every popup disabled, nothing opens on join. /tablist popup still opens a test view
        // and sends a chat reply, and esc closes that view.
        editConfig(config -> config.popups.forEach(popup -> popup.enabled = false));
        this.host.join("Dan", 0);
        this.host.tick(1);
        assertNull(openTitle());
        this.host.run("/tablist popup");
        assertEquals("Abriendo popup de prueba.", chat("Dan").getLast());
        assertTrue(texts(this.host.screenFrame()).contains("No hay popup activo. Esta es una vista de prueba."));
        this.host.command("esc");
        assertNull(openTitle());
    }
}
