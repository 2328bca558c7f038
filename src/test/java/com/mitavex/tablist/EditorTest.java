/*
 * Drives the in-game admin editor end to end on the example host. It covers opening the editor by
 * command and from the pause menu, saving drafts, refusing saves and uploads without the edit
 * right or with bad input, the image upload path, page editing and the TAB position screen. Tests
 * work the UI through host helpers: click by label, field by index, and pick for the file chooser.
 * They then check the server's stored config file, the client state and chat replies. After direct
 * packet sends, a tick 0 command is run before the replies are read.
 */
package com.mitavex.tablist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavex.tablist.client.TabClientState;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.network.TabAssetUpload;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class EditorTest extends HostTest {
    /**
     * Returns null when no screen is open, which is how the tests check that Close or esc went
     * back to the game.
     */
    private String screenName() {
        Screen screen = this.host.minecraft.gui.screen();
        return screen == null ? null : screen.getClass().getSimpleName();
    }

    private Path png(String name, int width, int height, boolean noise) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The fixed seed 7 makes the noise image the same on every run, so its compressed size and
        // scaled result can be repeated.
        Random random = new Random(7);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Noise fills each pixel with a random ARGB value and compresses poorly; the flat
                // colour gives a tiny file.
                image.setRGB(x, y, noise ? random.nextInt() : 0xFF3366AA);
            }
        }
        Path file = run.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    private BufferedImage storedAsset(String path) throws Exception {
        // Reads an uploaded image from the server's asset folder in the run directory.
        return ImageIO.read(run.resolve("config/mitavex_tablist/assets").resolve(path).toFile());
    }

    @Test
    void editorOpensForEditorsAndSaveToServerStoresTheDraft() {
        this.host.join("Admin", 3);
        this.host.run("/tablist gui");
        assertEquals("TabAdminEditorScreen", screenName());
        // field uses a 1-based index while fields() is 0-based: field(2, ...) here is read back as
        // fields().get(1).
        this.host.field(2, "Titulo nuevo");
        this.host.click("Save to Server");
        assertEquals("Mitavex TabList guardado y sincronizado.", chat("Admin").getLast());
        assertEquals("Titulo nuevo", storedConfig().headerTitle);
        assertEquals("Titulo nuevo", TabClientState.getConfig().headerTitle);

        this.host.field(2, "Borrador");
        // Reload Draft replaces the unsaved title with the stored one.
        this.host.click("Reload Draft");
        assertEquals("Titulo nuevo", this.host.fields().get(1).getValue());
        this.host.click("Close");
        assertNull(screenName());
    }

    @Test
    void pauseMenuOffersTheEditorOnlyToEditors() {
        this.host.join("Guest", 0);
        this.host.command("pause");
        assertFalse(texts(this.host.screenFrame()).contains("TabList Admin"));
        // The op level is raised and /tablist sync is run before the pause menu opens again; only
        // then is TabList Admin offered.
        this.host.set(this.host.player("Guest"), "op", "3");
        this.host.run("/tablist sync");
        this.host.command("pause");
        this.host.click("TabList Admin");
        assertEquals("TabAdminEditorScreen", screenName());
        this.host.click("Close");
        // Closing the editor goes back to the pause menu it was opened from.
        assertEquals("PauseScreen", screenName());
    }

    @Test
    void savesAreRefusedWithoutTheRightOrWithBadJson() {
        this.host.join("Guest", 0);
        // Packets are sent straight through NetworkHandler, bypassing the editor UI, so the
        // server's permission check alone decides.
        NetworkHandler.sendEditorSave("{}", List.of());
        this.host.command("tick 0");
        assertEquals("No tienes permiso para editar Mitavex TabList.", chat("Guest").getLast());
        NetworkHandler.sendAssetUpload(new TabAssetUpload("x.png", new byte[]{1}));
        this.host.command("tick 0");
        assertEquals("No tienes permiso para subir assets de Mitavex TabList.", chat("Guest").getLast());

        this.host.set(this.host.player("Guest"), "op", "3");
        // Broken JSON from an editor gets a chat error, and the stored title stays at the default.
        NetworkHandler.sendEditorSave("{\"headerTitle\": [", List.of());
        this.host.command("tick 0");
        assertTrue(chat("Guest").getLast().startsWith("No se pudo guardar Mitavex TabList: "));
        assertEquals("Example Server", storedConfig().headerTitle);
    }

    @Test
    void assetUploadsMustBePngInsideTheFolderAndWithinTheLimit() throws Exception {
        this.host.join("Admin", 3);
        byte[] image = Files.readAllBytes(png("ok.png", 4, 4, false));
        // The extension check ignores case, so Star.PNG is accepted and stored under the name as
        // given.
        NetworkHandler.sendAssetUpload(new TabAssetUpload("ranks/Star.PNG", image));
        NetworkHandler.sendAssetUpload(new TabAssetUpload("ranks/star.txt", image));
        // A path that climbs out of the asset folder is refused, and no file appears in config.
        NetworkHandler.sendAssetUpload(new TabAssetUpload("../../evil.png", image));
        this.host.command("tick 0");
        assertEquals(4, storedAsset("ranks/Star.PNG").getWidth());
        assertEquals(List.of(
            "No se pudo subir asset ranks/star.txt: Only PNG assets are allowed for Mitavex TabList.",
            "No se pudo subir asset ../../evil.png: Asset path is outside the Mitavex TabList asset directory."), chat("Admin"));
        assertFalse(Files.exists(run.resolve("config/evil.png")));
        // The limit is enforced on the sending side: one byte over 256 * 1024 makes
        // sendAssetUpload itself throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> NetworkHandler.sendAssetUpload(new TabAssetUpload("big.png", new byte[256 * 1024 + 1])));
    }

    @Test
    void uploadButtonScalesThePickedPngAndSavesItWithTheConfig() throws Exception {
        this.host.join("Admin", 3);
        this.host.run("/tablist editor");
        this.host.click("Images");
        // pick sets the path that the file chooser returns to the next upload button.
        this.host.pick(png("wide.png", 1024, 600, false).toString());
        // The 1024x600 image is expected to be stored at 512x300, which keeps its aspect ratio,
        // once the config is saved.
        this.host.click("Upload Logo");
        assertTrue(texts(this.host.screenFrame()).stream().anyMatch(text -> text.startsWith("Imagen optimizada y lista: logo.png")));
        assertEquals("logo.png", this.host.fields().getFirst().getValue());

        this.host.pick(png("noise.png", 512, 512, true).toString());
        this.host.click("Upload Top");
        // An empty pick is reported as a cancelled selection.
        this.host.pick("");
        this.host.click("Upload Right");
        assertTrue(texts(this.host.screenFrame()).contains("Seleccion de imagen cancelada."));
        // A file named .png that holds text is refused by its content, not its name.
        this.host.pick(Files.writeString(run.resolve("notes.png"), "not an image").toString());
        this.host.click("Upload Right");
        assertTrue(texts(this.host.screenFrame()).contains("No se pudo preparar la imagen: el archivo no parece ser un PNG valido"));

        // Upload files reach the server with this save; the stored images are checked only after
        // it.
        this.host.click("Save to Server");
        assertEquals(512, storedAsset("logo.png").getWidth());
        assertEquals(300, storedAsset("logo.png").getHeight());
        // Noise hardly compresses: at 512 px it is over 256 KB, so a smaller size is sent.
        assertTrue(storedAsset("top-right.png").getWidth() < 512);
        // The stored file must itself fit within the 256 KB upload limit.
        assertTrue(Files.size(run.resolve("config/mitavex_tablist/assets/top-right.png")) <= 256 * 1024);
        assertEquals("logo.png", storedConfig().logo.syncFile);
    }

    @Test
    void pagesEditLinesRanksAndPresetsInTheDraft() {
        this.host.join("Admin", 3);
        this.host.run("/tablist editor");
        this.host.click("Staff");
        // After Linea > and Bajar, the Grupo LP text is expected one field lower, at index 11,
        // with the Rango line at 12.
        assertEquals("Grupo LP: %luckperms_primary_group_name%", this.host.fields().get(12).getValue());
        this.host.click("Linea >");
        this.host.click("Bajar");
        assertEquals("Grupo LP: %luckperms_primary_group_name%", this.host.fields().get(11).getValue());
        assertEquals("Rango: %player_rank%", this.host.fields().get(12).getValue());
        // Quitar removes a line; after the save, the stored list is expected to hold seven lines.
        this.host.click("Quitar");
        this.host.click("Compact");

        this.host.click("Ranks");
        this.host.click("Move Down");
        // Move Down shifts the edited rank, and the page then reports rank 2 of 9.
        assertTrue(texts(this.host.screenFrame()).contains("Editing rank 2/9"));
        this.host.click("New Rank");
        // New Rank creates rank_10 and Delete removes it again, leaving nine ranks.
        assertEquals("rank_10", this.host.fields().getFirst().getValue());
        this.host.click("Delete");
        this.host.click("Popup");
        this.host.field(1, "Evento de hoy");
        this.host.click("Save to Server");

        var stored = storedConfig();
        assertEquals(List.of("Usuario: %player_displayname%", "Grupo LP: %luckperms_primary_group_name%", "Mundo: %world_name%"),
            stored.rightPanelLines.subList(0, 3).stream().map(line -> line.text).toList());
        assertEquals(7, stored.rightPanelLines.size());
        assertEquals("compact", stored.layout.rightPanelStyle);
        assertEquals("#7fd7ff", stored.secondaryColor);
        // sanitize orders ranks by weight again when the server stores them.
        assertEquals("owner", stored.ranks.getFirst().id);
        assertEquals(9, stored.ranks.size());
        assertEquals("Evento de hoy", stored.popups.getFirst().title);
    }

    @Test
    void buttonsThatRebuildAPageKeepWhatTheUserSet() throws Exception {
        this.host.join("Admin", 4);
        this.host.run("/tablist editor");
        this.host.click("Popup");
        // Pressing the toggle once leaves the first popup disabled in the stored config.
        this.host.click("Popup: ON");
        this.host.click("Images");
        // The logo name is typed without an extension and is expected back with .png added after
        // the upload.
        this.host.field(1, "marca/logo");
        this.host.pick(png("some.png", 64, 32, false).toString());
        this.host.click("Upload Logo");
        // Preset Sunset and Logo Pulse rebuild the page; the logo field must still hold the
        // uploaded name afterwards.
        this.host.click("Preset Sunset");
        this.host.click("Logo Pulse");
        assertEquals("marca/logo.png", this.host.fields().getFirst().getValue());
        this.host.click("Ranks");
        this.host.field(2, "DUENO");
        this.host.field(6, "1500");
        // Default FX is expected to set heartbeat as the first rank's icon animation, keeping the
        // label and weight typed just before.
        this.host.click("Default FX");
        this.host.click("Mover TAB");
        GuiGraphicsExtractor.DrawnText title = drawn(this.host.screenFrame(), "Example Server");
        // The drag by (+60, +40) is saved through Guardar and Volver and comes back in the
        // editor's final save.
        this.host.drag(title.x(), title.y(), title.x() + 60, title.y() + 40);
        this.host.click("Guardar");
        this.host.click("Volver");
        this.host.click("Save to Server");

        var stored = storedConfig();
        assertFalse(stored.popups.getFirst().enabled);
        assertEquals("marca/logo.png", stored.logo.syncFile);
        assertEquals("#ff9966", stored.accentColor);
        assertEquals("DUENO", stored.ranks.getFirst().label);
        assertEquals(1500, stored.ranks.getFirst().weight);
        assertEquals("heartbeat", stored.ranks.getFirst().iconAnimation);
        assertEquals(60, stored.layout.tabOffsetX);
        assertEquals(40, stored.layout.tabOffsetY);
    }

    @Test
    void smallWindowsScaleAndScrollAndClicksFollowTheLayout() {
        // A 320x200 window forces the editor layout to scale down.
        this.host.minecraft.getWindow().width = 320;
        this.host.minecraft.getWindow().height = 200;
        this.host.join("Admin", 3);
        this.host.run("/tablist editor");
        GuiGraphicsExtractor.DrawnText ranks = drawn(this.host.screenFrame(), "Ranks");
        assertTrue(ranks.x() < 100, "the 658 px layout is scaled into 320 px");
        // A scroll of -2 at (100, 100) moves the content up, so Ranks is drawn higher.
        this.host.command("scroll 100 100 -2");
        GuiGraphicsExtractor.DrawnText scrolled = drawn(this.host.screenFrame(), "Ranks");
        assertTrue(scrolled.y() < ranks.y());
        // Clicking at the drawn, scrolled position must hit Ranks, which shows that hit tests
        // follow the scaled and scrolled layout.
        this.host.click(Math.round(scrolled.x() + 2) + " " + Math.round(scrolled.y() + 2));
        assertTrue(texts(this.host.screenFrame()).contains("Rank data"));
    }

    @Test
    void moverTabDragsTheTabAndSavesTheOffsetsForEveryone() {
        this.host.join("Admin", 3);
        // /tablist pos opens the position screen without going through the editor.
        this.host.run("/tablist pos");
        assertEquals("TabOverlayPositionScreen", screenName());
        GuiGraphicsExtractor.DrawnText title = drawn(this.host.screenFrame(), "Example Server");
        this.host.drag(title.x(), title.y(), title.x() + 40, title.y() + 20);
        // Guardar sends the offsets at once; the stored config holds them with no editor save.
        this.host.click("Guardar");
        assertEquals(40, storedConfig().layout.tabOffsetX);
        assertEquals(20, storedConfig().layout.tabOffsetY);
        this.host.command("esc");
        assertNull(screenName());
        GuiGraphicsExtractor.DrawnText moved = drawn(this.host.frame(true), "Example Server");
        // With the TAB up, the title is drawn 40 px right of where the screen first drew it.
        assertEquals(title.x() + 40, moved.x(), 0.01);

        this.host.run("/tablist editor");
        this.host.field(2, "Sin guardar");
        this.host.click("Mover TAB");
        // Restablecer followed by Volver keeps the editor's unsaved title and leaves the stored X
        // offset at 40, because reset changes only the screen's copy and Guardar was not pressed.
        this.host.click("Restablecer");
        this.host.click("Volver");
        assertEquals("Sin guardar", this.host.fields().get(1).getValue());
        assertEquals(40, storedConfig().layout.tabOffsetX);
    }
}
