/*
 * Checks what the client draws: the TAB list with its header, rank order, columns and footer; the
 * right panel with its slide-in and auto-hide; the local /ctab preferences file; dragging the
 * right panel; and the preview and popup commands. Each test joins players to the example host and
 * may advance ticks. It then renders a frame, with frame(true) for the TAB up or frame(false) for
 * the HUD, and compares the drawn strings. Some tests sleep in real time because the panel timing
 * is measured in milliseconds.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

class ClientViewTest extends HostTest {
    /**
     * Reads the preferences JSON straight from the run folder, so the assertions see what was
     * written to disk.
     */
    private JsonObject preferences() throws Exception {
        return JsonParser.parseString(Files.readString(run.resolve("config/mitavex_tablist_client.json"))).getAsJsonObject();
    }

    @Test
    void tabListShowsHeaderChipAndPlayersByRankWeight() {
        // Admin joins with 4 as the second argument and is expected under OWNER, while Abe joins
        // with 0 and is expected under ALDEANO.
        this.host.join("Abe", 0);
        this.host.join("Admin", 4);
        // Admin's rank reaches Abe's client with the next rank visuals push.
        this.host.tick(20);
        List<String> tab = texts(this.host.frame(true));
        assertTrue(tab.containsAll(List.of("Example Server", "Minecraft 26.1", "2/64", "OWNER", "ALDEANO")));
        // Indexes follow draw order: the OWNER chip comes before Admin, and Admin before the
        // lower-ranked Abe.
        assertTrue(tab.indexOf("OWNER") < tab.indexOf("Admin") && tab.indexOf("Admin") < tab.indexOf("Abe"));
        assertTrue(tab.getFirst().equals("Y"), "initials of YOURSERVER stand in for the missing logo");
        assertTrue(tab.getLast().startsWith("Compra rangos"));
    }

    @Test
    void manyPlayersSpreadOverColumnsAndCutPlayersAreCounted() {
        // With 30 players visible out of 34 joined, the last four are cut and counted in the
        // footer as +4.
        editConfig(config -> config.layout.maxVisiblePlayers = 30);
        for (int index = 0; index < 34; index++) {
            this.host.join("P" + index, 0);
        }
        GuiGraphicsExtractor tab = this.host.frame(true);
        long columns = tab.texts.stream().filter(text -> text.text().matches("P\\d+")).map(text -> text.x()).distinct().count();
        assertEquals(30, tab.texts.stream().filter(text -> text.text().matches("P\\d+")).count());
        // Thirty names spread over three distinct x positions means the list splits into three
        // columns.
        assertEquals(3, columns);
        assertTrue(texts(tab).getLast().startsWith("+4 mas  |  "));
    }

    @Test
    void rightPanelShowsItsLinesWhenTheTabIsUpAndHidesAfterItsSeconds() throws Exception {
        this.host.join("Admin", 4);
        this.host.tick(1);
        this.host.command("esc");
        // The panel slides in over 350 ms after each config sync.
        Thread.sleep(400);
        List<String> hud = texts(this.host.frame(false));
        assertTrue(hud.containsAll(List.of("YOURSERVER", "Usuario:", "Admin", "Rango:", "OWNER", "Mundo:", "overworld")));
        // With the TAB up, the right panel lines are not drawn.
        assertFalse(texts(this.host.frame(true)).contains("Usuario:"));

        // Auto-hide is set to 3 seconds; the 3100 ms sleep waits just past that.
        this.host.run("/tablist rightpanel autohide 3");
        Thread.sleep(3100);
        assertFalse(texts(this.host.frame(false)).contains("Usuario:"));
        // One frame with the TAB up is expected to bring the panel back, and it shows in the HUD
        // 100 ms later.
        this.host.frame(true);
        Thread.sleep(100);
        assertTrue(texts(this.host.frame(false)).contains("Usuario:"));
    }

    @Test
    void ctabChangesOnlyTheLocalPreferencesFile() throws Exception {
        this.host.join("Guest", 0);
        this.host.run("/ctab rightpanel off");
        assertEquals("Panel derecho local desactivado.", clientChat().getLast());
        // Each command's effect is checked by reading the value back from the file on disk.
        assertFalse(preferences().get("rightPanelVisible").getAsBoolean());
        assertFalse(texts(this.host.frame(false)).contains("Usuario:"));
        this.host.run("/ctab rightpanel toggle");
        assertTrue(preferences().get("rightPanelVisible").getAsBoolean());
        this.host.run("/ctab rightpanel size large");
        assertEquals("Tamano local del panel derecho: large.", clientChat().getLast());
        assertEquals("large", preferences().get("rightPanelSize").getAsString());
        // Reset puts the size back to medium.
        this.host.run("/ctab reset");
        assertEquals("medium", preferences().get("rightPanelSize").getAsString());
    }

    @Test
    void rightPanelMoveDragsThePanelAndSavesLocally() throws Exception {
        this.host.join("Guest", 0);
        // Waits out the 350 ms slide-in so the panel is at rest before its position is measured.
        Thread.sleep(400);
        this.host.run("/ctab rightpanel move");
        assertEquals("TabRightPanelPositionScreen", this.host.screen().getClass().getSimpleName());
        GuiGraphicsExtractor.DrawnText title = drawn(this.host.screenFrame(), "YOURSERVER");
        float before = drawn(this.host.frame(false), "YOURSERVER").x();
        // The drag moves the title by (-100, +30). The saved offsets must match exactly, because
        // the screen adds the raw travel.
        this.host.drag(title.x(), title.y(), title.x() - 100, title.y() + 30);
        assertEquals(title.x() - 100, drawn(this.host.screenFrame(), "YOURSERVER").x(), 0.01);
        this.host.click("Guardar");
        assertEquals(-100, preferences().get("rightPanelOffsetX").getAsInt());
        assertEquals(30, preferences().get("rightPanelOffsetY").getAsInt());
        this.host.click("Volver");
        // After Volver, the HUD panel is drawn 100 px left of its earlier place, which shows the
        // saved offset is in use.
        assertEquals(before - 100, drawn(this.host.frame(false), "YOURSERVER").x(), 0.01);
    }

    @Test
    void previewAndPopupCommandsOpenTheirScreens() {
        this.host.join("Guest", 0);
        this.host.run("/tablist preview");
        // The preview command is checked by its chat reply and drawn text, and the popup command
        // by the screen it opens.
        assertEquals("Abriendo vista previa grafica del TAB.", chat("Guest").getLast());
        List<String> preview = texts(this.host.screenFrame());
        assertTrue(preview.containsAll(List.of("Vista previa del TAB sincronizado desde el servidor", "Usuario:", "Guest")));
        this.host.click("Volver");
        this.host.run("/tablist popup");
        assertEquals("TabEventPopupScreen", this.host.screen().getClass().getSimpleName());
        assertTrue(texts(this.host.screenFrame()).contains("Compra en nuestra tienda"));
    }
}
