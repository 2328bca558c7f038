/*
 * Draws a custom player-list overlay and a configurable side info panel on the Minecraft client
 * HUD, plus previews of both for the editor and admin screens. For the tab list, player rows are
 * collected and sorted, then a multi-column grid is measured in unscaled pixels. That layout is
 * scaled and clamped to the screen, and the header, rows and footer are painted inside a
 * translated, scaled pose. For the side panel, configured lines are resolved through the
 * placeholder engine and measured. The panel is then fitted to a fraction of the screen and the
 * user's size preference, and painted the same way. The static RESOURCE_EXISTS map caches
 * resource-manager lookups for every draw path until clearResourceCache empties it.
 */
package com.mitavex.tablist.client;

import com.mojang.authlib.GameProfile;
import com.mitavex.tablist.config.TabConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

/**
 * Renderizador do tab list do mod.
 *
 * <p>Desenha a cabeca do jogador (8x8) ao lado do nome, barra de ping em 4
 * blocos colorida, chip de online na direita e layouts que podem crescer em
 * ate 4 colunas. Respeita o rank de cada jogador.</p>
 */
public final class TabOverlayRenderer {
    /**
     * Captures the text between a pair of percent signs, with no percent sign inside, so "%ping%
     * ms" yields the group "ping" and adjacent tokens like "%x%%y%" match separately.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([^%]+)%");
    /**
     * When the configured server name, after placeholders, equals this value in any letter case,
     * serverName uses the name of the connected server entry instead.
     */
    private static final String LEGACY_SERVER_NAME = "YOURSERVER";

    /**
     * All sizes below are GUI pixels before the pose scale is applied. placeTab doubles
     * SCREEN_MARGIN for the usable area and halves it for the minimum clamp distance from screen
     * edges.
     */
    private static final int SCREEN_MARGIN = 8;
    private static final int PADDING = 8;
    private static final int ROW_HEIGHT = 12;
    private static final int ROW_GAP = 1;
    private static final int COLUMN_GAP = 8;
    private static final int MAX_COLUMNS = 4;
    private static final int FACE_SIZE = 8;
    private static final int RANK_HEIGHT = 9;
    /**
     * Caps the width of texture rank badges, which are drawn at RANK_HEIGHT tall and as wide as
     * their aspect ratio allows.
     */
    private static final int RANK_MAX_WIDTH = 46;
    private static final int PING_WIDTH = 11;
    /**
     * The header logo is fitted into a LOGO_MAX_WIDTH by LOGO_HEIGHT box, which sits inside the
     * HEADER_HEIGHT band.
     */
    private static final int LOGO_HEIGHT = 34;
    private static final int LOGO_MAX_WIDTH = 120;
    private static final int HEADER_HEIGHT = 38;
    private static final Identifier DEFAULT_LOGO = Identifier.fromNamespaceAndPath("mitavex_tablist", "textures/gui/mitavex_logo.png");
    /**
     * Source pixel size of the bundled logo, used only for its aspect ratio: Logo.of scales by
     * min(34/187, 120/512) = 0.1818, giving a 93x34 drawn logo.
     */
    private static final int DEFAULT_LOGO_WIDTH = 512;
    private static final int DEFAULT_LOGO_HEIGHT = 187;

    private static final Identifier PANEL_LOGO = Identifier.fromNamespaceAndPath("mitavex_tablist", "textures/gui/mitavex_logo_panel.png");
    /**
     * Source size of the panel logo; measureInfoPanel derives its drawn height from the panel's
     * inner width with this 160/384 ratio, capped at PANEL_LOGO_MAX_HEIGHT.
     */
    private static final int PANEL_LOGO_WIDTH = 384;
    private static final int PANEL_LOGO_HEIGHT = 160;
    private static final int PANEL_LOGO_MAX_HEIGHT = 46;
    /**
     * Tested against the raw, unresolved text of a panel line; a match lets that line show the
     * local player's bridge rank texture instead of the rank name.
     */
    private static final Pattern RANK_PLACEHOLDER = Pattern.compile("%(player_rank|rank_label)%", Pattern.CASE_INSENSITIVE);
    private static final int FOOTER_HEIGHT = 14;
    /**
     * Floor for every fitted scale in this class. layoutTab also uses it to work out how many rows
     * could still fit if the tab were shrunk to half size.
     */
    private static final float MIN_SCALE = 0.5F;

    /**
     * Colors are packed ARGB ints with alpha in the top byte, as the fill and text calls expect.
     */
    private static final int PANEL_TOP = 0xE0141A21;
    private static final int PANEL_BOTTOM = 0xE00C1015;
    private static final int ROW_EVEN = 0x1CFFFFFF;
    private static final int ROW_ODD = 0x0CFFFFFF;
    private static final int TEXT = 0xFFF2F6FA;
    private static final int TEXT_MUTED = 0xFF9FB0BF;

    private static final int INFO_LINE_HEIGHT = 11;
    private static final int INFO_MIN_WIDTH = 96;
    private static final int INFO_MAX_WIDTH = 220;
    /**
     * The persistent HUD panel auto-shrinks to fit within 17% of the screen width and 34% of the
     * screen height before the user's size preference is applied.
     */
    private static final float HUD_MAX_WIDTH_RATIO = 0.17F;
    private static final float HUD_MAX_HEIGHT_RATIO = 0.34F;

    /**
     * Memoizes whether an identifier resolves in the resource manager, including negative results,
     * so per-frame draw calls do not query the manager repeatedly. Entries persist until
     * clearResourceCache.
     */
    private static final Map<Identifier, Boolean> RESOURCE_EXISTS = new HashMap<>();

    private TabOverlayRenderer() {
    }

    /**
     * The tab list is shown only while the player-list key is held, with a player and connection
     * present and the HUD not hidden. render relies on that connection check, because
     * collectPlayers dereferences the connection directly.
     */
    public static boolean shouldRender(Minecraft client) {
        return client.player != null
                && client.getConnection() != null
                && !client.gui.hud.isHidden()
                && client.options.keyPlayerList.isDown();
    }

    /**
     * Config is re-read from TabClientState on every frame. An empty player list draws nothing at
     * all, not even the header.
     */
    public static void render(Minecraft client, GuiGraphicsExtractor graphics, int screenWidth, int screenHeight) {
        TabConfig config = TabClientState.getConfig();
        List<PlayerEntry> entries = collectPlayers(client, config);
        if (entries.isEmpty()) {
            return;
        }
        drawTabOnScreen(client, graphics, screenWidth, screenHeight, config, entries);
    }

    /** Tab real posicionado para o preview do editor. */
    public static void renderTabPositionPreview(
            Minecraft client,
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int screenHeight,
            TabConfig config
    ) {
        // Falls back to preview players when there is no connection or no one is listed, so the
        // editor always has a tab of realistic size to position.
        List<PlayerEntry> entries = playersOrPreview(client, config);
        drawTabOnScreen(client, graphics, screenWidth, screenHeight, config, entries);
    }

    /**
     * Runs the same placement as drawing, so the returned rectangle is exactly the scaled area the
     * tab occupies on screen, including the configured offsets.
     */
    public static OverlayBounds currentTabOverlayBounds(Minecraft client, int screenWidth, int screenHeight, TabConfig config) {
        List<PlayerEntry> entries = playersOrPreview(client, config);
        TabPlacement placement = placeTab(client, screenWidth, screenHeight, config, entries);
        return new OverlayBounds(placement.x(), placement.y(), placement.scaledWidth(), placement.scaledHeight());
    }

    /**
     * The persistent panel and the held tab list are mutually exclusive: holding the key hides
     * this panel. A visibility above zero covers both the fully shown state and a slide-out that
     * is still in progress.
     */
    public static boolean shouldRenderPersistentRightPanel(Minecraft client) {
        TabConfig config = TabClientState.getConfig();
        boolean tabHeld = shouldRender(client);
        float visibility = TabRightPanelVisibility.visibility(config, tabHeld);
        return client.player != null
                && client.getConnection() != null
                && !client.gui.hud.isHidden()
                && !tabHeld
                && hasRightPanel(config)
                && visibility > 0.0F;
    }

    public static void renderPersistentRightPanel(Minecraft client, GuiGraphicsExtractor graphics, int screenWidth, int screenHeight) {
        TabConfig config = TabClientState.getConfig();
        if (!hasRightPanel(config)) {
            return;
        }
        // Without a connection the placeholders see one online player, matching the other width
        // helpers.
        int onlineCount = client.getConnection() == null ? 1 : client.getConnection().getOnlinePlayers().size();
        InfoPanel panel = hudInfoPanel(client, config, onlineCount, screenWidth, screenHeight);
        OverlayBounds bounds = persistentRightPanelBounds(
                screenWidth,
                screenHeight,
                config,
                TabClientPreferences.getRightPanelOffsetX(),
                TabClientPreferences.getRightPanelOffsetY()
        );
        // Slide animation: at visibility 1 the panel sits at bounds.x; at 0 it is pushed right so
        // its left edge lands on the screen edge. For example, with width 480, x 380 and
        // visibility 0.5, slideFrom is 100, the offset is 50 and drawX is 430.
        float visibility = TabRightPanelVisibility.visibility(config, false);
        int slideFrom = screenWidth - bounds.x();
        int slideOffset = Math.round((1.0F - visibility) * slideFrom);
        int drawX = bounds.x() + slideOffset;
        // The panel draws at local 0,0 because drawScaled has already translated to drawX and
        // bounds.y.
        drawScaled(graphics, drawX, bounds.y(), panel.scale(), () -> drawInfoPanel(graphics, client, config, panel, 0, 0));
    }

    /**
     * Both preview entry points show only the side panel; renderAdminPreview is the one that also
     * shows the tab.
     */
    public static void renderPreview(Minecraft client, GuiGraphicsExtractor graphics, int x, int y, int width, int height, TabConfig config) {
        renderRightPanelPreview(client, graphics, x, y, width, height, config);
    }

    /** Preview (tab + painel) para a area de renderizacao do admin. */
    public static void renderAdminPreview(Minecraft client, GuiGraphicsExtractor graphics, int x, int y, int width, int height, TabConfig config) {
        List<PlayerEntry> preview = buildPreviewPlayers(config);
        graphics.fillGradient(x, y, x + width, y + height, 0x2A0B121A, 0x14000000);

        // The panel is shown beside the tab only when the area is at least 260 wide. The tab then
        // gets 68% of the width: a 400-wide area gives a 272-wide tab area and a 128-wide panel
        // area.
        boolean showsPanel = hasRightPanel(config) && width >= 260;
        int tabAreaWidth = showsPanel ? (int) (width * 0.68F) : width;
        // The layout is measured against the area minus a 6px inset on each side, with floors of
        // 120 and 80 so a tiny area still yields a usable grid that fitScale then shrinks.
        TabLayout baseLayout = layoutTab(client, config, preview, Math.max(120, tabAreaWidth - 12), Math.max(80, height - 12));
        float tabScale = fitScale(baseLayout.width(), baseLayout.height(), tabAreaWidth - 12, height - 12);
        int drawnTabWidth = Math.round(baseLayout.width() * tabScale);
        // Centers the scaled tab horizontally in its share of the area; vertically it is pinned
        // 6px below the top.
        int tabX = x + (tabAreaWidth - drawnTabWidth) / 2;
        drawScaled(graphics, tabX, y + 6, tabScale, () -> drawTab(graphics, client, config, preview, baseLayout, 0, 0));

        if (showsPanel) {
            int panelAreaX = x + tabAreaWidth;
            int panelAreaWidth = width - tabAreaWidth;
            // Passing 1000 as the screen width lets the panel reach INFO_MAX_WIDTH, because 34% of
            // 1000 exceeds 220, so the preview is not limited by the real window.
            InfoPanel panel = measureInfoPanel(client, config, preview.size(), 1000);
            float panelScale = fitScale(panel.width(), panel.height(), panelAreaWidth - 8, height - 12);
            int panelX = panelAreaX + (panelAreaWidth - Math.round(panel.width() * panelScale)) / 2;
            drawScaled(graphics, panelX, y + 6, panelScale, () -> drawInfoPanel(graphics, client, config, panel, 0, 0));
        }
    }

    /** Preview isolado do Painel Lateral direito. */
    public static void renderRightPanelPreview(Minecraft client, GuiGraphicsExtractor graphics, int x, int y, int width, int height, TabConfig config) {
        graphics.fillGradient(x, y, x + width, y + height, 0x30101822, 0x18000000);
        // Measured with an online count of 1 and a virtual 1000-wide screen, then scaled down to
        // fit and centered on both axes.
        InfoPanel previewPanel = measureInfoPanel(client, config, 1, 1000);
        float scale = fitScale(previewPanel.width(), previewPanel.height(), width - 12, height - 12);
        int previewX = x + (width - Math.round(previewPanel.width() * scale)) / 2;
        int previewY = y + (height - Math.round(previewPanel.height() * scale)) / 2;
        drawScaled(graphics, previewX, previewY, scale, () -> drawInfoPanel(graphics, client, config, previewPanel, 0, 0));
    }

    /**
     * Uses the real GUI-scaled window size when a window exists, falling back to 1000x600.
     * Placeholders see one online player, and the result is the panel width after hudInfoPanel's
     * scale.
     */
    public static int persistentRightPanelWidth(TabConfig config) {
        Minecraft client = Minecraft.getInstance();
        int screenWidth = client.getWindow() == null ? 1000 : client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow() == null ? 600 : client.getWindow().getGuiScaledHeight();
        InfoPanel panel = hudInfoPanel(client, config, 1, screenWidth, screenHeight);
        return Math.round(panel.width() * panel.scale());
    }

    /**
     * Anchors the panel 18px from the right and 18px from the top, plus the user offsets, then
     * clamps it to keep 6px from every edge. For example, with screen width 480 and panel width
     * 100, x is 362; an offsetX of +50 gives 412, which is clamped to 374. Math.max keeps the
     * clamp range valid when the panel is wider than the screen.
     */
    public static OverlayBounds persistentRightPanelBounds(int screenWidth, int screenHeight, TabConfig config, int offsetX, int offsetY) {
        Minecraft client = Minecraft.getInstance();
        int onlineCount = client.getConnection() == null ? 1 : client.getConnection().getOnlinePlayers().size();
        InfoPanel panel = hudInfoPanel(client, config, onlineCount, screenWidth, screenHeight);
        int width = Math.round(panel.width() * panel.scale());
        int height = Math.round(panel.height() * panel.scale());
        int x = Mth.clamp(screenWidth - width - 18 + offsetX, 6, Math.max(6, screenWidth - width - 6));
        int y = Mth.clamp(18 + offsetY, 6, Math.max(6, screenHeight - height - 6));
        return new OverlayBounds(x, y, width, height);
    }

    /**
     * Empties the existence cache so the next resourceExists call asks the resource manager again
     * for each identifier.
     */
    public static void clearResourceCache() {
        RESOURCE_EXISTS.clear();
    }

    private static void drawTabOnScreen(
            Minecraft client,
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int screenHeight,
            TabConfig config,
            List<PlayerEntry> entries
    ) {
        TabPlacement placement = placeTab(client, screenWidth, screenHeight, config, entries);
        // The tab draws at local 0,0 inside the pose translated to the placement and scaled by
        // placement.scale.
        drawScaled(graphics, placement.x(), placement.y(), placement.scale(), () -> drawTab(graphics, client, config, entries, placement.layout(), 0, 0));
    }

    /**
     * The usable area is the screen minus 8px per side, with floors of 80x60. The tab is centered
     * horizontally plus tabOffsetX and placed 10px from the top plus tabOffsetY, then both are
     * clamped to stay 4px inside the screen. For example, screen width 480 and scaled width 300
     * give x = 90 within [4, 176].
     */
    private static TabPlacement placeTab(Minecraft client, int screenWidth, int screenHeight, TabConfig config, List<PlayerEntry> entries) {
        int maxWidth = Math.max(80, screenWidth - SCREEN_MARGIN * 2);
        int maxHeight = Math.max(60, screenHeight - SCREEN_MARGIN * 2);
        TabLayout layout = layoutTab(client, config, entries, maxWidth, maxHeight);
        float scale = fitScale(layout.width(), layout.height(), maxWidth, maxHeight);
        int scaledWidth = Math.round(layout.width() * scale);
        int scaledHeight = Math.round(layout.height() * scale);
        int offsetX = config.layout == null ? 0 : config.layout.tabOffsetX;
        int offsetY = config.layout == null ? 0 : config.layout.tabOffsetY;
        int x = Mth.clamp((screenWidth - scaledWidth) / 2 + offsetX, SCREEN_MARGIN / 2, Math.max(SCREEN_MARGIN / 2, screenWidth - scaledWidth - SCREEN_MARGIN / 2));
        int y = Mth.clamp(SCREEN_MARGIN + 2 + offsetY, SCREEN_MARGIN / 2, Math.max(SCREEN_MARGIN / 2, screenHeight - scaledHeight - SCREEN_MARGIN / 2));
        return new TabPlacement(layout, x, y, scale, scaledWidth, scaledHeight);
    }

    /**
     * Produces the unscaled tab size and grid shape. It measures the badge and name widths of
     * visible entries, picks a column count, limits the rows to what fits at MIN_SCALE, and then
     * widens the columns to fill the panel width.
     */
    private static TabLayout layoutTab(Minecraft client, TabConfig config, List<PlayerEntry> entries, int maxWidth, int maxHeight) {
        Font font = client.font;
        int totalPlayers = entries.size();
        // Visible entries are bounded by maxVisiblePlayers (64 without a layout) but never fall
        // below 1. Callers pass non-empty lists: render returns early on an empty list, and
        // playersOrPreview always includes the default preview player.
        int shownAll = Math.max(1, Math.min(entries.size(), config.layout == null ? 64 : config.layout.maxVisiblePlayers));

        int rankCellWidth = 0;
        int nameWidth = 0;
        for (int i = 0; i < shownAll; i++) {
            PlayerEntry entry = entries.get(i);
            rankCellWidth = Math.max(rankCellWidth, rankBadgeWidth(font, entry));
            nameWidth = Math.max(nameWidth, font.width(entry.displayName));
        }
        // Longer names are trimmed to the remaining row space in drawPlayerRow.
        nameWidth = Math.min(nameWidth, 120);
        boolean showPing = config.layout == null || config.layout.showPingBars;
        int pingWidth = showPing ? PING_WIDTH + 3 : 0;
        // Natural column width is a 3px inset, face, 4px gap, badge plus 5, name, COLUMN_GAP and
        // ping area. With a 40px badge, a 60px name and ping shown, this is 3+8+4+45+60+8+14 =
        // 142, which beats the 110 minimum.
        int natural = 3 + FACE_SIZE + 4 + (rankCellWidth > 0 ? rankCellWidth + 5 : 0)
                + nameWidth + COLUMN_GAP + pingWidth;
        int minCell = 110;
        int columnWidth = Math.max(minCell, natural);

        String title = headerTitle(client, config, totalPlayers);
        String subtitle = headerSubtitle(client, config, totalPlayers);
        String chip = onlineLabel(config, totalPlayers);
        Logo logo = resolveLogo(client, config);
        int logoWidth = logo.drawWidth();
        // The header's minimum width must hold the logo, the longer of title and subtitle, and the
        // online chip. The chip adds 10 to its text width to match drawTab's chipWidth.
        int headerRight = PADDING + logoWidth + PADDING
                + Math.max(font.width(title), font.width(subtitle));
        headerRight += 12 + font.width(chip) + 10;
        int headerMinWidth = headerRight + PADDING;

        // A footer that resolves to blank after placeholders is dropped entirely, and its height
        // leaves the chrome.
        String footerText = applyPlaceholders(config.footerText, client, config, totalPlayers);
        boolean hasFooter = footerText != null && !footerText.isBlank();
        // Header block, divider and gap above the grid, plus optional footer and bottom padding.
        int baseChromeHeight = PADDING + HEADER_HEIGHT + 6 + (hasFooter ? FOOTER_HEIGHT : 0) + PADDING;
        int rowStep = ROW_HEIGHT + ROW_GAP;

        // At each step c is the current column count, and the test decides whether to grow to c+1.
        // gridWidth is measured for c+1 columns. For example, 30 players, maxHeight 300, chrome 60
        // and column width 142 give: c=1 has 30 rows and overflows, so grow to 2 (308 ≤ 464); c=2
        // has 15 rows, more than 12, so grow to 3 (458 ≤ 464); c=3 has 10 rows and fits, so the
        // result is 3 columns. The loop bound caps the result at MAX_COLUMNS.
        int columns = 1;
        for (int c = 1; c < MAX_COLUMNS; c++) {
            int rows = ceilDiv(shownAll, c);
            boolean overflow = baseChromeHeight + rows * rowStep > maxHeight;
            boolean wouldExceedRows = rows > 12;
            int gridWidth = (COLUMN_GAP * c) + (columnWidth * (c + 1)) + PADDING * 2;
            // Stop adding columns once the rows fit, or when one more column
            // would no longer fit the available width.
            if (!(overflow || wouldExceedRows) || gridWidth > maxWidth) {
                break;
            }
            columns = c + 1;
        }

        int rows = ceilDiv(shownAll, columns);
        // Rows that would still fit at MIN_SCALE: maxHeight 300 gives (600 - 60) / 13 = 41.
        // Entries beyond maxRows * columns are hidden, and the footer reports how many.
        int maxRows = Math.max(1, (int) ((maxHeight / MIN_SCALE - baseChromeHeight) / rowStep));
        int shown = rows > maxRows ? Math.min(shownAll, maxRows * columns) : shownAll;
        rows = ceilDiv(shown, columns);

        int gridWidth = (COLUMN_GAP * (columns - 1)) + (columnWidth * columns);
        // The panel width is the widest of the grid plus padding, the header minimum, and a floor
        // of 180.
        int width = Math.max(gridWidth + PADDING * 2, headerMinWidth);
        width = Math.max(width, 180);
        // Stretch the columns across the panel width for an evenly filled grid.
        columnWidth = (width - PADDING * 2 - COLUMN_GAP * (columns - 1)) / columns;
        int height = baseChromeHeight + rows * rowStep;

        return new TabLayout(width, height, columns, rows, columnWidth, shown, rankCellWidth, hasFooter);
    }

    /**
     * Draws in local coordinates, normally 0,0 inside a scaled pose. The layout must come from
     * layoutTab for the same entries and config, or the row counts and widths will not match.
     */
    private static void drawTab(GuiGraphicsExtractor graphics, Minecraft client, TabConfig config, List<PlayerEntry> entries, TabLayout layout, int x, int y) {
        Font font = client.font;
        int accent = colorOrDefault(config.accentColor, 0xFFFF9F43);
        int secondary = colorOrDefault(config.secondaryColor, 0xFF4DD8FF);
        int total = entries.size();
        int width = layout.width();
        int height = layout.height();

        drawPanel(graphics, x, y, width, height, accent, secondary);

        int centerY = y + PADDING;
        Logo logo = resolveLogo(client, config);
        // The 34px logo starts 2px below the padding, inside the 38px header band.
        drawLogo(graphics, client, config, font, logo, x + PADDING, centerY + 2, accent, secondary, total);
        String chip = onlineLabel(config, total);
        // The chip is right-aligned. A translucent fill covers the background and a denser 1px
        // line forms its bottom edge.
        int chipWidth = font.width(chip) + 10;
        int chipX = x + width - PADDING - chipWidth;
        int chipY = centerY + 13;
        graphics.fill(chipX, chipY, chipX + chipWidth, chipY + 12, withAlpha(secondary, 60));
        graphics.fill(chipX, chipY + 11, chipX + chipWidth, chipY + 12, withAlpha(secondary, 200));
        graphics.text(font, chip, chipX + 5, chipY + 2, TEXT, false);

        // The title gets whatever width remains between the logo and the chip; drawFittedText
        // shrinks or trims it to that width.
        int titleRight = chipX - PADDING;
        int titleX = x + PADDING + logo.drawWidth() + PADDING;
        int titleWidth = titleRight - titleX;
        String subtitle = headerSubtitle(client, config, total);
        // A lone title is lowered to sit in the middle of the header; with a subtitle, the two
        // lines share the space 12px apart.
        int titleLineY = subtitle.isBlank() ? centerY + 14 : centerY + 9;
        drawFittedText(graphics, font, headerTitle(client, config, total), titleX, titleLineY, titleWidth, TEXT, true);
        if (!subtitle.isBlank()) {
            drawFittedText(graphics, font, subtitle, titleX, titleLineY + 12, titleWidth, withAlpha(secondary, 235), false);
        }

        int lineY = centerY + HEADER_HEIGHT + 2;
        graphics.fillGradient(x + PADDING, lineY, x + width - PADDING, lineY + 1, withAlpha(accent, 170), withAlpha(secondary, 120));

        int rowsY = lineY + 4;
        int rowStep = ROW_HEIGHT + ROW_GAP;
        boolean showPing = config.layout == null || config.layout.showPingBars;
        // Entries fill columns top to bottom before moving right. With 10 rows, index 13 lands in
        // column 1, row 3. Index order is the sorted order from collectPlayers.
        for (int i = 0; i < layout.shown(); i++) {
            int column = i / layout.rows();
            int row = i % layout.rows();
            int rowX = x + PADDING + column * (layout.columnWidth() + COLUMN_GAP);
            int rowY = rowsY + row * rowStep;
            drawPlayerRow(graphics, font, entries.get(i), rowX, rowY, layout.columnWidth(), layout.rankWidth(), showPing, i);
        }

        if (layout.hasFooter()) {
            String footerText = applyPlaceholders(config.footerText, client, config, total);
            // The count of hidden entries comes from the gap between total and layout.shown. It is
            // prefixed only when a footer exists, because no footer row is reserved otherwise.
            int extra = total - layout.shown();
            if (extra > 0) {
                footerText = "+" + extra + " mas  |  " + footerText;
            }
            // The footer band sits at the panel bottom, with a faint 1px separator 3px above its
            // text.
            int footerY = y + height - PADDING - FOOTER_HEIGHT + 4;
            graphics.fill(x + PADDING, footerY - 3, x + width - PADDING, footerY - 2, 0x22FFFFFF);
            drawFittedCenteredText(graphics, font, footerText, x + width / 2, footerY + 1, width - PADDING * 2, TEXT_MUTED);
        }
    }

    /**
     * Row shading alternates by overall index, not by row within a column. A 1px stripe in the
     * rank color marks the left edge.
     */
    private static void drawPlayerRow(GuiGraphicsExtractor graphics, Font font, PlayerEntry entry, int x, int y, int width, int rankWidth, boolean showPing, int index) {
        graphics.fill(x, y, x + width, y + ROW_HEIGHT, index % 2 == 0 ? ROW_EVEN : ROW_ODD);
        graphics.fill(x, y, x + 1, y + ROW_HEIGHT, withAlpha(rankColor(entry), 220));

        int cursorX = x + 3;
        // Preview entries have no PlayerInfo and so get a grey placeholder square instead of a
        // skin face.
        if (entry.info != null) {
            PlayerFaceExtractor.extractRenderState(graphics, entry.info.getSkin(), cursorX, y + 2, FACE_SIZE);
        } else {
            graphics.fill(cursorX, y + 2, cursorX + FACE_SIZE, y + 2 + FACE_SIZE, 0x66808C96);
        }
        cursorX += FACE_SIZE + 4;

        if (rankWidth > 0) {
            drawRankBadge(graphics, font, entry, cursorX, y + 1, rankWidth);
            cursorX += rankWidth + 5;
        }

        // The name may use the space up to 4px from the right edge, minus the ping area when it is
        // shown.
        int nameRight = x + width - 4 - (showPing ? PING_WIDTH + 3 : 0);
        graphics.text(font, trim(font, entry.displayName, nameRight - cursorX), cursorX, y + 2, TEXT, false);

        if (showPing) {
            drawPingBars(graphics, x + width - 3 - PING_WIDTH, y + 2, entry.latency);
        }
    }

    /**
     * A bridge rank takes precedence over the config rank. A texture badge is scaled to 9px tall,
     * so a 64x16 texture gives 36, capped at 46; a text badge is capped at 66. A config rank adds
     * an icon (11px) or glyph width plus 2 to its label width, capped at 76. No rank gives 0,
     * which removes the badge column.
     */
    private static int rankBadgeWidth(Font font, PlayerEntry entry) {
        EssentialsRankBridge.Rank essentials = entry.essentialsRank;
        if (essentials != null) {
            if (essentials.hasTexture()) {
                int naturalWidth = Math.round((RANK_HEIGHT * (float) essentials.textureWidth()) / essentials.textureHeight());
                return Math.min(RANK_MAX_WIDTH, naturalWidth);
            }
            return Math.min(66, font.width(essentials.displayName()));
        }
        if (entry.rank == null) {
            return 0;
        }
        boolean hasIcon = resolveRankTexture(entry.rank) != null;
        int iconWidth = hasIcon ? RANK_HEIGHT + 2 : font.width(entry.rank.iconGlyph) + 2;
        return Math.min(76, iconWidth + font.width(entry.rank.label));
    }

    /**
     * maxWidth is the shared badge column width from layoutTab, so textures and labels are clipped
     * to keep the names aligned.
     */
    private static void drawRankBadge(GuiGraphicsExtractor graphics, Font font, PlayerEntry entry, int x, int y, int maxWidth) {
        EssentialsRankBridge.Rank essentials = entry.essentialsRank;
        if (essentials != null) {
            if (essentials.hasTexture()) {
                int drawWidth = Math.min(maxWidth,
                        Math.round((RANK_HEIGHT * (float) essentials.textureWidth()) / essentials.textureHeight()));
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        essentials.texture(),
                        x,
                        y,
                        0.0F,
                        0.0F,
                        drawWidth,
                        RANK_HEIGHT,
                        drawWidth,
                        RANK_HEIGHT
                );
                return;
            }
            // The bridge rank color is combined with an opaque alpha byte before drawing.
            graphics.text(font, trim(font, essentials.displayName(), maxWidth), x, y + 1, 0xFF000000 | essentials.color(), false);
            return;
        }
        TabConfig.RankDefinition rank = entry.rank;
        int color = colorOrDefault(rank.color, 0xFFFFFFFF);

        int cursorX = x;
        Identifier icon = resolveRankTexture(rank);
        Minecraft client = Minecraft.getInstance();
        // Textures under the synced/ path skip the resource-manager lookup; any other icon must
        // resolve as a resource, or the text glyph is drawn in its place.
        if (icon != null && (isSyncedTexture(icon) || resourceExists(client, icon))) {
            TabImageAnimation.render(
                    graphics,
                    icon,
                    cursorX,
                    y,
                    RANK_HEIGHT,
                    RANK_HEIGHT,
                    rank.iconAnimation,
                    rank.iconAnimationSpeed,
                    rank.iconAnimationStrength,
                    rank.iconGlow
            );
            cursorX += RANK_HEIGHT + 2;
        } else {
            graphics.text(font, rank.iconGlyph, cursorX, y + 1, color, false);
            cursorX += font.width(rank.iconGlyph) + 2;
        }
        // The label gets the badge width left after the icon; trim still allows at least 8px.
        graphics.text(font, trim(font, rank.label, x + maxWidth - cursorX), cursorX, y + 1, color, false);
    }

    /**
     * The stripe color follows the same precedence as the badge: the bridge rank color made
     * opaque, otherwise the config rank color, defaulting to white.
     */
    private static int rankColor(PlayerEntry entry) {
        if (entry.essentialsRank != null) {
            return 0xFF000000 | entry.essentialsRank.color();
        }
        return colorOrDefault(entry.rank.color, 0xFFFFFFFF);
    }

    // ---------------------------------------------------------------- painel

    private static InfoPanel hudInfoPanel(Minecraft client, TabConfig config, int onlineCount, int screenWidth, int screenHeight) {
        // The auto scale fits the panel into the HUD fractions and is capped at 1 before the user
        // scale multiplies it. The result is clamped to 0.5–1.2. For example, a 480x270 screen and
        // a 140x90 panel give min(81.6/140, 91.8/90) = 0.583.
        InfoPanel base = measureInfoPanel(client, config, onlineCount, screenWidth);
        float maxWidth = screenWidth * HUD_MAX_WIDTH_RATIO;
        float maxHeight = screenHeight * HUD_MAX_HEIGHT_RATIO;
        float auto = Math.min(maxWidth / Math.max(1, base.width()), maxHeight / Math.max(1, base.height()));
        float userScale = TabClientPreferences.getRightPanelSize().scale();
        float scale = Mth.clamp(Math.min(auto, 1.0F) * userScale, MIN_SCALE, 1.2F);
        // Only the scale changes; all measured sizes from measureInfoPanel are kept.
        return new InfoPanel(base.title(), base.rows(), base.width(), base.height(), base.labelWidth(), base.imageHeight(), base.logoHeight(), scale);
    }

    /**
     * Each config line is resolved, then split at its first colon into a label (keeping the colon)
     * and a trimmed value. "Ping: %ping%" becomes label "Ping:" and value "42". A colon at
     * position 0 or no colon makes the whole line a value.
     */
    private static InfoPanel measureInfoPanel(Minecraft client, TabConfig config, int onlineCount, int screenWidth) {
        Font font = client.font;
        String title = serverName(client, config, onlineCount);
        EssentialsRankBridge.Rank panelSelfRank = client.player == null
                ? null
                : EssentialsRankBridge.rankOf(client.player.getUUID());
        List<InfoRow> rows = new ArrayList<>();
        int labelWidth = 0;
        int valueWidth = 0;
        // A missing line list counts as empty, so the panel is just the title block and any image.
        for (TabConfig.InfoLine line : config.rightPanelLines == null ? new ArrayList<TabConfig.InfoLine>() : config.rightPanelLines) {
            String resolved = applyPlaceholders(line.text, client, config, onlineCount).trim();
            int separator = resolved.indexOf(':');
            String label = separator > 0 ? resolved.substring(0, separator + 1) : "";
            String value = separator > 0 ? resolved.substring(separator + 1).trim() : resolved;
            EssentialsRankBridge.Rank rankImage = panelSelfRank != null
                    && panelSelfRank.hasTexture()
                    && RANK_PLACEHOLDER.matcher(line.text).find()
                    ? panelSelfRank
                    : null;
            rows.add(new InfoRow(label, value, colorOrDefault(line.color, 0xFFFFFFFF), rankImage));
            labelWidth = Math.max(labelWidth, font.width(label));
            valueWidth = Math.max(valueWidth, rankImage != null ? infoRankWidth(rankImage) : font.width(value));
        }

        boolean panelLogo = resourceExists(client, PANEL_LOGO);
        // When the panel logo resource exists, the title text is not drawn, so its width is left
        // out.
        int contentWidth = Math.max(panelLogo ? 0 : font.width(title), labelWidth + (labelWidth > 0 ? 5 : 0) + valueWidth);
        // The width limit is 34% of the screen, held between 96 and 220. Content of 80 plus 6 plus
        // padding gives 102, which is then clamped into that range.
        int maxWidth = Math.max(INFO_MIN_WIDTH, Math.min(INFO_MAX_WIDTH, (int) (screenWidth * 0.34F)));
        int width = Mth.clamp(contentWidth + 6 + PADDING * 2, INFO_MIN_WIDTH, maxWidth);
        // The logo height follows the inner width at the 160/384 ratio: a 120-wide panel gives 104
        // * 160 / 384 = 43, under the cap of 46.
        int logoHeightDraw = panelLogo
                ? Math.min(PANEL_LOGO_MAX_HEIGHT, Math.round((width - PADDING * 2) * PANEL_LOGO_HEIGHT / (float) PANEL_LOGO_WIDTH))
                : 0;
        int titleBlock = panelLogo ? logoHeightDraw : 10;

        boolean hasImage = config.rightPanelImage != null && config.rightPanelImage.enabled && resolvePanelTexture(config.rightPanelImage) != null;
        // The image box is as tall as the inner width, up to 56; drawImage later fits the picture
        // inside it.
        int imageHeight = hasImage ? Math.min(56, width - PADDING * 2) : 0;

        // The height sums the same steps drawInfoPanel advances through, so the two must change
        // together.
        int height = PADDING + titleBlock + 5 + (hasImage ? imageHeight + 5 : 0)
                + rows.size() * INFO_LINE_HEIGHT + PADDING - 2;
        // This default scale is replaced by hudInfoPanel for the HUD; the preview paths use it
        // only through their own fitScale.
        float scale = TabClientPreferences.getRightPanelSize().scale();
        return new InfoPanel(title, rows, width, height, labelWidth, imageHeight, logoHeightDraw, scale);
    }

    private static void drawInfoPanel(GuiGraphicsExtractor graphics, Minecraft client, TabConfig config, InfoPanel panel, int x, int y) {
        Font font = client.font;
        int accent = colorOrDefault(config.accentColor, 0xFFFF9F43);
        int secondary = colorOrDefault(config.secondaryColor, 0xFF4DD8FF);

        drawPanel(graphics, x, y, panel.width(), panel.height(), accent, secondary);
        int cursorY = y + PADDING;
        int innerWidth = panel.width() - PADDING * 2;

        // The logo is drawn 2px higher than the cursor and the cursor advances 2px less, keeping
        // the divider where measureInfoPanel expects it.
        if (panel.logoHeight() > 0) {
            // The drawn width comes back from the height at 384/160: a height of 43 gives 103,
            // which is centered.
            int logoDrawWidth = Math.round(panel.logoHeight() * PANEL_LOGO_WIDTH / (float) PANEL_LOGO_HEIGHT);
            int logoX = x + (panel.width() - logoDrawWidth) / 2;
            graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL_LOGO, logoX, cursorY - 2, 0.0F, 0.0F, logoDrawWidth, panel.logoHeight(), logoDrawWidth, panel.logoHeight());
            cursorY += panel.logoHeight() - 2;
        } else {
            drawFittedCenteredText(graphics, font, panel.title(), x + panel.width() / 2, cursorY, innerWidth, TEXT);
            cursorY += 10;
        }
        graphics.fillGradient(x + PADDING, cursorY, x + panel.width() - PADDING, cursorY + 1, withAlpha(accent, 170), withAlpha(secondary, 120));
        cursorY += 5;

        // The cursor advances past the image only if something was actually drawn. If the texture
        // has gone missing since measuring, the rows move up into that space.
        if (panel.imageHeight() > 0) {
            ImageDrawResult drawn = drawImage(graphics, client, config.rightPanelImage, x + PADDING, cursorY, innerWidth, panel.imageHeight());
            if (drawn.drawn()) {
                cursorY += panel.imageHeight() + 5;
            }
        }

        // All values start at the same x, just past the widest label plus a 5px gap, giving
        // aligned columns.
        int valueX = x + PADDING + 3 + panel.labelWidth() + (panel.labelWidth() > 0 ? 5 : 0);
        for (InfoRow row : panel.rows()) {
            graphics.fill(x + PADDING, cursorY - 1, x + PADDING + 1, cursorY + 9, withAlpha(row.color(), 200));
            if (!row.label().isEmpty()) {
                graphics.text(font, row.label(), x + PADDING + 3, cursorY, withAlpha(secondary, 220), false);
                // A rank row shows the texture in place of text, clipped to the remaining width,
                // and skips the shared value drawing.
                if (row.rankImage() != null) {
                    EssentialsRankBridge.Rank rank = row.rankImage();
                    int imageWidth = Math.min(x + panel.width() - PADDING - valueX, infoRankWidth(rank));
                    graphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            rank.texture(),
                            valueX,
                            cursorY - 1,
                            0.0F,
                            0.0F,
                            imageWidth,
                            RANK_HEIGHT,
                            imageWidth,
                            RANK_HEIGHT
                    );
                    cursorY += INFO_LINE_HEIGHT;
                    continue;
                }
                drawFittedText(graphics, font, row.value(), valueX, cursorY, x + panel.width() - PADDING - valueX, row.color(), false);
            } else {
                // Rows without a label use the full inner width, less the 3px stripe indent.
                drawFittedText(graphics, font, row.value(), x + PADDING + 3, cursorY, innerWidth - 3, row.color(), false);
            }
            cursorY += INFO_LINE_HEIGHT;
        }
    }

    /**
     * The width keeps the 9px rank height's aspect ratio and is never below 1.
     */
    private static int infoRankWidth(EssentialsRankBridge.Rank rank) {
        return Math.max(1, Math.round((RANK_HEIGHT * (float) rank.textureWidth()) / rank.textureHeight()));
    }

    /**
     * The panel requires three things: the user preference, a layout with the panel enabled, and
     * something to show, meaning at least one line or an enabled image. A null config returns
     * false here.
     */
    private static boolean hasRightPanel(TabConfig config) {
        if (!TabClientPreferences.isRightPanelVisible()) {
            return false;
        }
        if (config == null || config.layout == null || !config.layout.isRightPanelEnabled()) {
            return false;
        }
        return (config.rightPanelLines != null && !config.rightPanelLines.isEmpty())
                || (config.rightPanelImage != null && config.rightPanelImage.enabled);
    }

    // ----------------------------------------------------------- primitivas

    private static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, int secondary) {
        // Layers, in order: a 1px dark border, the body gradient, a 2px accent strip along the
        // top, and a faint 12px sheen below it.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0x66000000);
        graphics.fillGradient(x, y, x + width, y + height, PANEL_TOP, PANEL_BOTTOM);
        graphics.fillGradient(x, y, x + width, y + 2, accent, withAlpha(secondary, 230));
        graphics.fillGradient(x, y + 2, x + width, y + 14, 0x14FFFFFF, 0x00FFFFFF);
    }

    /**
     * Prefers an enabled configured logo whose texture is synced or exists. Its size comes from
     * the texture cache, otherwise from the configured width and height (at least 1). Failing
     * that, the bundled logo is used if present, otherwise NONE.
     */
    private static Logo resolveLogo(Minecraft client, TabConfig config) {
        TabConfig.PanelImageConfig image = config.logo;
        if (image != null && image.enabled) {
            Identifier texture = resolvePanelTexture(image);
            if (texture != null && (isSyncedTexture(texture) || resourceExists(client, texture))) {
                TabClientTextureCache.TextureSize size = TabClientTextureCache.getTextureSize(texture);
                int sourceWidth = size != null && size.width() > 0 ? size.width() : Math.max(1, image.width);
                int sourceHeight = size != null && size.height() > 0 ? size.height() : Math.max(1, image.height);
                return Logo.of(texture, sourceWidth, sourceHeight, image);
            }
        }
        if (resourceExists(client, DEFAULT_LOGO)) {
            return Logo.of(DEFAULT_LOGO, DEFAULT_LOGO_WIDTH, DEFAULT_LOGO_HEIGHT, null);
        }
        return Logo.NONE;
    }

    private static void drawLogo(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            TabConfig config,
            Font font,
            Logo logo,
            int x,
            int y,
            int accent,
            int secondary,
            int totalPlayers
    ) {
        // NONE has no location, so a square gradient with the server name's initials stands in for
        // the logo.
        if (logo.location() == null) {
            graphics.fillGradient(x, y, x + logo.drawWidth(), y + LOGO_HEIGHT, withAlpha(accent, 200), withAlpha(secondary, 160));
            graphics.centeredText(font, initials(serverName(client, config, totalPlayers)), x + logo.drawWidth() / 2, y + (LOGO_HEIGHT - 8) / 2, 0xFFFFFFFF);
            return;
        }
        int drawY = y + (LOGO_HEIGHT - logo.drawHeight()) / 2;
        TabConfig.PanelImageConfig image = logo.image();
        // Configured logos go through TabImageAnimation with their animation settings; the bundled
        // logo is a plain blit.
        if (image != null) {
            TabImageAnimation.render(
                    graphics,
                    logo.location(),
                    x,
                    drawY,
                    logo.drawWidth(),
                    logo.drawHeight(),
                    image.animation,
                    image.animationSpeed,
                    image.animationStrength,
                    image.glow
            );
            return;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, logo.location(), x, drawY, 0.0F, 0.0F, logo.drawWidth(), logo.drawHeight(), logo.drawWidth(), logo.drawHeight());
    }

    /** Barra de ping em 4 blocos com cor por qualidade. */
    private static void drawPingBars(GuiGraphicsExtractor graphics, int x, int y, int latency) {
        // Latency maps to bars: under 80 ms gives 4, under 160 gives 3, under 300 gives 2,
        // otherwise 1. For example, 120 ms gives 3 bars, drawn in the first color.
        int bars;
        if (latency < 0) bars = 0;
        else if (latency < 80) bars = 4;
        else if (latency < 160) bars = 3;
        else if (latency < 300) bars = 2;
        else bars = 1;

        int color = bars >= 3 ? 0xFF54E07A : bars == 2 ? 0xFFF2C94C : 0xFFEB5757;
        for (int i = 0; i < 4; i++) {
            // Bars are 2, 4, 6 and 8 px tall, bottom-aligned at y+8, 2px wide and 3px apart, which
            // totals PING_WIDTH of 11. Unlit bars get a dim color.
            int barHeight = 2 + i * 2;
            int barX = x + i * 3;
            graphics.fill(barX, y + 8 - barHeight, barX + 2, y + 8, i < bars ? color : 0x55404A52);
        }
    }

    /**
     * Overlong text is first shrunk, but not below 0.7, then trimmed to width / scale in unscaled
     * pixels. A 100px box holding 125px of text scales to 0.8 and fits whole; 200px of text scales
     * to 0.7 and is trimmed to 142px. The y shift keeps the smaller text centered on the 8px line.
     * A width of zero or less draws unscaled.
     */
    private static void drawFittedText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int width, int color, boolean shadow) {
        String safe = text == null ? "" : text;
        int textWidth = font.width(safe);
        if (width > 0 && textWidth > width) {
            float textScale = Math.max(0.7F, width / (float) textWidth);
            String fitted = trim(font, safe, (int) (width / textScale));
            graphics.pose().pushMatrix();
            graphics.pose().translate(x, y + (1.0F - textScale) * 4.0F);
            graphics.pose().scale(textScale, textScale);
            graphics.text(font, fitted, 0, 0, color, shadow);
            graphics.pose().popMatrix();
            return;
        }
        graphics.text(font, safe, x, y, color, shadow);
    }

    /**
     * Same shrink-then-trim rule as drawFittedText. The translation uses the scaled width of the
     * trimmed text so the result stays centered on centerX.
     */
    private static void drawFittedCenteredText(GuiGraphicsExtractor graphics, Font font, String text, int centerX, int y, int width, int color) {
        String safe = text == null ? "" : text;
        int textWidth = font.width(safe);
        if (textWidth <= width) {
            graphics.text(font, safe, centerX - textWidth / 2, y, color, false);
            return;
        }
        float textScale = Math.max(0.7F, width / (float) textWidth);
        String fitted = trim(font, safe, (int) (width / textScale));
        float drawnWidth = font.width(fitted) * textScale;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX - drawnWidth / 2.0F, y + (1.0F - textScale) * 4.0F);
        graphics.pose().scale(textScale, textScale);
        graphics.text(font, fitted, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Translates first and scales second, so drawing at 0,0 inside the runnable lands at x,y. A
     * scale within 0.001 of 1 is skipped. The push/pop pair restores the pose for later HUD
     * drawing.
     */
    private static void drawScaled(GuiGraphicsExtractor graphics, int x, int y, float scale, Runnable draw) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        if (Math.abs(scale - 1.0F) > 0.001F) {
            graphics.pose().scale(scale, scale);
        }
        draw.run();
        graphics.pose().popMatrix();
    }

    /**
     * Takes the tighter of the width and height fits, never enlarges past 1, and never goes below
     * 0.5, even if the content then overflows. For example, 300x200 into 240x400 gives 0.8.
     */
    private static float fitScale(int contentWidth, int contentHeight, int maxWidth, int maxHeight) {
        float widthFit = maxWidth / (float) Math.max(1, contentWidth);
        float heightFit = maxHeight / (float) Math.max(1, contentHeight);
        return Math.max(MIN_SCALE, Math.min(1.0F, Math.min(widthFit, heightFit)));
    }

    /**
     * Fits the image inside the box while keeping its aspect ratio, then centers it. A 128x64
     * source in a 104x56 box scales by 0.8125 to 104x52, sitting 2px down. Returns EMPTY when the
     * image is disabled, unresolved or missing.
     */
    private static ImageDrawResult drawImage(GuiGraphicsExtractor graphics, Minecraft client, TabConfig.PanelImageConfig image, int x, int y, int maxWidth, int maxHeight) {
        if (image == null || !image.enabled) {
            return ImageDrawResult.EMPTY;
        }
        Identifier texture = resolvePanelTexture(image);
        if (texture == null || (!isSyncedTexture(texture) && !resourceExists(client, texture))) {
            return ImageDrawResult.EMPTY;
        }
        TabClientTextureCache.TextureSize size = TabClientTextureCache.getTextureSize(texture);
        int sourceWidth = size != null && size.width() > 0 ? size.width() : Math.max(1, image.width);
        int sourceHeight = size != null && size.height() > 0 ? size.height() : Math.max(1, image.height);
        double scale = Math.min(maxWidth / (double) sourceWidth, maxHeight / (double) sourceHeight);
        int drawWidth = Math.max(1, (int) Math.round(sourceWidth * scale));
        int drawHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
        int drawX = x + (maxWidth - drawWidth) / 2;
        int drawY = y + (maxHeight - drawHeight) / 2;

        TabImageAnimation.render(
                graphics,
                texture,
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                image.animation,
                image.animationSpeed,
                image.animationStrength,
                image.glow
        );
        return new ImageDrawResult(true, drawX, drawY, drawWidth, drawHeight);
    }

    private static List<PlayerEntry> playersOrPreview(Minecraft client, TabConfig config) {
        // Without a connection no collection is attempted, since collectPlayers needs one.
        List<PlayerEntry> entries = client.getConnection() == null ? new ArrayList<PlayerEntry>() : collectPlayers(client, config);
        return entries.isEmpty() ? buildPreviewPlayers(config) : entries;
    }

    // --------------------------------------------------------------- coleta

    private static List<PlayerEntry> collectPlayers(Minecraft client, TabConfig config) {
        List<PlayerEntry> entries = new ArrayList<>();
        for (PlayerInfo info : client.getConnection().getOnlinePlayers()) {
            GameProfile profile = info.getProfile();
            TabConfig.RankDefinition rank = TabClientState.resolveRank(config, profile.id(), profile.name());
            entries.add(new PlayerEntry(profile.name(), stripGlyphs(profile.name()), rank, Math.max(0, info.getLatency()), info, EssentialsRankBridge.rankOf(profile.id())));
        }
        entries.sort(Comparator.comparingInt(PlayerEntry::sortWeight).reversed().thenComparing(entry -> entry.sortName, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    /**
     * Builds one fake player for each of the first five config ranks, with latencies 38, 59, 80,
     * 101 and 122, plus one default-rank player at 74. The result always has at least one entry
     * and none has PlayerInfo.
     */
    private static List<PlayerEntry> buildPreviewPlayers(TabConfig config) {
        List<PlayerEntry> players = new ArrayList<>();
        if (config.ranks != null) {
            for (int i = 0; i < Math.min(5, config.ranks.size()); i++) {
                TabConfig.RankDefinition rank = config.ranks.get(i);
                players.add(new PlayerEntry("preview_" + rank.id, rank.label + " User", rank, 38 + i * 21, null, null));
            }
        }
        players.add(new PlayerEntry("preview_player", "Player Example", config.defaultRank, 74, null, null));
        return players;
    }

    // -------------------------------------------------------------- textos

    private static String serverName(Minecraft client, TabConfig config, int totalPlayers) {
        String raw = applyPlaceholders(config.serverName, client, config, totalPlayers);
        if (raw.isBlank() || LEGACY_SERVER_NAME.equalsIgnoreCase(raw.trim())) {
            ServerData currentServer = client.getCurrentServer();
            if (currentServer != null && currentServer.name != null && !currentServer.name.isBlank()) {
                return currentServer.name;
            }
        }
        return raw;
    }

    private static String headerTitle(Minecraft client, TabConfig config, int totalPlayers) {
        String raw = applyPlaceholders(config.headerTitle, client, config, totalPlayers);
        // A blank title falls back to the server name, so the header always shows something when
        // one is available.
        return raw.isBlank() ? serverName(client, config, totalPlayers) : raw;
    }

    private static String headerSubtitle(Minecraft client, TabConfig config, int totalPlayers) {
        return applyPlaceholders(config.headerSubtitle, client, config, totalPlayers);
    }

    private static String onlineLabel(TabConfig config, int totalPlayers) {
        // The slot limit comes from the "max_players" dynamic value when it parses, otherwise from
        // the layout's playerSlotLimit, otherwise 64, giving a label like "12/100".
        int slotLimit = readIntDynamicValue("max_players", config.layout == null ? 64 : config.layout.playerSlotLimit);
        return totalPlayers + "/" + slotLimit;
    }

    /**
     * Null or blank input gives "". With no player, text is returned with its tokens untouched,
     * because resolvePlaceholderValue needs client.player.
     */
    private static String applyPlaceholders(String value, Minecraft client, TabConfig config, int totalPlayers) {
        if (value == null || value.isBlank()) {
            return "";
        }
        if (client.player == null) {
            return value;
        }

        Matcher matcher = PLACEHOLDER_PATTERN.matcher(value);
        StringBuilder output = new StringBuilder();
        while (matcher.find()) {
            String replacement = resolvePlaceholderValue(matcher.group(1), client, config, totalPlayers);
            // quoteReplacement keeps any $ or \ in resolved values literal, so they are not read
            // as group references.
            matcher.appendReplacement(output, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(output);
        return output.toString();
    }

    /**
     * Resolution order matters. A bridge rank answers player_rank and rank_label first.
     * Display-name keys come next. Any non-blank dynamic value from TabClientState then overrides
     * every remaining key, including built-ins. Keys are matched in lowercase, and unknown tokens
     * are returned in their original case with percent signs.
     */
    private static String resolvePlaceholderValue(String placeholder, Minecraft client, TabConfig config, int totalPlayers) {
        String key = placeholder.toLowerCase(Locale.ROOT);
        String playerName = client.player.getGameProfile().name();
        EssentialsRankBridge.Rank essentialsRank = EssentialsRankBridge.rankOf(client.player.getUUID());
        if (essentialsRank != null && (key.equals("player_rank") || key.equals("rank_label"))) {
            return essentialsRank.displayName();
        }
        if (key.equals("player_displayname") || key.equals("displayname")) {
            return playerName;
        }
        String dynamicValue = TabClientState.dynamicValue(key);
        if (dynamicValue != null && !dynamicValue.isBlank()) {
            return dynamicValue;
        }
        TabConfig.RankDefinition rank = TabClientState.resolveRank(config, client.player.getUUID(), playerName);
        return switch (key) {
            case "player_name" -> playerName;
            case "player_rank", "rank_label" -> rank.label;
            case "player_rank_id", "rank_id" -> rank.id;
            case "player_rank_badge", "rank_badge" -> rank.iconGlyph;
            case "player_ping", "ping" -> Integer.toString(getSelfPing(client));
            case "online", "server_online", "player_count" -> Integer.toString(totalPlayers);
            case "max_players", "server_max_players", "slots" -> Integer.toString(readIntDynamicValue("max_players", config.layout == null ? 64 : config.layout.playerSlotLimit));
            case "player_x", "x" -> Integer.toString(client.player.blockPosition().getX());
            case "player_y", "y" -> Integer.toString(client.player.blockPosition().getY());
            case "player_z", "z" -> Integer.toString(client.player.blockPosition().getZ());
            case "player_world", "world_name", "world" -> client.player.level().dimension().identifier().getPath();
            case "player_dimension", "dimension" -> client.player.level().dimension().identifier().toString();
            // Returns the raw configured server name, without the fallback that serverName
            // applies.
            case "server_name", "server_motd", "motd" -> config.serverName;
            case "mc_version", "minecraft_version" -> ModList.get()
                    .getModContainerById("minecraft")
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("");
            default -> "%" + placeholder + "%";
        };
    }

    // ----------------------------------------------------------- utilidades

    private static String stripGlyphs(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(value.length());
        value.codePoints()
                .filter(codePoint -> codePoint < 0xE000 || codePoint > 0xF8FF)
                .forEach(cleaned::appendCodePoint);
        return cleaned.toString().trim();
    }

    /**
     * Rounds up, but never returns less than 1, so zero entries still gives one row: ceilDiv(0, 3)
     * is 1. b must be positive.
     */
    private static int ceilDiv(int a, int b) {
        return Math.max(1, (a + b - 1) / b);
    }

    private static int getSelfPing(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            return 0;
        }
        // Looks up the local player's own list entry; a missing entry reads as 0, and negative
        // latency is raised to 0.
        PlayerInfo local = client.getConnection().getPlayerInfo(client.player.getUUID());
        return local == null ? 0 : Math.max(0, local.getLatency());
    }

    /**
     * Any failure, such as a non-numeric value, gives the fallback instead of throwing.
     */
    private static int readIntDynamicValue(String key, int fallback) {
        try {
            String value = TabClientState.dynamicValue(key);
            return value == null || value.isBlank() ? fallback : Integer.parseInt(value.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * "ns:path" is split at the first colon only; a bare path gets the mod's own namespace. Null
     * input, or characters that Identifier rejects, throw inside the try and yield null.
     */
    private static Identifier parseIdentifier(String value) {
        try {
            String trimmed = value.trim();
            if (trimmed.isEmpty()) {
                return null;
            }
            if (trimmed.contains(":")) {
                String[] split = trimmed.split(":", 2);
                return Identifier.fromNamespaceAndPath(split[0], split[1]);
            }
            return Identifier.fromNamespaceAndPath("mitavex_tablist", trimmed);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * A synced file that is registered in the texture cache wins. Otherwise the texture string is
     * parsed. Returns null when neither is set or the parse fails.
     */
    private static Identifier resolvePanelTexture(TabConfig.PanelImageConfig image) {
        if (image.syncFile != null && !image.syncFile.isBlank()) {
            Identifier synced = TabClientTextureCache.getTexture(image.syncFile);
            if (synced != null) return synced;
        }
        if (image.texture != null && !image.texture.isBlank()) {
            return parseIdentifier(image.texture);
        }
        return null;
    }

    /**
     * Same precedence as resolvePanelTexture, applied to a rank's icon fields; a null rank yields
     * null.
     */
    private static Identifier resolveRankTexture(TabConfig.RankDefinition rank) {
        if (rank == null) return null;
        if (rank.iconSyncFile != null && !rank.iconSyncFile.isBlank()) {
            Identifier synced = TabClientTextureCache.getTexture(rank.iconSyncFile);
            if (synced != null) return synced;
        }
        if (rank.iconTexture != null && !rank.iconTexture.isBlank()) {
            return parseIdentifier(rank.iconTexture);
        }
        return null;
    }

    private static boolean resourceExists(Minecraft client, Identifier resourceLocation) {
        // The first call for each identifier queries the resource manager; later calls read the
        // cached result, including false.
        return RESOURCE_EXISTS.computeIfAbsent(resourceLocation, key -> client.getResourceManager().getResource(key).isPresent());
    }

    /**
     * Identifiers in the mod namespace under synced/ are treated as runtime textures that need no
     * resource-manager lookup.
     */
    private static boolean isSyncedTexture(Identifier resourceLocation) {
        return resourceLocation != null
                && "mitavex_tablist".equals(resourceLocation.getNamespace())
                && resourceLocation.getPath().startsWith("synced/");
    }

    private static String trim(Font font, String value, int maxWidth) {
        String safe = value == null ? "" : value;
        // The width never drops below 8, so even a squeezed cell keeps a fragment of its text.
        return font.plainSubstrByWidth(safe, Math.max(8, maxWidth));
    }

    /**
     * Accepts six hex digits, with or without "#", made fully opaque, so "#FF8800" becomes
     * 0xFFFF8800. Eight digits are read as AARRGGBB through a long so high alpha values do not
     * overflow. Any other length or bad digit gives the fallback.
     */
    private static int colorOrDefault(String hex, int fallback) {
        if (hex == null || hex.isBlank()) {
            return fallback;
        }

        try {
            String normalized = hex.trim();
            if (normalized.startsWith("#")) {
                normalized = normalized.substring(1);
            }

            if (normalized.length() == 6) {
                return 0xFF000000 | Integer.parseInt(normalized, 16);
            }

            if (normalized.length() == 8) {
                return (int) Long.parseLong(normalized, 16);
            }
        } catch (NumberFormatException ignored) {
            return fallback;
        }

        return fallback;
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte and keeps the RGB, with alpha clamped to 0–255. For example,
        // alpha 60 (0x3C) on 0xFF4DD8FF gives 0x3C4DD8FF.
        return Mth.clamp(alpha, 0, 255) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Takes the uppercased first letter of up to two whitespace-separated words, so "Sky Block
     * Network" gives "SB". A blank name gives "S".
     */
    private static String initials(String value) {
        String safe = value == null ? "" : value.trim();
        if (safe.isEmpty()) {
            return "S";
        }

        StringBuilder initials = new StringBuilder();
        for (String part : safe.split("\\s+")) {
            if (!part.isEmpty()) {
                initials.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            }
            if (initials.length() == 2) {
                break;
            }
        }
        return initials.toString();
    }

    /**
     * One tab row. sortName keeps the raw name for ordering, while displayName is what is drawn.
     * info is null for preview entries.
     */
    private static final class PlayerEntry {
        private final String sortName;
        private final String displayName;
        private final TabConfig.RankDefinition rank;
        private final int latency;
        private final PlayerInfo info;
        private final EssentialsRankBridge.Rank essentialsRank;

        private PlayerEntry(String sortName, String displayName, TabConfig.RankDefinition rank, int latency, PlayerInfo info, EssentialsRankBridge.Rank essentialsRank) {
            this.sortName = sortName;
            this.displayName = displayName;
            this.rank = rank;
            this.latency = latency;
            this.info = info;
            this.essentialsRank = essentialsRank;
        }

        /**
         * Uses the bridge rank's weight when present, otherwise the config rank's, so an entry
         * needs one of the two.
         */
        private int sortWeight() {
            return essentialsRank != null ? essentialsRank.weight() : rank.weight;
        }
    }

    /**
     * Sizes are in unscaled pixels. rows is the per-column row count used to map indices to cells,
     * and shown never exceeds the entry count.
     */
    private record TabLayout(int width, int height, int columns, int rows, int columnWidth, int shown, int rankWidth, boolean hasFooter) {
    }

    /**
     * x and y are the on-screen top-left corner. scaledWidth and scaledHeight are the layout size
     * multiplied by scale and rounded.
     */
    private record TabPlacement(TabLayout layout, int x, int y, float scale, int scaledWidth, int scaledHeight) {
    }

    private record InfoRow(String label, String value, int color, EssentialsRankBridge.Rank rankImage) {
    }

    /**
     * Unscaled panel measurements plus the scale to draw at. logoHeight is 0 when the text title
     * is used instead.
     */
    private record InfoPanel(String title, List<InfoRow> rows, int width, int height, int labelWidth, int imageHeight, int logoHeight, float scale) {
    }

    /**
     * EMPTY signals that nothing was drawn, so drawInfoPanel does not advance past the image box.
     */
    private record ImageDrawResult(boolean drawn, int x, int y, int width, int height) {
        private static final ImageDrawResult EMPTY = new ImageDrawResult(false, 0, 0, 0, 0);
    }

    /**
     * drawWidth and drawHeight fit within LOGO_MAX_WIDTH by LOGO_HEIGHT. image is set only for
     * configured logos, which selects the animated draw path.
     */
    private record Logo(Identifier location, int drawWidth, int drawHeight, TabConfig.PanelImageConfig image) {
        /**
         * A 34x34 slot with no texture, drawn as an initials badge.
         */
        private static final Logo NONE = new Logo(null, LOGO_HEIGHT, LOGO_HEIGHT, null);

        /**
         * Scales by the tighter of the height and width limits: a 240x60 source gives min(34/60,
         * 120/240) = 0.5, so it is drawn at 120x30.
         */
        private static Logo of(Identifier location, int sourceWidth, int sourceHeight, TabConfig.PanelImageConfig image) {
            float scale = Math.min(LOGO_HEIGHT / (float) sourceHeight, LOGO_MAX_WIDTH / (float) sourceWidth);
            return new Logo(
                    location,
                    Math.max(1, Math.round(sourceWidth * scale)),
                    Math.max(1, Math.round(sourceHeight * scale)),
                    image
            );
        }
    }

    /**
     * Screen-space rectangle of a scaled overlay, returned to callers outside this class.
     */
    public record OverlayBounds(int x, int y, int width, int height) {
    }
}
