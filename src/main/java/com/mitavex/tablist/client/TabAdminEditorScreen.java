/*
 * An in-game admin editor that changes a private draft of the synced tab-list config across four
 * pages (general, images, popup, ranks) and sends the result to the server. The draft is
 * deep-copied from the client state. init() rebuilds every widget from the draft. Most button
 * handlers first write the current boxes back into the draft, then change it, then call init()
 * again so the widgets show the new state. Chosen PNGs are shrunk, re-encoded and held in
 * pendingUploads by asset path, then sent ahead of the config JSON on save. The whole layout is
 * drawn scaled and scrolled, so each mouse event is mapped into layout space before it reaches the
 * widgets.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.network.TabAssetUpload;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;

/**
 * Holds the draft, the layout geometry worked out in init(), and the widgets of the page being
 * shown; the widget fields are reassigned on every init(), so they always belong to the current
 * page.
 */
public class TabAdminEditorScreen extends Screen
{
    private static final int CARD_WIDTH = 260;
    private static final int GAP = 16;
    private static final int SECTION_SPACING = 30;
    private static final int FIELD_STEP = 34;
    private static final int SIDEBAR_WIDTH = 104;
    /**
     * Number of right-panel line boxes shown at once on the general page; visibleRightPanelStart
     * slides this window over the full line list.
     */
    private static final int RIGHT_PANEL_VISIBLE_FIELDS = 4;
    /**
     * Upper bound on one encoded upload, 256 * 1024 = 262144 bytes; normalizePngForUpload keeps
     * shrinking the image until it fits or gives up.
     */
    private static final int MAX_UPLOAD_BYTES = 256 * 1024;
    /**
     * Longest side, in pixels, of the first encode attempt; each retry lowers it by 128, down to a
     * floor of 128.
     */
    private static final int MAX_UPLOAD_DIMENSION = 512;

    /**
     * Line presets; applyRightPanelPreset and ensureEditableState copy them through copyInfoLines
     * before use, because List.of lists cannot be changed and the draft adds, removes and sets
     * lines in place.
     */
    private static final List<TabConfig.InfoLine> SURVIVAL_LINES = List.of(
        infoLine("Usuario: %player_displayname%", "#ffffff"),
        infoLine("Rango: %player_rank%", "#ff9f43"),
        infoLine("Mundo: %world_name%", "#7dd9ff"),
        infoLine("XYZ: %x% %y% %z%", "#c5b3ff"),
        infoLine("Dinero: %wallet_total%", "#7dff8a"),
        infoLine("Muertes: %deaths%", "#ff7676"),
        infoLine("Jugado: %playtime%", "#b8ffcf"),
        infoLine("Online: %online%/%max_players%", "#ffd36e")
    );
    private static final List<TabConfig.InfoLine> ECONOMY_LINES = List.of(
        infoLine("Usuario: %player_displayname%", "#ffffff"),
        infoLine("Rango: %player_rank%", "#ff9f43"),
        infoLine("Dinero: %wallet_total%", "#7dff8a"),
        infoLine("VIP Coins: %vip_coins%", "#78f2ff"),
        infoLine("Mundo: %world_name%", "#7dd9ff"),
        infoLine("Jugado: %playtime%", "#b8ffcf"),
        infoLine("Online: %online%/%max_players%", "#ffd36e")
    );
    private static final List<TabConfig.InfoLine> MINIMAL_LINES = List.of(
        infoLine("Usuario: %player_displayname%", "#ffffff"),
        infoLine("Rango: %player_rank%", "#ff9f43"),
        infoLine("Dinero: %wallet_total%", "#7dff8a"),
        infoLine("Online: %online%/%max_players%", "#ffd36e")
    );
    private static final List<TabConfig.InfoLine> STAFF_LINES = List.of(
        infoLine("Usuario: %player_displayname%", "#ffffff"),
        infoLine("Rango: %player_rank%", "#ff9f43"),
        infoLine("Grupo LP: %luckperms_primary_group_name%", "#78f2ff"),
        infoLine("Mundo: %world_name%", "#7dd9ff"),
        infoLine("XYZ: %x% %y% %z%", "#c5b3ff"),
        infoLine("Muertes: %deaths%", "#ff7676"),
        infoLine("Jugado: %playtime%", "#b8ffcf"),
        infoLine("Online: %online%/%max_players%", "#ffd36e")
    );

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * The draft being edited; being final, reloadFromState replaces its fields one by one instead
     * of swapping the object.
     */
    private final TabConfig workingCopy;
    /**
     * Asset path to PNG bytes waiting for the next save; insertion order is kept so uploads are
     * sent in the order they were picked, and choosing a file for the same path again replaces the
     * earlier bytes.
     */
    private final Map<String, byte[]> pendingUploads = new LinkedHashMap<>();

    private EditorPage currentPage = EditorPage.GENERAL;
    /**
     * Both indices are clamped into range by ensureEditableState, so they may be set past the end
     * and corrected later.
     */
    private int selectedRankIndex;
    private int selectedLineIndex;

    /**
     * Geometry below is in layout units, before layoutScale is applied, and is set only by init().
     */
    private int leftCardX;
    private int rightCardX;
    private int cardY;
    private int cardHeight;
    private int sidebarX;
    private int sidebarY;
    private int sidebarHeight;
    private int previewX;
    private int previewY;
    private int previewWidth;
    private int previewHeight;
    /**
     * Uniform scale and centring offset that map layout units onto the window; layoutWidth and
     * layoutHeight are the window size expressed in layout units.
     */
    private float layoutScale = 1.0F;
    private float layoutOffsetX;
    private float layoutOffsetY;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Vertical scroll in layout units, kept between zero and maxScrollOffset().
     */
    private double scrollOffset;

    /**
     * Ten generic box slots reused by every page; what each holds depends on currentPage, so a
     * save method must run while the page that built the boxes is still current. They stay null
     * until the first init(), which makes every save method a no-op before then.
     */
    private EditBox firstField;
    private EditBox secondField;
    private EditBox thirdField;
    private EditBox fourthField;
    private EditBox fifthField;
    private EditBox sixthField;
    private EditBox seventhField;
    private EditBox eighthField;
    private EditBox ninthField;
    private EditBox tenthField;

    /**
     * Boxes of the visible right-panel line window, separate from the ten slots; box i edits line
     * visibleRightPanelStart() + i.
     */
    private final List<EditBox> lineFields = new ArrayList<>();
    private Button tabGeneralButton;
    private Button tabImagesButton;
    private Button tabPopupButton;
    private Button tabRanksButton;
    private Button rankPrevButton;
    private Button rankNextButton;
    /**
     * Toggle slots reused across pages; refreshDynamicButtons relabels them according to
     * currentPage.
     */
    private Button toggleAButton;
    private Button toggleBButton;
    private Button toggleCButton;
    /**
     * Message drawn near the bottom of the screen; handlers overwrite it to report what they did.
     */
    private String status = "Server-side editor ready. Changes are saved on the server.";

    public TabAdminEditorScreen(Screen parent)
    {
        super(Component.literal("Mitavex TabList Admin"));
        this.parent = parent;
        // The draft is made editable before the indices are set, and no widgets exist yet, so
        // nothing reads the boxes until init() runs.
        this.workingCopy = freshWorkingCopy();
        this.ensureEditableState();
        this.selectedRankIndex = 0;
        this.selectedLineIndex = 0;
    }

    /**
     * Deep-copies the synced config by writing it to JSON with the shared Gson and reading it
     * back, so edits to the draft do not change the object held by TabClientState; sanitize then
     * normalises the copy.
     */
    static TabConfig freshWorkingCopy()
    {
        return TabConfig.sanitize(TabConfigManager.GSON.fromJson(TabConfigManager.GSON.toJson(TabClientState.getConfig()), TabConfig.class));
    }

    @Override
    protected void init()
    {
        ensureEditableState();
        // Old widgets are removed and lineFields is emptied too, since it is a separate list;
        // without that, stale boxes would pile up and saveGeneralFields would write from boxes no
        // longer on screen.
        this.clearWidgets();
        this.lineFields.clear();
        // 104 + 18 + 260 + 16 + 260 = 658 layout units for sidebar, spacing and both cards.
        int contentWidth = SIDEBAR_WIDTH + 18 + CARD_WIDTH + GAP + CARD_WIDTH;
        // Shrink the whole layout uniformly when the window is narrower than the content.
        this.layoutScale = Math.min(1.0F, Math.max(0.01F, (this.width - 16.0F) / contentWidth));
        // Example: a window 500 wide gives scale (500 - 16) / 658 ≈ 0.736 and layoutWidth ≈
        // round(500 / 0.736) = 680; any window at least 674 wide keeps scale 1 and layoutWidth
        // equal to the window width.
        this.layoutWidth = Math.max(1, Math.round(this.width / this.layoutScale));
        this.layoutHeight = Math.max(1, Math.round(this.height / this.layoutScale));
        // Rounding layoutWidth leaves a fraction of a pixel, which is split evenly on both sides
        // so the scaled layout stays centred.
        this.layoutOffsetX = (this.width - (this.layoutWidth * this.layoutScale)) / 2.0F;
        this.layoutOffsetY = (this.height - (this.layoutHeight * this.layoutScale)) / 2.0F;
        // Centres the content in layout space, but never closer than 18 units to the left edge;
        // with layoutWidth 680, (680 - 658) / 2 = 11, so the sidebar sits at 18.
        this.sidebarX = Math.max(18, (this.layoutWidth - contentWidth) / 2);
        this.sidebarY = 58;
        this.cardY = 58;
        // Cards are at least 420 units tall; a layout 600 units high gives 600 - 158 = 442.
        this.cardHeight = Math.max(420, this.layoutHeight - 158);
        this.sidebarHeight = this.cardHeight;
        this.leftCardX = this.sidebarX + SIDEBAR_WIDTH + 18;
        this.rightCardX = this.leftCardX + CARD_WIDTH + GAP;
        // The preview card appears only when the card is at least 532 tall, and then gets min(160,
        // cardHeight - 432), so at least 100; a 540 card gives 108 and a 600 card gives 160. It
        // starts 420 below the card top, under the page's fields.
        this.previewHeight = this.cardHeight >= 532 ? Math.min(160, this.cardHeight - 432) : 0;
        this.previewX = this.rightCardX + 10;
        this.previewY = this.cardY + 420;
        this.previewWidth = CARD_WIDTH - 20;
        // A resize can lower the scroll limit, so the old offset is pulled back into range.
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScrollOffset());

        this.buildTabs();
        this.buildPage();
        this.buildBottomActions();
    }

    /**
     * Four page buttons stacked 30 units apart under the sidebar's "Pages" label.
     */
    private void buildTabs()
    {
        int topY = this.sidebarY + 48;
        this.tabGeneralButton = this.addRenderableWidget(this.createTabButton(this.sidebarX + 10, topY, 84, "General", EditorPage.GENERAL));
        this.tabImagesButton = this.addRenderableWidget(this.createTabButton(this.sidebarX + 10, topY + 30, 84, "Images", EditorPage.IMAGES));
        this.tabPopupButton = this.addRenderableWidget(this.createTabButton(this.sidebarX + 10, topY + 60, 84, "Popup", EditorPage.POPUP));
        this.tabRanksButton = this.addRenderableWidget(this.createTabButton(this.sidebarX + 10, topY + 90, 84, "Ranks", EditorPage.RANKS));
    }

    private void buildPage()
    {
        switch (this.currentPage)
        {
            case GENERAL -> this.buildGeneralPage();
            case IMAGES -> this.buildImagesPage();
            case POPUP -> this.buildPopupPage();
            case RANKS -> this.buildRanksPage();
        }
    }

    /**
     * General page: ten identity and layout boxes on the left card, and on the right the visible
     * window of panel lines plus buttons to move, add, reorder, preset and restyle those lines.
     */
    private void buildGeneralPage()
    {
        ensureEditableState();
        int leftX = this.leftCardX + 14;
        int rightX = this.rightCardX + 14;
        int width = CARD_WIDTH - 28;
        int y = this.cardY + 58;
        // Computed once so the four line boxes and the selection underline use the same window
        // start.
        int visibleStart = this.visibleRightPanelStart();

        this.firstField = this.addField(leftX, y, width, this.workingCopy.serverName);
        this.secondField = this.addField(leftX, y + FIELD_STEP, width, this.workingCopy.headerTitle);
        this.thirdField = this.addField(leftX, y + FIELD_STEP * 2, width, this.workingCopy.headerSubtitle);
        this.fourthField = this.addField(leftX, y + FIELD_STEP * 3, width, this.workingCopy.footerText);
        this.fifthField = this.addField(leftX, y + FIELD_STEP * 4, width, this.workingCopy.accentColor);
        this.sixthField = this.addField(leftX, y + FIELD_STEP * 5, width, this.workingCopy.secondaryColor);
        this.seventhField = this.addField(leftX, y + FIELD_STEP * 6, width, Integer.toString(this.workingCopy.layout.centerWidth));
        this.eighthField = this.addField(leftX, y + FIELD_STEP * 7, width, Integer.toString(this.workingCopy.layout.rightPanelWidth));
        this.ninthField = this.addField(leftX, y + FIELD_STEP * 8, width, Integer.toString(this.workingCopy.layout.maxVisiblePlayers));
        this.tenthField = this.addField(leftX, y + FIELD_STEP * 9, width, Integer.toString(this.workingCopy.layout.playerSlotLimit));

        // Slots past the end of the list get an empty box; saving pads the list to match, so on a
        // two-line list the next save adds two empty lines.
        for (int index = 0; index < RIGHT_PANEL_VISIBLE_FIELDS; index++)
        {
            int actualIndex = visibleStart + index;
            String value = actualIndex < this.workingCopy.rightPanelLines.size() ? this.workingCopy.rightPanelLines.get(actualIndex).text : "";
            this.lineFields.add(this.addField(rightX, y + (FIELD_STEP * index), width, value));
        }

        // Every line button saves the boxes first so typed text reaches the draft before the
        // selection moves and init() rebuilds the boxes from it.
        this.addRenderableWidget(this.createActionButton("Linea <", rightX, y + 124, 74, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveGeneralFields();
            this.selectedLineIndex = Math.max(0, this.selectedLineIndex - 1);
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Agregar", rightX + 79, y + 124, 74, 20, ButtonTone.PRIMARY, button ->
        {
            this.saveGeneralFields();
            this.addRightPanelLine();
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Linea >", rightX + 158, y + 124, 74, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveGeneralFields();
            // Clamps to the last line; on an empty list max(0, -1) keeps the selection at 0.
            this.selectedLineIndex = Math.min(Math.max(0, this.workingCopy.rightPanelLines.size() - 1), this.selectedLineIndex + 1);
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Subir", rightX, y + 152, 74, 20, ButtonTone.GHOST, button ->
        {
            this.saveGeneralFields();
            this.moveRightPanelLine(-1);
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Quitar", rightX + 79, y + 152, 74, 20, ButtonTone.GHOST, button ->
        {
            this.saveGeneralFields();
            this.removeRightPanelLine();
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Bajar", rightX + 158, y + 152, 74, 20, ButtonTone.GHOST, button ->
        {
            this.saveGeneralFields();
            this.moveRightPanelLine(1);
            this.init();
        }));
        // The toggles change the draft and only relabel themselves, without init(), so the boxes
        // keep their content; the save still runs so the draft matches what is typed.
        this.toggleAButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Panel Derecho", this.workingCopy.layout.isRightPanelEnabled()), rightX, y + 184, 128, 20, ButtonTone.TOGGLE, button ->
        {
            this.saveGeneralFields();
            this.workingCopy.layout.rightPanelEnabled = !this.workingCopy.layout.isRightPanelEnabled();
            this.status = "Panel derecho " + (this.workingCopy.layout.isRightPanelEnabled() ? "activado" : "desactivado") + " en este borrador.";
            this.refreshDynamicButtons();
        }));
        this.toggleBButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Auto-ocultar", this.workingCopy.layout.isRightPanelAutoHide()), rightX + 133, y + 184, 99, 20, ButtonTone.TOGGLE, button ->
        {
            this.saveGeneralFields();
            this.workingCopy.layout.rightPanelAutoHide = !this.workingCopy.layout.isRightPanelAutoHide();
            this.status = this.workingCopy.layout.isRightPanelAutoHide()
                ? "Panel derecho se oculta tras " + this.workingCopy.layout.rightPanelAutoHideSeconds + " s; TAB lo vuelve a mostrar."
                : "Panel derecho siempre visible.";
            this.refreshDynamicButtons();
        }));
        // Preset and quick-line handlers save the boxes themselves, replace lines, and rebuild the
        // page.
        this.addRenderableWidget(this.createActionButton("Survival", rightX, y + 220, 112, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelPreset("survival")));
        this.addRenderableWidget(this.createActionButton("Economia", rightX + 120, y + 220, 112, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelPreset("economy")));
        this.addRenderableWidget(this.createActionButton("Minimal", rightX, y + 246, 112, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelPreset("minimal")));
        this.addRenderableWidget(this.createActionButton("Staff", rightX + 120, y + 246, 112, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelPreset("staff")));
        this.addRenderableWidget(this.createActionButton("Usuario", rightX, y + 278, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("user")));
        this.addRenderableWidget(this.createActionButton("Rango", rightX + 79, y + 278, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("rank")));
        this.addRenderableWidget(this.createActionButton("Dinero", rightX + 158, y + 278, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("money")));
        this.addRenderableWidget(this.createActionButton("Mundo", rightX, y + 304, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("world")));
        this.addRenderableWidget(this.createActionButton("Jugado", rightX + 79, y + 304, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("playtime")));
        this.addRenderableWidget(this.createActionButton("Online", rightX + 158, y + 304, 74, 20, ButtonTone.GHOST, button -> this.applyQuickLine("online")));
        // Visual presets set a style name plus panel width and colours; see
        // applyRightPanelVisualPreset.
        this.addRenderableWidget(this.createActionButton("Glass", rightX, y + 334, 54, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelVisualPreset("glass")));
        this.addRenderableWidget(this.createActionButton("Compact", rightX + 59, y + 334, 54, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelVisualPreset("compact")));
        this.addRenderableWidget(this.createActionButton("Premium", rightX + 118, y + 334, 54, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelVisualPreset("premium")));
        this.addRenderableWidget(this.createActionButton("Minimal", rightX + 177, y + 334, 55, 20, ButtonTone.SECONDARY, button -> this.applyRightPanelVisualPreset("minimal")));
    }

    /**
     * Images page: for the logo, top-right and right-panel images it shows a sync path, a fallback
     * texture and an animation box, with enable toggles, upload buttons and visual presets on the
     * right card.
     */
    private void buildImagesPage()
    {
        ensureEditableState();
        int leftX = this.leftCardX + 14;
        int rightX = this.rightCardX + 14;
        int width = CARD_WIDTH - 28;
        int y = this.cardY + 58;

        // The three sync-path boxes are 72 units narrower to leave room for the 68-unit toggle
        // buttons beside them.
        this.firstField = this.addField(leftX, y, width - 72, this.workingCopy.logo.syncFile);
        this.secondField = this.addField(leftX, y + 30, width - 72, this.workingCopy.topRightImage.syncFile);
        this.thirdField = this.addField(leftX, y + 60, width - 72, this.workingCopy.rightPanelImage.syncFile);
        this.fourthField = this.addField(leftX, y + 112, width, this.workingCopy.logo.texture);
        this.fifthField = this.addField(leftX, y + 142, width, this.workingCopy.topRightImage.texture);
        this.sixthField = this.addField(leftX, y + 172, width, this.workingCopy.rightPanelImage.texture);
        this.seventhField = this.addField(leftX, y + 224, width, this.workingCopy.logo.animation);
        this.eighthField = this.addField(leftX, y + 254, width, this.workingCopy.topRightImage.animation);
        this.ninthField = this.addField(leftX, y + 284, width, this.workingCopy.rightPanelImage.animation);

        // These toggles flip the enabled flag and relabel themselves only; they neither save the
        // boxes nor rebuild the page.
        this.toggleAButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Logo", this.workingCopy.logo.enabled), leftX + width - 68, y, 68, 20, ButtonTone.TOGGLE, button ->
        {
            this.workingCopy.logo.enabled = !this.workingCopy.logo.enabled;
            this.refreshDynamicButtons();
        }));
        this.toggleBButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Top", this.workingCopy.topRightImage.enabled), leftX + width - 68, y + 30, 68, 20, ButtonTone.TOGGLE, button ->
        {
            this.workingCopy.topRightImage.enabled = !this.workingCopy.topRightImage.enabled;
            this.refreshDynamicButtons();
        }));
        this.toggleCButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Right", this.workingCopy.rightPanelImage.enabled), leftX + width - 68, y + 60, 68, 20, ButtonTone.TOGGLE, button ->
        {
            this.workingCopy.rightPanelImage.enabled = !this.workingCopy.rightPanelImage.enabled;
            this.refreshDynamicButtons();
        }));

        // Each upload passes its path box and a fallback asset path; applyChosenPng later writes
        // the final path into that box.
        this.addRenderableWidget(this.createActionButton("Upload Logo", rightX, y, 92, 20, ButtonTone.PRIMARY, button -> this.choosePng(this.firstField, "logo.png")));
        this.addRenderableWidget(this.createActionButton("Upload Top", rightX + 98, y, 92, 20, ButtonTone.PRIMARY, button -> this.choosePng(this.secondField, "top-right.png")));
        this.addRenderableWidget(this.createActionButton("Upload Right", rightX, y + 30, 92, 20, ButtonTone.PRIMARY, button -> this.choosePng(this.thirdField, "right-panel.png")));
        // Saves before flipping because init() rebuilds every box from the draft, which would
        // otherwise discard typed values.
        this.addRenderableWidget(this.createActionButton(this.toggleText("Right Crop", this.workingCopy.rightPanelImage.cropToFit), rightX, y + 58, 190, 20, ButtonTone.TOGGLE, button ->
        {
            this.saveImageFields();
            this.workingCopy.rightPanelImage.cropToFit = !this.workingCopy.rightPanelImage.cropToFit;
            this.status = "Panel derecho en modo " + (this.workingCopy.rightPanelImage.cropToFit ? "recorte" : "ajuste") + ".";
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Preset Neon", rightX, y + 104, 92, 20, ButtonTone.SECONDARY, button -> this.applyPreset("neon")));
        this.addRenderableWidget(this.createActionButton("Preset Sunset", rightX + 98, y + 104, 92, 20, ButtonTone.SECONDARY, button -> this.applyPreset("sunset")));
        this.addRenderableWidget(this.createActionButton("Preset Frost", rightX, y + 132, 92, 20, ButtonTone.SECONDARY, button -> this.applyPreset("frost")));
        // Saves first, then overwrites the animation, so the rebuilt box shows "pulse" instead of
        // whatever was typed there.
        this.addRenderableWidget(this.createActionButton("Logo Pulse", rightX, y + 194, 92, 20, ButtonTone.GHOST, button ->
        {
            this.saveImageFields();
            this.workingCopy.logo.animation = "pulse";
            this.status = "Logo animation set to pulse.";
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Top Heart", rightX + 98, y + 194, 92, 20, ButtonTone.GHOST, button ->
        {
            this.saveImageFields();
            this.workingCopy.topRightImage.animation = "heartbeat";
            this.status = "Top image animation set to heartbeat.";
            this.init();
        }));
    }

    /**
     * Popup page: edits one popup, the one returned by editablePopup, through ten boxes plus
     * preset and daily toggles.
     */
    private void buildPopupPage()
    {
        ensureEditableState();
        int leftX = this.leftCardX + 14;
        int rightX = this.rightCardX + 14;
        int width = CARD_WIDTH - 28;
        int y = this.cardY + 58;
        // Captured by the handlers below, which change this object directly until the next init()
        // captures it again.
        TabConfig.EventPopupConfig popup = this.editablePopup();

        this.firstField = this.addField(leftX, y, width, popup.title);
        this.secondField = this.addField(leftX, y + FIELD_STEP, width, popup.subtitle);
        this.thirdField = this.addField(leftX, y + FIELD_STEP * 2, width, popup.ctaLabel);
        this.fourthField = this.addField(leftX, y + FIELD_STEP * 3, width, popup.ctaUrl);
        this.fifthField = this.addField(leftX, y + FIELD_STEP * 4, width - 72, popup.image.syncFile);
        this.sixthField = this.addField(leftX, y + FIELD_STEP * 5, width, popup.popupId);
        this.seventhField = this.addField(leftX, y + FIELD_STEP * 6, width, popup.startDate);
        this.eighthField = this.addField(leftX, y + FIELD_STEP * 7, width, popup.endDate);
        this.ninthField = this.addField(leftX, y + FIELD_STEP * 8, width, Integer.toString(popup.priority));
        this.tenthField = this.addField(leftX, y + FIELD_STEP * 9, width, popup.image.animation);
        // Sits beside the narrowed image box, level with it at the fifth row.
        this.toggleAButton = this.addRenderableWidget(this.createActionButton(this.toggleText("Popup", popup.enabled), leftX + width - 68, y + FIELD_STEP * 4, 68, 20, ButtonTone.TOGGLE, button ->
        {
            popup.enabled = !popup.enabled;
            this.refreshDynamicButtons();
        }));

        this.addRenderableWidget(this.createActionButton("Upload Popup", rightX, y, 110, 20, ButtonTone.PRIMARY, button -> this.choosePng(this.fifthField, "popup/custom-popup.png")));
        // These three buttons change the popup object without saving or rebuilding, so the boxes
        // keep their content and only the status text changes on screen.
        this.addRenderableWidget(this.createActionButton("Use Border", rightX, y + 28, 110, 20, ButtonTone.SECONDARY, button ->
        {
            popup.panelEffect.preset = "border_pulse";
            this.status = "Popup panel preset changed to border_pulse.";
        }));
        this.addRenderableWidget(this.createActionButton("Use Aurora", rightX, y + 52, 110, 20, ButtonTone.SECONDARY, button ->
        {
            popup.panelEffect.preset = "aurora";
            this.status = "Popup panel preset changed to aurora.";
        }));
        this.addRenderableWidget(this.createActionButton("Toggle Daily", rightX, y + 80, 110, 20, ButtonTone.TOGGLE, button ->
        {
            popup.showOncePerDay = !popup.showOncePerDay;
            this.status = "Popup showOncePerDay: " + popup.showOncePerDay;
        }));
    }

    /**
     * Ranks page: edits the selected rank's fields, and offers navigation, creation, deletion,
     * reordering, icon upload and a default icon effect.
     */
    private void buildRanksPage()
    {
        ensureEditableState();
        int leftX = this.leftCardX + 14;
        int rightX = this.rightCardX + 14;
        int width = CARD_WIDTH - 28;
        int y = this.cardY + 58;
        // selectedRank clamps the index first, so this is always an existing rank.
        TabConfig.RankDefinition rank = this.selectedRank();

        this.firstField = this.addField(leftX, y, width, rank.id);
        this.secondField = this.addField(leftX, y + FIELD_STEP, width, rank.label);
        this.thirdField = this.addField(leftX, y + FIELD_STEP * 2, width, rank.color);
        this.fourthField = this.addField(leftX, y + FIELD_STEP * 3, width, rank.badgeColor);
        this.fifthField = this.addField(leftX, y + FIELD_STEP * 4, width, rank.iconGlyph);
        this.sixthField = this.addField(leftX, y + FIELD_STEP * 5, width, Integer.toString(rank.weight));
        // Lists are joined with ", " for editing; saveRankFields splits them back on commas.
        this.seventhField = this.addField(leftX, y + FIELD_STEP * 6, width, String.join(", ", rank.groups));
        this.eighthField = this.addField(leftX, y + FIELD_STEP * 7, width, String.join(", ", rank.permissionNodes));
        this.ninthField = this.addField(leftX, y + FIELD_STEP * 8, width, rank.iconSyncFile);
        this.tenthField = this.addField(leftX, y + FIELD_STEP * 9, width, rank.iconTexture);

        this.rankPrevButton = this.addRenderableWidget(this.createActionButton("< Prev", rightX, y, 90, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveRankFields();
            this.selectedRankIndex = Math.max(0, this.selectedRankIndex - 1);
            this.init();
        }));
        this.rankNextButton = this.addRenderableWidget(this.createActionButton("Next >", rightX + 100, y, 90, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveRankFields();
            // Clamps to the last rank, so pressing Next on the last rank keeps it selected.
            this.selectedRankIndex = Math.min(this.workingCopy.ranks.size() - 1, this.selectedRankIndex + 1);
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("New Rank", rightX, y + 28, 90, 20, ButtonTone.PRIMARY, button ->
        {
            this.saveRankFields();
            // The id is built from the count: with three ranks, the new one is rank_4, or the next
            // number that no rank holds yet.
            List<String> ids = this.workingCopy.ranks.stream().map(definition -> definition.id).toList();
            int number = this.workingCopy.ranks.size() + 1;
            while (ids.contains("rank_" + number))
            {
                number++;
            }
            this.workingCopy.ranks.add(TabConfig.RankDefinition.sample("rank_" + number, "RANK", "#ffffff", "#44515b", "*", 100, List.of(), List.of(), List.of(), List.of()));
            // The new rank is appended at the end and becomes the selection.
            this.selectedRankIndex = this.workingCopy.ranks.size() - 1;
            this.status = "New rank created.";
            this.init();
        }));
        // Refuses to remove the last remaining rank; otherwise it removes the selected rank and
        // steps back one, so deleting index 0 of three keeps index 0, which now holds the former
        // second rank.
        this.addRenderableWidget(this.createActionButton("Delete", rightX + 100, y + 28, 90, 20, ButtonTone.GHOST, button ->
        {
            if (this.workingCopy.ranks.size() <= 1)
            {
                this.status = "At least one rank must remain.";
                return;
            }
            this.workingCopy.ranks.remove(this.selectedRankIndex);
            this.selectedRankIndex = Math.max(0, this.selectedRankIndex - 1);
            this.status = "Rank removed.";
            this.init();
        }));
        // Both move handlers save first, then swap with the neighbour; see moveRank.
        this.addRenderableWidget(this.createActionButton("Move Up", rightX, y + 56, 90, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveRankFields();
            this.moveRank(-1);
            this.init();
        }));
        this.addRenderableWidget(this.createActionButton("Move Down", rightX + 100, y + 56, 90, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveRankFields();
            this.moveRank(1);
            this.init();
        }));
        // The fallback path uses the rank id as it was when the page was built, e.g. rank_4 gives
        // ranks/rank_4.png.
        this.addRenderableWidget(this.createActionButton("Upload Icon", rightX, y + 84, 90, 20, ButtonTone.PRIMARY, button -> this.choosePng(this.ninthField, "ranks/" + rank.id + ".png")));
        // Saves first, then sets the icon animation and glow on the rank captured when the page
        // was built.
        this.addRenderableWidget(this.createActionButton("Default FX", rightX + 100, y + 84, 90, 20, ButtonTone.GHOST, button ->
        {
            this.saveRankFields();
            rank.iconAnimation = "heartbeat";
            rank.iconGlow = true;
            this.status = "Rank icon effect set to heartbeat.";
            this.init();
        }));
    }

    /**
     * Four buttons placed around the layout centre; with layoutWidth 680 they start at 96, 186,
     * 346 and 474.
     */
    private void buildBottomActions()
    {
        int bottomY = this.layoutHeight - 28;
        // Saves the page, then opens the position screen with this screen as its parent; offsets
        // come back through keepTabOffsets.
        this.addRenderableWidget(this.createActionButton("Mover TAB", this.layoutWidth / 2 - 244, bottomY, 84, 20, ButtonTone.SECONDARY, button ->
        {
            this.saveCurrentPage();
            this.minecraft.gui.setScreen(new TabOverlayPositionScreen(this));
        }));
        this.addRenderableWidget(this.createActionButton("Save to Server", this.layoutWidth / 2 - 154, bottomY, 150, 20, ButtonTone.PRIMARY, button -> this.saveToServer()));
        this.addRenderableWidget(this.createActionButton("Reload Draft", this.layoutWidth / 2 + 6, bottomY, 120, 20, ButtonTone.SECONDARY, button -> this.reloadFromState()));
        this.addRenderableWidget(this.createActionButton("Close", this.layoutWidth / 2 + 134, bottomY, 80, 20, ButtonTone.GHOST, button -> this.onClose()));
    }

    /**
     * Every box is 18 units tall and takes up to 512 characters; the built-in border is off
     * because StyledEditBox paints its own frame, and a null value shows as an empty box.
     */
    private EditBox addField(int x, int y, int width, String value)
    {
        EditBox field = new StyledEditBox(x, y, width, 18);
        field.setMaxLength(512);
        field.setBordered(false);
        field.setValue(value == null ? "" : value);
        this.addRenderableWidget(field);
        return field;
    }

    /**
     * Saves before switching because the ten slots are read according to currentPage; switching
     * first would store one page's boxes into another page's fields.
     */
    private void switchPage(EditorPage page)
    {
        this.saveCurrentPage();
        this.currentPage = page;
        this.init();
    }

    private void saveCurrentPage()
    {
        this.ensureEditableState();

        switch (this.currentPage)
        {
            case GENERAL -> this.saveGeneralFields();
            case IMAGES -> this.saveImageFields();
            case POPUP -> this.savePopupFields();
            case RANKS -> this.saveRankFields();
        }
    }

    /**
     * Copies the general page's boxes into the draft. Text is stored exactly as typed; numbers go
     * through parseInt and keep their old value on bad input, so "abc" in a width box changes
     * nothing.
     */
    private void saveGeneralFields()
    {
        if (this.firstField == null)
        {
            return;
        }

        this.workingCopy.serverName = this.firstField.getValue();
        this.workingCopy.headerTitle = this.secondField.getValue();
        this.workingCopy.headerSubtitle = this.thirdField.getValue();
        this.workingCopy.footerText = this.fourthField.getValue();
        this.workingCopy.accentColor = this.fifthField.getValue();
        this.workingCopy.secondaryColor = this.sixthField.getValue();
        this.workingCopy.layout.centerWidth = this.parseInt(this.seventhField.getValue(), this.workingCopy.layout.centerWidth);
        this.workingCopy.layout.rightPanelWidth = this.parseInt(this.eighthField.getValue(), this.workingCopy.layout.rightPanelWidth);
        this.workingCopy.layout.maxVisiblePlayers = this.parseInt(this.ninthField.getValue(), this.workingCopy.layout.maxVisiblePlayers);
        this.workingCopy.layout.playerSlotLimit = this.parseInt(this.tenthField.getValue(), this.workingCopy.layout.playerSlotLimit);

        // Uses the same window start as buildGeneralPage, since selection and list size have not
        // changed since then, so box i lands on line visibleStart + i; the list is padded first so
        // every target index exists.
        int visibleStart = this.visibleRightPanelStart();
        this.ensureRightPanelLineCount(visibleStart + this.lineFields.size());
        for (int index = 0; index < this.lineFields.size(); index++)
        {
            this.workingCopy.rightPanelLines.get(visibleStart + index).text = this.lineFields.get(index).getValue();
        }
    }

    /**
     * Copies the images page's boxes into the three image configs, trimming each value.
     */
    private void saveImageFields()
    {
        if (this.firstField == null)
        {
            return;
        }

        this.workingCopy.logo.syncFile = this.firstField.getValue().trim();
        this.workingCopy.topRightImage.syncFile = this.secondField.getValue().trim();
        this.workingCopy.rightPanelImage.syncFile = this.thirdField.getValue().trim();
        this.workingCopy.logo.texture = this.fourthField.getValue().trim();
        this.workingCopy.topRightImage.texture = this.fifthField.getValue().trim();
        this.workingCopy.rightPanelImage.texture = this.sixthField.getValue().trim();
        this.workingCopy.logo.animation = this.seventhField.getValue().trim();
        this.workingCopy.topRightImage.animation = this.eighthField.getValue().trim();
        this.workingCopy.rightPanelImage.animation = this.ninthField.getValue().trim();
    }

    /**
     * Copies the popup boxes into the popup from editablePopup, trimming every field except title,
     * subtitle and the call-to-action fields.
     */
    private void savePopupFields()
    {
        if (this.firstField == null)
        {
            return;
        }

        TabConfig.EventPopupConfig popup = this.editablePopup();
        popup.title = this.firstField.getValue();
        popup.subtitle = this.secondField.getValue();
        popup.ctaLabel = this.thirdField.getValue();
        popup.ctaUrl = this.fourthField.getValue();
        popup.image.syncFile = this.fifthField.getValue().trim();
        // A non-blank sync file clears the texture name and sets the image to 360 by 360.
        if (!popup.image.syncFile.isBlank())
        {
            popup.image.texture = "";
            popup.image.width = 360;
            popup.image.height = 360;
        }
        popup.popupId = this.sixthField.getValue().trim();
        popup.startDate = this.seventhField.getValue().trim();
        popup.endDate = this.eighthField.getValue().trim();
        popup.priority = this.parseInt(this.ninthField.getValue(), popup.priority);
        popup.image.animation = this.tenthField.getValue().trim();
        // The edited popup becomes both the single popup and the only entry of popups, so any
        // entries after the first are not kept.
        this.workingCopy.popup = popup;
        this.workingCopy.popups = new ArrayList<>(List.of(popup));
    }

    /**
     * Copies the rank boxes into the selected rank, trimming all text; weight keeps its old value
     * when the box does not parse, and the two list boxes are split on commas.
     */
    private void saveRankFields()
    {
        if (this.firstField == null)
        {
            return;
        }

        TabConfig.RankDefinition rank = this.selectedRank();
        rank.id = this.firstField.getValue().trim();
        rank.label = this.secondField.getValue().trim();
        rank.color = this.thirdField.getValue().trim();
        rank.badgeColor = this.fourthField.getValue().trim();
        rank.iconGlyph = this.fifthField.getValue().trim();
        rank.weight = this.parseInt(this.sixthField.getValue(), rank.weight);
        rank.groups = this.splitList(this.seventhField.getValue());
        rank.permissionNodes = this.splitList(this.eighthField.getValue());
        rank.iconSyncFile = this.ninthField.getValue().trim();
        rank.iconTexture = this.tenthField.getValue().trim();
    }

    /**
     * Copies only the two offsets; every other layout value in the draft stays as edited.
     */
    void keepTabOffsets(TabConfig.LayoutConfig layout)
    {
        // The position screen saved these offsets, so the next save of this draft keeps them.
        this.workingCopy.layout.tabOffsetX = layout.tabOffsetX;
        this.workingCopy.layout.tabOffsetY = layout.tabOffsetY;
    }

    /**
     * Rebuilds the draft from the synced config through the same JSON round trip as
     * freshWorkingCopy, copying it into the existing object one field at a time. It drops pending
     * uploads and rebuilds the current page without saving it first, so the boxes show the
     * reloaded values.
     */
    private void reloadFromState()
    {
        TabConfig current = TabConfig.sanitize(TabConfigManager.GSON.fromJson(TabConfigManager.GSON.toJson(TabClientState.getConfig()), TabConfig.class));
        this.workingCopy.serverName = current.serverName;
        this.workingCopy.headerTitle = current.headerTitle;
        this.workingCopy.headerSubtitle = current.headerSubtitle;
        this.workingCopy.footerText = current.footerText;
        this.workingCopy.accentColor = current.accentColor;
        this.workingCopy.secondaryColor = current.secondaryColor;
        this.workingCopy.tabEffects = current.tabEffects;
        this.workingCopy.layout = current.layout;
        this.workingCopy.logo = current.logo;
        this.workingCopy.topRightImage = current.topRightImage;
        this.workingCopy.rightPanelImage = current.rightPanelImage;
        this.workingCopy.popup = current.popup;
        this.workingCopy.popups = current.popups;
        this.workingCopy.rightPanelLines = current.rightPanelLines;
        this.workingCopy.ranks = current.ranks;
        this.workingCopy.defaultRank = current.defaultRank;
        this.ensureEditableState();
        this.pendingUploads.clear();
        // Keeps the same rank selected when it still exists, otherwise the last one.
        this.selectedRankIndex = Math.min(this.selectedRankIndex, Math.max(0, this.workingCopy.ranks.size() - 1));
        this.status = "Draft reloaded from synced server config.";
        this.init();
    }

    /**
     * Saves the open page, sends every pending upload, then sends the sanitized draft as JSON.
     * Uploads go before the config, so the images are sent ahead of the config that names their
     * paths.
     */
    private void saveToServer()
    {
        this.saveCurrentPage();

        for (Map.Entry<String, byte[]> entry : this.pendingUploads.entrySet())
        {
            NetworkHandler.sendAssetUpload(new TabAssetUpload(entry.getKey(), entry.getValue()));
        }

        String configJson = TabConfigManager.GSON.toJson(TabConfig.sanitize(this.workingCopy));
        NetworkHandler.sendEditorSave(configJson, List.of());
        // The count is read before clearing so the status can report how many images went out.
        int uploadCount = this.pendingUploads.size();
        this.pendingUploads.clear();
        this.status = "Guardado enviado al servidor" + (uploadCount > 0 ? " con " + uploadCount + " imagen(es)." : ".");
    }

    /**
     * Opens a native PNG-only open dialog. The filter name and pattern are allocated as native
     * UTF-8 buffers and must stay alive until the callback runs, which is why they are freed there
     * instead of here.
     */
    private void choosePng(EditBox pathField, String fallbackPath)
    {
        ByteBuffer name = MemoryUtil.memUTF8("PNG");
        ByteBuffer pattern = MemoryUtil.memUTF8("png");
        SDL_DialogFileFilter.Buffer filters = SDL_DialogFileFilter.calloc(1);
        filters.get(0).name(name).pattern(pattern);
        // The one-element array lets the callback lambda reach its own native callback object so
        // it can free it once it has run.
        final SDL_DialogFileCallback[] holder = new SDL_DialogFileCallback[1];
        holder[0] = SDL_DialogFileCallback.create((userdata, filelist, filter) ->
        {
            // filelist is 0 on error, and its first entry is 0 when the user cancels (SDL's zenity
            // dialog gives an empty entry instead); all give a null path. The path is copied into a
            // Java string here, inside the callback, before the hop to the client thread.
            long first = filelist == 0L ? 0L : MemoryUtil.memGetAddress(filelist);
            String picked = first == 0L ? "" : MemoryUtil.memUTF8(first);
            Path chosen = picked.isEmpty() ? null : Path.of(picked);
            // Native buffers are released and the result applied on the client thread.
            Minecraft.getInstance().execute(() ->
            {
                holder[0].free();
                filters.free();
                MemoryUtil.memFree(name);
                MemoryUtil.memFree(pattern);
                this.applyChosenPng(pathField, fallbackPath, chosen);
            });
        });
        // Shows the dialog with no parent window, no default location and single selection; the
        // call returns before a file is chosen, and the result arrives only through the callback.
        SDLDialog.SDL_ShowOpenFileDialog(holder[0], 0L, 0L, filters, (CharSequence)null, false);
    }

    /**
     * Turns a picked file into a pending upload; a null path means cancel or error and only
     * updates the status.
     */
    private void applyChosenPng(EditBox pathField, String fallbackPath, Path selectedPath)
    {
        if (selectedPath == null)
        {
            this.status = "Seleccion de imagen cancelada.";
            return;
        }

        try
        {
            byte[] bytes = this.normalizePngForUpload(selectedPath);
            // The path box wins when it has text; otherwise the fallback is used, and ".png" is
            // appended when missing, so "icons/star" becomes "icons/star.png" while "LOGO.PNG" is
            // kept, since the check ignores case.
            String assetPath = pathField.getValue().isBlank() ? fallbackPath : pathField.getValue().trim();
            if (!assetPath.toLowerCase(Locale.ROOT).endsWith(".png"))
            {
                assetPath = assetPath + ".png";
            }

            pathField.setValue(assetPath);
            // Putting the same path again replaces the earlier bytes.
            this.pendingUploads.put(assetPath, bytes);
            // Size in whole KB by integer division: 150000 bytes shows as 146 KB.
            this.status = "Imagen optimizada y lista: " + assetPath + " (" + (bytes.length / 1024) + " KB)";
        }
        catch (IOException exception)
        {
            this.status = "No se pudo preparar la imagen: " + exception.getMessage();
        }
    }

    /**
     * Reads the file and re-encodes it as PNG, lowering the size limit until the bytes fit under
     * MAX_UPLOAD_BYTES. ImageIO.read returns null when no installed reader accepts the file, and
     * any format it can read is accepted.
     */
    private byte[] normalizePngForUpload(Path selectedPath) throws IOException
    {
        BufferedImage source = ImageIO.read(selectedPath.toFile());
        if (source == null)
        {
            throw new IOException("el archivo no parece ser un PNG valido");
        }

        int targetMax = MAX_UPLOAD_DIMENSION;
        byte[] encoded = this.encodeScaledPng(source, targetMax);
        // The limit goes 512, 384, 256, 128, so there are at most four encodes.
        while (encoded.length > MAX_UPLOAD_BYTES && targetMax > 128)
        {
            targetMax = Math.max(128, targetMax - 128);
            encoded = this.encodeScaledPng(source, targetMax);
        }

        // Still too large at 128 pixels, so the image is refused.
        if (encoded.length > MAX_UPLOAD_BYTES)
        {
            throw new IOException("la imagen sigue pesando " + (encoded.length / 1024) + " KB tras optimizarla");
        }

        return encoded;
    }

    /**
     * Draws the source into a new ARGB image whose longest side is at most maxDimension, keeping
     * the aspect ratio, and encodes it as PNG.
     */
    private byte[] encodeScaledPng(BufferedImage source, int maxDimension) throws IOException
    {
        int width = source.getWidth();
        int height = source.getHeight();
        // The scale is capped at 1 so images are never enlarged; 2000 by 1000 with a limit of 512
        // gives scale 0.256 and 512 by 256, while 100 by 50 stays as is.
        double scale = Math.min(1.0D, (double)maxDimension / Math.max(width, height));
        // Each side is at least 1 pixel: 5000 by 1 at limit 512 would round its height to 0 and
        // becomes 512 by 1.
        int scaledWidth = Math.max(1, (int)Math.round(width * scale));
        int scaledHeight = Math.max(1, (int)Math.round(height * scale));

        // ARGB output keeps any transparency of the source.
        BufferedImage output = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = output.createGraphics();
        try
        {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.drawImage(source, 0, 0, scaledWidth, scaledHeight, null);
        }
        finally
        {
            // Releases the graphics context even when drawing throws.
            graphics.dispose();
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ImageIO.write returns false when it has no writer for the format.
        if (!ImageIO.write(output, "png", outputStream))
        {
            throw new IOException("no se pudo codificar la imagen PNG");
        }

        return outputStream.toByteArray();
    }

    /**
     * Swing-based file picker: it returns the chosen path, or null when no display is available,
     * the dialog is cancelled, or the chooser throws a runtime exception.
     */
    private Path chooseSwingPngPath()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return null;
        }

        try
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
            int result = chooser.showOpenDialog(null);
            if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
            {
                return null;
            }

            return chooser.getSelectedFile().toPath();
        }
        catch (RuntimeException exception)
        {
            return null;
        }
    }

    /**
     * Saves the images page, then sets accent and secondary colours and the tab effect preset,
     * motion and glow; an unknown name returns without status or rebuild.
     */
    private void applyPreset(String preset)
    {
        this.saveImageFields();
        switch (preset)
        {
            case "neon" ->
            {
                this.workingCopy.accentColor = "#ff7a18";
                this.workingCopy.secondaryColor = "#5cf7ff";
                this.workingCopy.tabEffects.preset = "shimmer";
                this.workingCopy.tabEffects.motionPreset = "float";
                this.workingCopy.tabEffects.glow = true;
            }
            case "sunset" ->
            {
                this.workingCopy.accentColor = "#ff9966";
                this.workingCopy.secondaryColor = "#ffd166";
                this.workingCopy.tabEffects.preset = "border_pulse";
                this.workingCopy.tabEffects.motionPreset = "heartbeat";
                this.workingCopy.tabEffects.glow = true;
            }
            case "frost" ->
            {
                this.workingCopy.accentColor = "#71c7ff";
                this.workingCopy.secondaryColor = "#d8fff3";
                this.workingCopy.tabEffects.preset = "aurora";
                this.workingCopy.tabEffects.motionPreset = "float";
                this.workingCopy.tabEffects.glow = false;
            }
            default ->
            {
                return;
            }
        }

        this.status = "Visual preset applied: " + preset;
        this.init();
    }

    /**
     * Draws the background at window size, then everything else inside one transform: offset,
     * scale, then a shift up by scrollOffset, so layout point (x, y) lands at offset + scale * (x,
     * y - scroll). The layoutMouse methods apply the inverse of this mapping.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        // Drawn before the transform so it fills the whole window unscaled.
        this.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.enableScissor(0, 0, this.width, this.height);
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.layoutOffsetX, this.layoutOffsetY);
        graphics.pose().scale(this.layoutScale, this.layoutScale);
        graphics.pose().translate(0.0F, (float)-this.scrollOffset);

        this.drawBackdrop(graphics);
        this.drawSidebar(graphics);
        this.drawCard(graphics, this.leftCardX, this.cardY, CARD_WIDTH, this.cardHeight, 0xFF51D7FF, 0xFF2F4F63);
        this.drawCard(graphics, this.rightCardX, this.cardY, CARD_WIDTH, this.cardHeight, 0xFFFFB457, 0xFF694624);
        if (this.previewHeight > 0)
        {
            this.drawCard(graphics, this.previewX, this.previewY, this.previewWidth, this.previewHeight, 0xFF8599FF, 0xFF6EF0D1);
        }
        // leftCardX + 260 + 8 is the middle of the 16-unit gap between the cards.
        graphics.centeredText(this.font, this.title, this.leftCardX + CARD_WIDTH + 8, 34, 0xFFFFFFFF);
        graphics.centeredText(this.font, this.subtitleForPage(), this.leftCardX + CARD_WIDTH + 8, 46, 0xFFA9C6DE);
        this.drawHeaders(graphics);
        this.drawLabels(graphics);
        if (this.previewHeight > 0)
        {
            this.drawPreviewCard(graphics);
        }
        this.drawStatusBadges(graphics);

        // Three footer lines at 58, 46 and 34 above the layout bottom, clear of the buttons at 28.
        this.drawTrimmedCenteredString(graphics, this.status, this.layoutWidth / 2, this.layoutHeight - 58, this.layoutWidth - 48, 0xFFCFE9FF);
        this.drawTrimmedCenteredString(graphics, "Uploads pendientes: " + this.pendingUploads.size() + "  |  Permiso: mitavex.tablist.editor / OP 3+", this.layoutWidth / 2, this.layoutHeight - 46, this.layoutWidth - 48, 0xFFB8FFD2);
        this.drawTrimmedCenteredString(graphics, "El servidor valida y sincroniza la config final.", this.layoutWidth / 2, this.layoutHeight - 34, this.layoutWidth - 48, 0xFFAAAAAA);
        // Widgets are drawn inside the same transform and get the mouse in layout units, so hover
        // states match where they appear.
        super.extractRenderState(graphics, (int)Math.round(this.layoutMouseX(mouseX)), (int)Math.round(this.layoutMouseY(mouseY)), partialTick);
        graphics.pose().popMatrix();
        graphics.disableScissor();
        this.drawScrollIndicator(graphics);
    }

    /**
     * Each mouse handler maps positions into layout space before the widgets see them.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        return super.mouseClicked(this.layoutEvent(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event)
    {
        return super.mouseReleased(this.layoutEvent(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY)
    {
        // Drag deltas are divided by the scale: at scale 0.5, 10 screen pixels become 20 layout
        // units.
        return super.mouseDragged(this.layoutEvent(event), dragX / this.layoutScale, dragY / this.layoutScale);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY)
    {
        super.mouseMoved(this.layoutMouseX(mouseX), this.layoutMouseY(mouseY));
    }

    /**
     * Scrolling the layout takes priority: each notch moves 24 units, and the event is consumed
     * only when the offset actually changes; at either end it passes on to the widgets with mapped
     * coordinates.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY)
    {
        double maxScroll = this.maxScrollOffset();
        if (maxScroll > 0.0D && deltaY != 0.0D)
        {
            // Scrolling down gives negative deltaY, so from offset 30 one notch down yields 54,
            // capped at maxScroll.
            double next = Math.max(0.0D, Math.min(maxScroll, this.scrollOffset - (deltaY * 24.0D)));
            if (next != this.scrollOffset)
            {
                this.scrollOffset = next;
                return true;
            }
        }
        return super.mouseScrolled(this.layoutMouseX(mouseX), this.layoutMouseY(mouseY), deltaX, deltaY);
    }

    // Converts screen coordinates into the scaled and scrolled layout space.
    private MouseButtonEvent layoutEvent(MouseButtonEvent event)
    {
        // Only the position changes; the button info is passed through.
        return new MouseButtonEvent(this.layoutMouseX(event.x()), this.layoutMouseY(event.y()), event.buttonInfo());
    }

    private double layoutMouseX(double mouseX)
    {
        return (mouseX - this.layoutOffsetX) / this.layoutScale;
    }

    private double layoutMouseY(double mouseY)
    {
        // The scroll offset is added because content is drawn shifted up by it; at scale 1 with no
        // offset and scroll 50, a click at y 100 hits layout y 150.
        return ((mouseY - this.layoutOffsetY) / this.layoutScale) + this.scrollOffset;
    }

    /**
     * The content ends 24 units below the cards. Since cardHeight is at least 420, the bottom is
     * at least 502, so scrolling exists only when layoutHeight is below 502; a layout 420 high can
     * scroll 82 units.
     */
    private double maxScrollOffset()
    {
        int contentBottom = Math.max(this.cardY + this.cardHeight + 24, this.layoutHeight);
        return Math.max(0.0D, contentBottom - this.layoutHeight);
    }

    /**
     * Drawn in window pixels after the transform is popped; the thumb size reflects the visible
     * share of the content. A 400-pixel window has a 384 track, and with layoutHeight 420 and max
     * scroll 82 the thumb is round(384 * 420 / 502) = 321 tall with 63 pixels of travel.
     */
    private void drawScrollIndicator(GuiGraphicsExtractor graphics)
    {
        double maxScroll = this.maxScrollOffset();
        // Nothing to draw when there is no scroll or the window is too short for a track.
        if (maxScroll <= 0.0D || this.height < 40)
        {
            return;
        }

        int trackTop = 8;
        int trackHeight = this.height - 16;
        int thumbHeight = Math.max(18, (int)Math.round(trackHeight * (this.layoutHeight / (double)(this.layoutHeight + maxScroll))));
        int thumbTravel = trackHeight - thumbHeight;
        int thumbTop = trackTop + (int)Math.round(thumbTravel * (this.scrollOffset / maxScroll));
        graphics.fill(this.width - 5, trackTop, this.width - 2, trackTop + trackHeight, 0x66313D49);
        graphics.fill(this.width - 5, thumbTop, this.width - 2, thumbTop + thumbHeight, 0xCC79D9F2);
    }

    /**
     * Sidebar panel: a gradient body, top and bottom edge bars, a title strip, and fixed labels at
     * its top and bottom.
     */
    private void drawSidebar(GuiGraphicsExtractor graphics)
    {
        graphics.fillGradient(this.sidebarX, this.sidebarY, this.sidebarX + SIDEBAR_WIDTH, this.sidebarY + this.sidebarHeight, 0xD4121821, 0xCE090C12);
        graphics.fill(this.sidebarX - 2, this.sidebarY - 2, this.sidebarX + SIDEBAR_WIDTH + 2, this.sidebarY, 0xFF6ED8FF);
        graphics.fill(this.sidebarX - 2, this.sidebarY + this.sidebarHeight, this.sidebarX + SIDEBAR_WIDTH + 2, this.sidebarY + this.sidebarHeight + 2, 0xFF273A4A);
        graphics.fillGradient(this.sidebarX + 8, this.sidebarY + 8, this.sidebarX + SIDEBAR_WIDTH - 8, this.sidebarY + 28, 0x286ED8FF, 0x12F4B45B);
        graphics.centeredText(this.font, "ADMIN", this.sidebarX + (SIDEBAR_WIDTH / 2), this.sidebarY + 12, 0xFFFFFFFF);
        graphics.centeredText(this.font, "WORKSPACE", this.sidebarX + (SIDEBAR_WIDTH / 2), this.sidebarY + 24, 0xFF9FC6D9);
        graphics.text(this.font, "Pages", this.sidebarX + 12, this.sidebarY + 38, 0xFFE3B46A, false);
        graphics.text(this.font, "Live sync", this.sidebarX + 12, this.sidebarY + this.sidebarHeight - 38, 0xFF8ED7FF, false);
        graphics.text(this.font, "Server-auth UI", this.sidebarX + 12, this.sidebarY + this.sidebarHeight - 26, 0xFF9FB2C8, false);
        graphics.text(this.font, "Draft preview", this.sidebarX + 12, this.sidebarY + this.sidebarHeight - 14, 0xFF9FB2C8, false);
    }

    /**
     * Each header chip is painted first so the header text lands on top of it, 2 units lower.
     */
    private void drawHeaders(GuiGraphicsExtractor graphics)
    {
        this.drawSectionChip(graphics, this.leftCardX + 14, this.cardY + 10, leftHeader(), 0xFFE3B46A);
        this.drawSectionChip(graphics, this.rightCardX + 14, this.cardY + 10, rightHeader(), 0xFF8ED7FF);
        graphics.text(this.font, leftHeader(), this.leftCardX + 14, this.cardY + 12, 0xFFE3B46A, false);
        graphics.text(this.font, rightHeader(), this.rightCardX + 14, this.cardY + 12, 0xFF8ED7FF, false);
        this.drawTrimmedString(graphics, pageHint(), this.leftCardX + 14, this.cardY + 24, CARD_WIDTH - 28, 0xFF7F9AAF);
        this.drawTrimmedString(graphics, secondaryHint(), this.rightCardX + 14, this.cardY + 24, CARD_WIDTH - 28, 0xFF7F9AAF);
    }

    /**
     * Draws each box's label 10 units above it, plus per-page notes; it runs every frame after the
     * page widgets exist.
     */
    private void drawLabels(GuiGraphicsExtractor graphics)
    {
        this.ensureEditableState();

        switch (this.currentPage)
        {
            case GENERAL ->
            {
                int visibleStart = this.visibleRightPanelStart();
                this.drawLabel(graphics, "Nombre del servidor", this.firstField);
                this.drawLabel(graphics, "Titulo principal", this.secondField);
                this.drawLabel(graphics, "Subtitulo", this.thirdField);
                this.drawLabel(graphics, "Texto inferior", this.fourthField);
                this.drawLabel(graphics, "Color acento", this.fifthField);
                this.drawLabel(graphics, "Color secundario", this.sixthField);
                this.drawLabel(graphics, "Ancho tab central", this.seventhField);
                this.drawLabel(graphics, "Ancho panel derecho", this.eighthField);
                this.drawLabel(graphics, "Jugadores visibles", this.ninthField);
                this.drawLabel(graphics, "Limite en lista", this.tenthField);
                for (int index = 0; index < this.lineFields.size(); index++)
                {
                    this.drawLabel(graphics, "Linea panel " + (visibleStart + index + 1), this.lineFields.get(index));
                }
                // Shown 1-based, and the total is at least 1 so an empty list reads "1 de 1".
                graphics.text(this.font, "Linea seleccionada: " + (this.selectedLineIndex + 1) + " de " + Math.max(1, this.workingCopy.rightPanelLines.size()), this.leftCardX + 14, this.cardY + this.cardHeight - 18, 0xFFFFFFFF, false);
                graphics.text(this.font, "Panel: " + (this.workingCopy.layout.isRightPanelEnabled() ? "ACTIVO" : "OCULTO"), this.rightCardX + 14, this.cardY + this.cardHeight - 18, 0xFFFFFFFF, false);
                graphics.text(this.font, "Quick picks", this.rightCardX + 14, this.cardY + 304, 0xFF8ED7FF, false);
                graphics.text(this.font, "Estilo HUD: " + this.workingCopy.layout.rightPanelStyle, this.rightCardX + 14, this.cardY + this.cardHeight - 30, 0xFFE3B46A, false);
            }
            case IMAGES ->
            {
                this.drawLabel(graphics, "Logo Sync Path", this.firstField);
                this.drawLabel(graphics, "Top Sync Path", this.secondField);
                this.drawLabel(graphics, "Right Sync Path", this.thirdField);
                // Group titles sit 24 units above the first box of their group.
                graphics.text(this.font, "Fallback textures", this.leftCardX + 14, this.fourthField.getY() - 24, 0xFFE3B46A, false);
                this.drawLabel(graphics, "Logo Texture", this.fourthField);
                this.drawLabel(graphics, "Top Texture", this.fifthField);
                this.drawLabel(graphics, "Right Texture", this.sixthField);
                graphics.text(this.font, "Animation presets", this.leftCardX + 14, this.seventhField.getY() - 24, 0xFF8ED7FF, false);
                this.drawLabel(graphics, "Logo Animation", this.seventhField);
                this.drawLabel(graphics, "Top Animation", this.eighthField);
                this.drawLabel(graphics, "Right Animation", this.ninthField);
                graphics.text(this.font, "Quick upload", this.rightCardX + 14, this.cardY + 44, 0xFFE3B46A, false);
                graphics.text(this.font, "Modo panel derecho: " + (this.workingCopy.rightPanelImage.cropToFit ? "recortar" : "ajustar"), this.rightCardX + 14, this.cardY + 84, 0xFF9FB2C8, false);
                graphics.text(this.font, "Visual presets", this.rightCardX + 14, this.cardY + 148, 0xFF8ED7FF, false);
                graphics.text(this.font, "Fast actions", this.rightCardX + 14, this.cardY + 238, 0xFFE3B46A, false);
            }
            case POPUP ->
            {
                this.drawLabel(graphics, "Popup Title", this.firstField);
                this.drawLabel(graphics, "Popup Subtitle", this.secondField);
                this.drawLabel(graphics, "CTA Label", this.thirdField);
                this.drawLabel(graphics, "CTA URL", this.fourthField);
                this.drawLabel(graphics, "Popup Image", this.fifthField);
                this.drawLabel(graphics, "Popup ID", this.sixthField);
                this.drawLabel(graphics, "Start Date", this.seventhField);
                this.drawLabel(graphics, "End Date", this.eighthField);
                this.drawLabel(graphics, "Priority", this.ninthField);
                this.drawLabel(graphics, "Image Animation", this.tenthField);
            }
            case RANKS ->
            {
                this.drawLabel(graphics, "Rank ID", this.firstField);
                this.drawLabel(graphics, "Label", this.secondField);
                this.drawLabel(graphics, "Text Color", this.thirdField);
                this.drawLabel(graphics, "Badge Color", this.fourthField);
                this.drawLabel(graphics, "Glyph", this.fifthField);
                this.drawLabel(graphics, "Weight", this.sixthField);
                this.drawLabel(graphics, "Groups (comma)", this.seventhField);
                this.drawLabel(graphics, "Permissions (comma)", this.eighthField);
                this.drawLabel(graphics, "Icon Sync File", this.ninthField);
                this.drawLabel(graphics, "Icon Texture", this.tenthField);
                graphics.text(this.font, "Editing rank " + (this.selectedRankIndex + 1) + "/" + this.workingCopy.ranks.size(), this.rightCardX + 14, this.cardY + 80, 0xFFFFFFFF, false);
                // Shows how the selected rank's badge looks with its current colours, glyph and
                // label.
                this.drawRankBadgePreview(graphics, this.selectedRank(), this.rightCardX + 14, this.cardY + 104);
            }
        }
    }

    /**
     * Saves the open page into the draft on every frame, so the preview shows typed text
     * immediately; it renders a sanitized copy of the draft into the preview card.
     */
    private void drawPreviewCard(GuiGraphicsExtractor graphics)
    {
        this.saveCurrentPage();
        graphics.text(this.font, "Preview lateral", this.previewX + 10, this.previewY + 8, 0xFFFFFFFF, false);
        this.drawTrimmedString(graphics, "Vista compacta del panel derecho.", this.previewX + 10, this.previewY + 20, this.previewWidth - 20, 0xFF9FB2C8);
        if (this.minecraft != null)
        {
            TabOverlayRenderer.renderRightPanelPreview(this.minecraft, graphics, this.previewX + 8, this.previewY + 34, this.previewWidth - 16, this.previewHeight - 42, TabConfig.sanitize(this.workingCopy));
        }
    }

    /**
     * Skips null boxes. On the general page it also underlines the label of the line box that maps
     * to the selected line.
     */
    private void drawLabel(GuiGraphicsExtractor graphics, String text, EditBox field)
    {
        if (field == null)
        {
            return;
        }

        graphics.text(this.font, text, field.getX(), field.getY() - 10, 0xFF9FB2C8, false);
        if (this.currentPage == EditorPage.GENERAL && this.lineFields.contains(field))
        {
            int index = this.lineFields.indexOf(field);
            if (this.visibleRightPanelStart() + index == this.selectedLineIndex)
            {
                // An 82-unit accent line right above the label marks the selected line.
                graphics.fill(field.getX() - 4, field.getY() - 12, field.getX() + 78, field.getY() - 11, 0xFF6EDBFF);
            }
        }
    }

    /**
     * Chip width follows the label: text width plus 14 units of padding.
     */
    private void drawSectionChip(GuiGraphicsExtractor graphics, int x, int y, String label, int accent)
    {
        int width = this.font.width(label) + 14;
        graphics.fillGradient(x, y, x + width, y + 14, withAlpha(accent, 52), withAlpha(accent, 18));
        graphics.fill(x, y + 13, x + width, y + 14, accent);
    }

    /**
     * The badge is at least 74 units wide, or label width plus 26; colours that fail to parse fall
     * back to fixed values.
     */
    private void drawRankBadgePreview(GuiGraphicsExtractor graphics, TabConfig.RankDefinition rank, int x, int y)
    {
        int badgeWidth = Math.max(74, this.font.width(rank.label) + 26);
        int badgeColor = parseColor(rank.badgeColor, 0xFF44515B);
        int rankColor = parseColor(rank.color, 0xFFFFFFFF);
        graphics.text(this.font, "Badge Preview", x, y - 12, 0xFF9FB2C8, false);
        graphics.fill(x, y, x + badgeWidth, y + 14, badgeColor);
        graphics.fill(x, y + 14, x + badgeWidth, y + 15, rankColor);
        graphics.text(this.font, rank.iconGlyph + " " + rank.label, x + 6, y + 3, rankColor, false);
        graphics.text(this.font, "Weight " + rank.weight, x, y + 22, 0xFFFFFFFF, false);
    }

    /**
     * Full-layout gradient, a top title strip, and two shading bands near the top and bottom.
     */
    private void drawBackdrop(GuiGraphicsExtractor graphics)
    {
        graphics.fillGradient(0, 0, this.layoutWidth, this.layoutHeight, 0xEF0D131C, 0xF0060A11);
        graphics.fillGradient(14, 12, this.layoutWidth - 14, 32, 0x1E56CFF5, 0x12FFB35A);
        graphics.fillGradient(0, 58, this.layoutWidth, 96, 0x12000000, 0x00000000);
        graphics.fillGradient(0, this.layoutHeight - 128, this.layoutWidth, this.layoutHeight, 0x12000000, 0x46000000);
    }

    /**
     * Card body with accentA on the top and left edges and accentB on the bottom and right, at
     * reduced alpha, plus a header sheen and a divider 36 units down.
     */
    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accentA, int accentB)
    {
        graphics.fillGradient(x, y, x + width, y + height, 0xD8141C27, 0xD00A1018);
        graphics.fill(x - 2, y - 2, x + width + 2, y, accentA);
        graphics.fill(x - 2, y + height, x + width + 2, y + height + 2, withAlpha(accentB, 145));
        graphics.fill(x - 2, y, x, y + height, withAlpha(accentA, 120));
        graphics.fill(x + width, y, x + width + 2, y + height, withAlpha(accentB, 120));
        graphics.fillGradient(x + 2, y + 2, x + width - 2, y + 18, withAlpha(0xFFFFFF, 10), 0x00000000);
        graphics.fillGradient(x + 12, y + 36, x + width - 12, y + 37, withAlpha(accentA, 80), withAlpha(accentB, 36));
    }

    /**
     * Paints a frame behind each page button, using its accent colours when that page is current.
     */
    private void drawTabHighlights(GuiGraphicsExtractor graphics)
    {
        this.drawTabHighlight(graphics, this.tabGeneralButton, this.currentPage == EditorPage.GENERAL, 0xFFFF9F43, 0xFF6EDBFF);
        this.drawTabHighlight(graphics, this.tabImagesButton, this.currentPage == EditorPage.IMAGES, 0xFF6EDBFF, 0xFF8CFFCC);
        this.drawTabHighlight(graphics, this.tabPopupButton, this.currentPage == EditorPage.POPUP, 0xFFFF9F43, 0xFFFFD36E);
        this.drawTabHighlight(graphics, this.tabRanksButton, this.currentPage == EditorPage.RANKS, 0xFF8599FF, 0xFFFF7AD1);
    }

    /**
     * Frame 2 units larger than the button on every side, with a bottom rule that is bright only
     * for the active page.
     */
    private void drawTabHighlight(GuiGraphicsExtractor graphics, Button button, boolean active, int accentA, int accentB)
    {
        if (button == null)
        {
            return;
        }

        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        int fillTop = active ? withAlpha(accentA, 86) : 0x22212A36;
        int fillBottom = active ? withAlpha(accentB, 48) : 0x11111720;
        graphics.fillGradient(x - 2, y - 2, x + width + 2, y + height + 2, fillTop, fillBottom);
        graphics.fill(x - 2, y + height + 1, x + width + 2, y + height + 2, active ? accentA : 0x443A4554);
    }

    /**
     * Three fixed badges in a row, 74 units above the layout bottom.
     */
    private void drawStatusBadges(GuiGraphicsExtractor graphics)
    {
        int badgeY = this.layoutHeight - 74;
        this.drawBadge(graphics, this.leftCardX, badgeY, "SYNCED PNGS", 0xFF6EDBFF);
        this.drawBadge(graphics, this.leftCardX + 108, badgeY, "LIVE PREVIEW", 0xFF8CFFCC);
        this.drawBadge(graphics, this.leftCardX + 222, badgeY, "SERVER AUTH", 0xFFFFD36E);
    }

    private void drawBadge(GuiGraphicsExtractor graphics, int x, int y, String label, int accent)
    {
        int width = this.font.width(label) + 14;
        graphics.fillGradient(x, y, x + width, y + 14, withAlpha(accent, 72), withAlpha(accent, 28));
        graphics.fill(x, y + 13, x + width, y + 14, accent);
        graphics.text(this.font, label, x + 7, y + 3, 0xFFFFFFFF, false);
    }

    private void drawTrimmedString(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color)
    {
        graphics.text(this.font, this.fitText(text, maxWidth), x, y, color, false);
    }

    private void drawTrimmedCenteredString(GuiGraphicsExtractor graphics, String text, int centerX, int y, int maxWidth, int color)
    {
        String fitted = this.fitText(text, maxWidth);
        graphics.centeredText(this.font, fitted, centerX, y, color);
    }

    /**
     * Returns the text when it fits; otherwise it cuts the text to maxWidth minus the width of
     * "..." and appends "...". Null becomes an empty string.
     */
    private String fitText(String text, int maxWidth)
    {
        if (text == null || this.font.width(text) <= maxWidth)
        {
            return text == null ? "" : text;
        }

        String ellipsis = "...";
        int allowed = Math.max(0, maxWidth - this.font.width(ellipsis));
        return this.font.plainSubstrByWidth(text, allowed) + ellipsis;
    }

    /**
     * Relabels the toggle slots in place so a toggle does not need a rebuild; the page check picks
     * which meaning the shared slots have.
     */
    private void refreshDynamicButtons()
    {
        this.ensureEditableState();

        if (this.toggleAButton != null && this.currentPage == EditorPage.IMAGES)
        {
            this.toggleAButton.setMessage(this.toggleText("Logo", this.workingCopy.logo.enabled));
            this.toggleBButton.setMessage(this.toggleText("Top", this.workingCopy.topRightImage.enabled));
            this.toggleCButton.setMessage(this.toggleText("Right", this.workingCopy.rightPanelImage.enabled));
        }

        if (this.toggleAButton != null && this.currentPage == EditorPage.GENERAL)
        {
            this.toggleAButton.setMessage(this.toggleText("Panel Derecho", this.workingCopy.layout.isRightPanelEnabled()));
            if (this.toggleBButton != null)
            {
                this.toggleBButton.setMessage(this.toggleText("Auto-ocultar", this.workingCopy.layout.isRightPanelAutoHide()));
            }
        }

        if (this.toggleAButton != null && this.currentPage == EditorPage.POPUP)
        {
            this.toggleAButton.setMessage(this.toggleText("Popup", this.editablePopup().enabled));
        }
    }

    /**
     * Returns the first entry of popups when there is one, otherwise the single popup, creating a
     * default when that is null.
     */
    private TabConfig.EventPopupConfig editablePopup()
    {
        this.ensureEditableState();
        if (this.workingCopy.popups != null && !this.workingCopy.popups.isEmpty())
        {
            return this.workingCopy.popups.getFirst();
        }

        if (this.workingCopy.popup == null)
        {
            this.workingCopy.popup = TabConfig.EventPopupConfig.createDefault();
        }

        return this.workingCopy.popup;
    }

    /**
     * Clamps the index and returns that rank; ensureEditableState keeps at least one rank, so get
     * never fails.
     */
    private TabConfig.RankDefinition selectedRank()
    {
        this.ensureEditableState();
        this.selectedRankIndex = Math.max(0, Math.min(this.selectedRankIndex, this.workingCopy.ranks.size() - 1));
        return this.workingCopy.ranks.get(this.selectedRankIndex);
    }

    private void moveRightPanelLine(int direction)
    {
        this.ensureRightPanelLineCount(Math.max(this.lineFields.size(), this.selectedLineIndex + 1));
        int targetIndex = this.selectedLineIndex + direction;
        if (targetIndex < 0 || targetIndex >= this.workingCopy.rightPanelLines.size())
        {
            return;
        }

        TabConfig.InfoLine current = this.workingCopy.rightPanelLines.get(this.selectedLineIndex);
        this.workingCopy.rightPanelLines.set(this.selectedLineIndex, this.workingCopy.rightPanelLines.get(targetIndex));
        this.workingCopy.rightPanelLines.set(targetIndex, current);
        this.selectedLineIndex = targetIndex;
        this.status = "Linea del panel movida.";
    }

    /**
     * Inserts a new line just after the selection and selects it; with selection 1 in a three-line
     * list it lands at index 2, and on an empty list at 0.
     */
    private void addRightPanelLine()
    {
        if (this.workingCopy.rightPanelLines == null)
        {
            this.workingCopy.rightPanelLines = new ArrayList<>();
        }

        int insertIndex = Math.min(this.selectedLineIndex + 1, this.workingCopy.rightPanelLines.size());
        this.workingCopy.rightPanelLines.add(insertIndex, new TabConfig.InfoLine("Nueva linea", "#ffffff"));
        this.selectedLineIndex = insertIndex;
        this.status = "Linea agregada al panel derecho.";
    }

    /**
     * A single remaining line is blanked instead of removed, so the list never empties here;
     * otherwise the selected line is removed and the selection clamped, so removing index 3 of
     * four selects 2.
     */
    private void removeRightPanelLine()
    {
        if (this.workingCopy.rightPanelLines == null || this.workingCopy.rightPanelLines.isEmpty())
        {
            return;
        }

        if (this.workingCopy.rightPanelLines.size() == 1)
        {
            this.workingCopy.rightPanelLines.set(0, new TabConfig.InfoLine("", "#ffffff"));
            this.selectedLineIndex = 0;
            this.status = "La unica linea se limpio.";
            return;
        }

        this.workingCopy.rightPanelLines.remove(this.selectedLineIndex);
        this.selectedLineIndex = Math.max(0, Math.min(this.selectedLineIndex, this.workingCopy.rightPanelLines.size() - 1));
        this.status = "Linea quitada del panel derecho.";
    }

    /**
     * Replaces the selected line with a ready-made template, padding the list if needed; an
     * unknown key gives an empty line.
     */
    private void applyQuickLine(String key)
    {
        this.saveGeneralFields();
        TabConfig.InfoLine template = switch (key)
        {
            case "user" -> infoLine("Usuario: %player_displayname%", "#ffffff");
            case "rank" -> infoLine("Rango: %player_rank%", "#ff9f43");
            case "money" -> infoLine("Dinero: %wallet_total%", "#7dff8a");
            case "world" -> infoLine("Mundo: %world_name%", "#7dd9ff");
            case "playtime" -> infoLine("Jugado: %playtime%", "#b8ffcf");
            case "online" -> infoLine("Online: %online%/%max_players%", "#ffd36e");
            default -> infoLine("", "#ffffff");
        };
        this.ensureRightPanelLineCount(this.selectedLineIndex + 1);
        this.workingCopy.rightPanelLines.set(this.selectedLineIndex, template);
        this.status = "Linea rapida aplicada.";
        this.init();
    }

    /**
     * Replaces all panel lines with a copy of the named preset, using survival for unknown names,
     * and clamps the selection: selection 6 with the four-line minimal preset becomes 3.
     */
    private void applyRightPanelPreset(String preset)
    {
        this.saveGeneralFields();
        List<TabConfig.InfoLine> source = switch (preset)
        {
            case "economy" -> ECONOMY_LINES;
            case "minimal" -> MINIMAL_LINES;
            case "staff" -> STAFF_LINES;
            default -> SURVIVAL_LINES;
        };
        this.workingCopy.rightPanelLines = copyInfoLines(source);
        this.selectedLineIndex = Math.min(this.selectedLineIndex, Math.max(0, this.workingCopy.rightPanelLines.size() - 1));
        this.status = "Preset del panel aplicado: " + preset + ".";
        this.init();
    }

    /**
     * Stores the style name as given, even an unknown one, then sets panel width and colours; any
     * name without its own branch, including "glass", gets width 132.
     */
    private void applyRightPanelVisualPreset(String preset)
    {
        this.saveGeneralFields();
        this.workingCopy.layout.rightPanelStyle = preset;

        switch (preset)
        {
            case "compact" ->
            {
                this.workingCopy.layout.rightPanelWidth = 120;
                this.workingCopy.secondaryColor = "#7fd7ff";
            }
            case "premium" ->
            {
                this.workingCopy.layout.rightPanelWidth = 144;
                this.workingCopy.accentColor = "#ffb347";
                this.workingCopy.secondaryColor = "#66d7ff";
            }
            case "minimal" ->
            {
                this.workingCopy.layout.rightPanelWidth = 118;
                this.workingCopy.secondaryColor = "#a8c9da";
            }
            default ->
            {
                this.workingCopy.layout.rightPanelWidth = 132;
                this.workingCopy.secondaryColor = "#4dd8ff";
            }
        }

        this.status = "Estilo visual del panel: " + preset + ".";
        this.init();
    }

    /**
     * Swaps the selected rank with its neighbour and follows it; moves past either end do nothing.
     */
    private void moveRank(int direction)
    {
        int targetIndex = this.selectedRankIndex + direction;
        if (targetIndex < 0 || targetIndex >= this.workingCopy.ranks.size())
        {
            return;
        }

        TabConfig.RankDefinition current = this.workingCopy.ranks.get(this.selectedRankIndex);
        this.workingCopy.ranks.set(this.selectedRankIndex, this.workingCopy.ranks.get(targetIndex));
        this.workingCopy.ranks.set(targetIndex, current);
        this.selectedRankIndex = targetIndex;
        this.status = "Rank moved.";
    }

    /**
     * Pads the line list with empty lines up to count; it never shortens the list.
     */
    private void ensureRightPanelLineCount(int count)
    {
        this.ensureEditableState();
        if (this.workingCopy.rightPanelLines == null)
        {
            this.workingCopy.rightPanelLines = new ArrayList<>();
        }

        while (this.workingCopy.rightPanelLines.size() < count)
        {
            this.workingCopy.rightPanelLines.add(new TabConfig.InfoLine("", "#ffffff"));
        }
    }

    // First line index shown in the visible window so that the selected line stays in view.
    private int visibleRightPanelStart()
    {
        this.ensureEditableState();
        int size = Math.max(1, this.workingCopy.rightPanelLines == null ? 0 : this.workingCopy.rightPanelLines.size());
        int clampedSelected = Math.max(0, Math.min(this.selectedLineIndex, size - 1));
        int maxStart = Math.max(0, size - RIGHT_PANEL_VISIBLE_FIELDS);
        return Math.max(0, Math.min(clampedSelected - (RIGHT_PANEL_VISIBLE_FIELDS - 1), maxStart));
    }

    private static TabConfig.InfoLine infoLine(String text, String color)
    {
        return new TabConfig.InfoLine(text, color);
    }

    /**
     * New InfoLine objects, so later edits to the draft never reach the preset lists.
     */
    private static List<TabConfig.InfoLine> copyInfoLines(List<TabConfig.InfoLine> source)
    {
        List<TabConfig.InfoLine> copy = new ArrayList<>();
        for (TabConfig.InfoLine line : source)
        {
            copy.add(new TabConfig.InfoLine(line.text, line.color));
        }
        return copy;
    }

    /**
     * Called before most reads and writes: it sanitizes the draft, fills missing lists and popup
     * defaults, ensures at least one rank by adding the default rank itself (the same object, so
     * editing it edits defaultRank), and clamps both indices.
     */
    private void ensureEditableState()
    {
        TabConfig.sanitize(this.workingCopy);
        if (this.workingCopy.ranks == null)
        {
            this.workingCopy.ranks = new ArrayList<>();
        }

        if (this.workingCopy.defaultRank == null)
        {
            this.workingCopy.defaultRank = TabConfig.createDefault().defaultRank;
        }

        if (this.workingCopy.ranks.isEmpty())
        {
            this.workingCopy.ranks.add(this.workingCopy.defaultRank);
        }

        if (this.workingCopy.rightPanelLines == null)
        {
            this.workingCopy.rightPanelLines = copyInfoLines(SURVIVAL_LINES);
        }

        if (this.workingCopy.popups == null)
        {
            this.workingCopy.popups = new ArrayList<>();
        }

        if (this.workingCopy.popup == null)
        {
            this.workingCopy.popup = TabConfig.EventPopupConfig.createDefault();
        }

        this.selectedRankIndex = Math.max(0, Math.min(this.selectedRankIndex, this.workingCopy.ranks.size() - 1));
        this.selectedLineIndex = Math.max(0, Math.min(this.selectedLineIndex, Math.max(0, this.workingCopy.rightPanelLines.size() - 1)));
    }

    /**
     * Splits on commas, trims each part and drops empty ones: "a, ,b," gives [a, b]; null or blank
     * gives an empty list.
     */
    private List<String> splitList(String raw)
    {
        List<String> values = new ArrayList<>();
        if (raw == null || raw.isBlank())
        {
            return values;
        }

        for (String part : raw.split(","))
        {
            String trimmed = part.trim();
            if (!trimmed.isEmpty())
            {
                values.add(trimmed);
            }
        }

        return values;
    }

    /**
     * Trims and parses; any failure, including null input, returns the fallback, so " 42 " gives
     * 42 and "4x" gives the fallback.
     */
    private int parseInt(String raw, int fallback)
    {
        try
        {
            return Integer.parseInt(raw.trim());
        }
        catch (Exception exception)
        {
            return fallback;
        }
    }

    /**
     * Tab buttons are 22 tall; the current page's button uses the active tone, and pressing one
     * calls switchPage.
     */
    private StyledAdminButton createTabButton(int x, int y, int width, String label, EditorPage page)
    {
        return new StyledAdminButton(x, y, width, 22, Component.literal(label), this.currentPage == page ? ButtonTone.TAB_ACTIVE : ButtonTone.TAB_IDLE, button -> this.switchPage(page));
    }

    private StyledAdminButton createActionButton(String label, int x, int y, int width, int height, ButtonTone tone, Button.OnPress onPress)
    {
        return this.createActionButton(Component.literal(label), x, y, width, height, tone, onPress);
    }

    private StyledAdminButton createActionButton(Component label, int x, int y, int width, int height, ButtonTone tone, Button.OnPress onPress)
    {
        return new StyledAdminButton(x, y, width, height, label, tone, onPress);
    }

    /**
     * Prefixes "> " to the current page's label.
     */
    private Component tabLabel(EditorPage page, String label)
    {
        return Component.literal((this.currentPage == page ? "> " : "") + label);
    }

    /**
     * Appends ": ON" or ": OFF" to the label.
     */
    private Component toggleText(String label, boolean enabled)
    {
        return Component.literal(label + ": " + (enabled ? "ON" : "OFF"));
    }

    private String subtitleForPage()
    {
        return switch (this.currentPage)
        {
            case GENERAL -> "Editor visual del tab y del panel derecho";
            case IMAGES -> "Synced image slots and fast visual presets";
            case POPUP -> "Event popup content and image sync";
            case RANKS -> "Basic rank editor without touching JSON";
        };
    }

    private String leftHeader()
    {
        return switch (this.currentPage)
        {
            case GENERAL -> "Identidad del servidor";
            case IMAGES -> "Synced image slots";
            case POPUP -> "Popup content";
            case RANKS -> "Rank data";
        };
    }

    private String rightHeader()
    {
        return switch (this.currentPage)
        {
            case GENERAL -> "Panel derecho";
            case IMAGES -> "Uploads and presets";
            case POPUP -> "Popup actions";
            case RANKS -> "Rank navigation";
        };
    }

    private String pageHint()
    {
        return switch (this.currentPage)
        {
            case GENERAL -> "Ajusta jerarquia, colores y tamano del tab";
            case IMAGES -> "Mix synced PNGs with resource-pack textures";
            case POPUP -> "Style event messaging and CTA behavior";
            case RANKS -> "Adjust labels, priority and permission hooks";
        };
    }

    private String secondaryHint()
    {
        return switch (this.currentPage)
        {
            case GENERAL -> "Agrega, ordena o quita datos del panel";
            case IMAGES -> "Uploads, presets and quick actions";
            case POPUP -> "Popup tools and server event setup";
            case RANKS -> "Navigation and rank utilities";
        };
    }

    /**
     * Replaces the top byte with alpha and keeps the low 24 colour bits: withAlpha(0xFFFFFF, 10)
     * gives 0x0AFFFFFF.
     */
    private int withAlpha(int color, int alpha)
    {
        return (alpha & 0xFF) << 24 | (color & 0xFFFFFF);
    }

    /**
     * Accepts 6 or 8 hex digits with an optional "#"; six digits get full alpha, so "#ff9f43"
     * gives 0xFFFF9F43, and eight are read as alpha first. Blank, other lengths or bad digits
     * return the fallback.
     */
    private int parseColor(String raw, int fallback)
    {
        if (raw == null || raw.isBlank())
        {
            return fallback;
        }

        try
        {
            String normalized = raw.trim();
            if (normalized.startsWith("#"))
            {
                normalized = normalized.substring(1);
            }

            if (normalized.length() == 6)
            {
                return 0xFF000000 | Integer.parseInt(normalized, 16);
            }

            if (normalized.length() == 8)
            {
                // Parsed as long because eight-digit values above 7fffffff overflow
                // Integer.parseInt; the cast keeps the low 32 bits, so "80ffffff" gives
                // 0x80FFFFFF.
                return (int)Long.parseLong(normalized, 16);
            }
        }
        catch (Exception ignored)
        {
        }

        return fallback;
    }

    /**
     * Returns to the parent screen; the draft and any pending uploads are not sent.
     */
    @Override
    public void onClose()
    {
        this.minecraft.gui.setScreen(this.parent);
    }

    private enum EditorPage
    {
        GENERAL,
        IMAGES,
        POPUP,
        RANKS
    }

    /**
     * Button palette: gradient top and bottom colours, text colour, and the glow shown on hover.
     */
    private enum ButtonTone
    {
        PRIMARY(0xFFF4B45B, 0xFF7C4E1F, 0xFFF9F7F2, 0x66F4B45B),
        SECONDARY(0xFF6ED8FF, 0xFF244D6B, 0xFFF5FBFF, 0x666ED8FF),
        GHOST(0xFF9AA9B8, 0xFF25313D, 0xFFEAF2F8, 0x449AA9B8),
        TOGGLE(0xFF8CF0C8, 0xFF1D5A4A, 0xFFF3FCF8, 0x558CF0C8),
        TAB_ACTIVE(0xFF6ED8FF, 0xFF204D68, 0xFFFFFFFF, 0x886ED8FF),
        TAB_IDLE(0xFF7C8C9D, 0xFF1A212B, 0xFFD9E7F2, 0x227C8C9D);

        private final int top;
        private final int bottom;
        private final int text;
        private final int glow;

        ButtonTone(int top, int bottom, int text, int glow)
        {
            this.top = top;
            this.bottom = bottom;
            this.text = text;
            this.glow = glow;
        }
    }

    /**
     * Button drawn with the editor's tone colours; its tooltip is built from the label passed at
     * construction.
     */
    private final class StyledAdminButton extends Button
    {
        private final ButtonTone tone;

        private StyledAdminButton(int x, int y, int width, int height, Component message, ButtonTone tone, OnPress onPress)
        {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.tone = tone;
            this.setTooltip(Tooltip.create(message));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
        {
            // Focus counts as hover, which raises the gradient alpha from 214 and 210 to 240 and
            // 238.
            boolean hovered = this.isHoveredOrFocused();
            int top = hovered ? TabAdminEditorScreen.this.withAlpha(this.tone.top, 240) : TabAdminEditorScreen.this.withAlpha(this.tone.top, 214);
            int bottom = hovered ? TabAdminEditorScreen.this.withAlpha(this.tone.bottom, 238) : TabAdminEditorScreen.this.withAlpha(this.tone.bottom, 210);
            // Inactive buttons draw grey text.
            int text = this.active ? this.tone.text : 0xFF7E8790;

            graphics.fillGradient(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xCC10151D, 0xE006090F);
            graphics.fillGradient(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, top, bottom);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, TabAdminEditorScreen.this.withAlpha(0xFFFFFF, hovered ? 52 : 28));
            graphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(0x000000, 118));
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(0xFFFFFF, 22));
            graphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(0x000000, 90));
            if (hovered)
            {
                graphics.fillGradient(this.getX() - 2, this.getY() - 2, this.getX() + this.width + 2, this.getY() + this.height + 2, this.tone.glow, 0x00000000);
            }
            // Text is centred vertically for an 8-unit font: a 20-tall button puts it 6 units
            // down.
            graphics.centeredText(TabAdminEditorScreen.this.font, this.getMessage(), this.getX() + (this.width / 2), this.getY() + ((this.height - 8) / 2), text);
        }
    }

    /**
     * Edit box that paints its own framed background, then lets EditBox draw the text and cursor;
     * addField turns the built-in border off so only this frame shows.
     */
    private final class StyledEditBox extends EditBox
    {
        private StyledEditBox(int x, int y, int width, int height)
        {
            super(TabAdminEditorScreen.this.font, x, y, width, height, Component.empty());
            this.setTextColor(0xFFF2F6FA);
            this.setTextColorUneditable(0xFFB4C1CC);
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
        {
            boolean focused = this.isFocused();
            // The mouse arrives already mapped to layout units, so this bounds check matches where
            // the box is drawn.
            boolean hovered = mouseX >= this.getX() && mouseY >= this.getY() && mouseX < this.getX() + this.width && mouseY < this.getY() + this.height;
            int accent = focused ? 0xFF6ED8FF : hovered ? 0xFFF4B45B : 0xFF445260;
            int outerTop = focused ? 0xCC203040 : 0xB816202A;
            int outerBottom = focused ? 0xD00D1219 : 0xC90A0E15;
            int innerTop = focused ? 0xFF16222D : 0xF910141B;
            int innerBottom = focused ? 0xFF0B1017 : 0xF4090D12;

            graphics.fillGradient(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, outerTop, outerBottom);
            graphics.fillGradient(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerTop, innerBottom);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, TabAdminEditorScreen.this.withAlpha(accent, focused ? 220 : 150));
            graphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(accent, hovered ? 120 : 80));
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(0xFFFFFF, 16));
            graphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, TabAdminEditorScreen.this.withAlpha(0x000000, 90));
            if (focused)
            {
                graphics.fillGradient(this.getX() - 2, this.getY() - 2, this.getX() + this.width + 2, this.getY() + this.height + 2, 0x446ED8FF, 0x00000000);
            }
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
