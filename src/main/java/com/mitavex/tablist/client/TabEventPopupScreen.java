/*
 * Shows an event popup built from a TabEventPopupConfig: a title, up to three wrapped subtitle
 * lines, an image stage and a footer with one or two buttons. Both init and extractRenderState
 * call buildLayout, which recomputes the same PopupLayout from the current screen size, so button
 * positions and drawn panels stay in step after a resize. A non-blank ctaUrl gives a primary link
 * button plus a close button; otherwise there is one centered close button. Every button handler
 * ends in onClose, which records the popup as seen with TabEventPopupController before leaving the
 * screen.
 */
package com.mitavex.tablist.client;

import com.mojang.blaze3d.Blaze3D;
import com.mitavex.tablist.config.TabConfig;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class TabEventPopupScreen extends Screen {
    private final TabConfig.EventPopupConfig popup;

    public TabEventPopupScreen(TabConfig.EventPopupConfig popup) {
        super(Component.literal(popup.title));
        this.popup = popup;
    }

    @Override
    protected void init() {
        PopupLayout layout = buildLayout();
        // Buttons sit 32 pixels into the 60-pixel footer, below the two text rows drawn at +6 and
        // +17, so a 22-pixel button ends at +54.
        int buttonsY = layout.footerTop + 32;
        boolean hasAction = popup.ctaUrl != null && !popup.ctaUrl.isBlank();

        if (hasAction) {
            // The primary button ends 4 pixels left of center and the close button starts 4 pixels
            // right of it, so the pair spans 2 * actionButtonWidth + 8 centered on centerX.
            addRenderableWidget(new StyledPopupButton(
                layout.centerX - layout.actionButtonWidth - 4,
                buttonsY,
                layout.actionButtonWidth,
                22,
                Component.literal(popup.ctaLabel),
                true,
                button -> {
                    // The value is trimmed before the scheme check so leading spaces cannot hide
                    // it; the check uses the lowercased copy, but the trimmed original is what
                    // gets opened.
                    String url = popup.ctaUrl.trim();
                    String lowerUrl = url.toLowerCase(Locale.ROOT);
                    // Only valid http and https links are opened; any other value just closes the
                    // popup.
                    if (lowerUrl.startsWith("https://") || lowerUrl.startsWith("http://")) {
                        // URI.create throws IllegalArgumentException on malformed syntax;
                        // swallowing it still lets the popup close below.
                        try {
                            Blaze3D.openUri(URI.create(url));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    onClose();
                }));
            addRenderableWidget(new StyledPopupButton(
                layout.centerX + 4,
                buttonsY,
                layout.actionButtonWidth,
                22,
                Component.literal(popup.closeLabel),
                false,
                button -> onClose()));
            // Returning here keeps the single close button below from being added next to the
            // pair.
            return;
        }

        // The lone close button is marked primary, so it takes the orange accent that the link
        // button would otherwise have.
        addRenderableWidget(new StyledPopupButton(
            layout.centerX - (layout.actionButtonWidth / 2),
            buttonsY,
            layout.actionButtonWidth,
            22,
            Component.literal(popup.closeLabel),
            true,
            button -> onClose()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, panels, image, then super at the end so the widgets are
        // painted on top of everything.
        this.extractBackground(graphics, mouseX, mouseY, partialTick);

        PopupLayout layout = buildLayout();
        int accent = 0xFFFF9F43;
        int secondary = 0xFF4DD8FF;

        drawBackdrop(graphics, layout.left, layout.top, layout.width, layout.height, accent, secondary);
        drawFrame(graphics, layout.left, layout.top, layout.width, layout.height, accent, secondary);
        // The panel effect is layered over the frame but under the header, image stage and footer.
        TabPanelEffects.render(graphics, layout.left, layout.top, layout.width, layout.height, accent, secondary, popup.panelEffect);
        drawHeader(graphics, layout, accent, secondary);
        drawImageStage(graphics, layout, accent, secondary);
        drawFooter(graphics, layout, accent, secondary);

        Identifier texture = resolveTexture();
        // Without a texture a dark gradient with the text EVENT fills the stage, so the layout
        // looks the same either way.
        if (texture != null) {
            // The stage box comes from configured image dimensions; fitImage shrinks it again to
            // the real texture aspect ratio.
            ImageDrawBox imageBox = fitImage(texture, layout.imageLeft, layout.imageTop, layout.imageWidth, layout.imageHeight);
            TabImageAnimation.render(
                graphics,
                texture,
                imageBox.x,
                imageBox.y,
                imageBox.width,
                imageBox.height,
                popup.image.animation,
                popup.image.animationSpeed,
                popup.image.animationStrength,
                popup.image.glow);
        } else {
            graphics.fillGradient(
                layout.imageLeft,
                layout.imageTop,
                layout.imageLeft + layout.imageWidth,
                layout.imageTop + layout.imageHeight,
                0xFF253341,
                0xFF172029);
            graphics.centeredText(this.font, "EVENT", layout.imageLeft + (layout.imageWidth / 2), layout.imageTop + (layout.imageHeight / 2) - 4, 0xFFFFFFFF);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // The popup is marked seen before the screen is left.
        TabEventPopupController.markSeen(popup);
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the popup is open.
        return false;
    }

    /**
     * A synced file wins when the cache already holds its texture; if the cache returns null, the
     * configured texture id is tried, and null from both paths leads to the placeholder.
     */
    private Identifier resolveTexture() {
        if (popup.image.syncFile != null && !popup.image.syncFile.isBlank()) {
            Identifier synced = TabClientTextureCache.getTexture(popup.image.syncFile);
            if (synced != null) {
                return synced;
            }
        }

        if (popup.image.texture != null && !popup.image.texture.isBlank()) {
            return parseIdentifier(popup.image.texture);
        }

        return null;
    }

    /**
     * "ns:path" splits at the first colon only, so everything after it becomes the path. A bare
     * path gets the mitavex_tablist namespace. Any exception yields null, so a bad id shows the
     * placeholder instead of failing the frame.
     */
    private static Identifier parseIdentifier(String raw) {
        try {
            String trimmed = raw.trim();
            if (trimmed.isEmpty()) {
                return null;
            }
            if (trimmed.contains(":")) {
                String[] split = trimmed.split(":", 2);
                return Identifier.fromNamespaceAndPath(split[0], split[1]);
            }
            return Identifier.fromNamespaceAndPath("mitavex_tablist", trimmed);
        } catch (Exception ignored) {
            return null;
        }
    }

    private void drawBackdrop(GuiGraphicsExtractor graphics, int left, int top, int width, int height, int accent, int secondary) {
        // A full-screen dim comes first, then a faint accent-to-secondary halo reaching 24 pixels
        // past each edge of the panel.
        graphics.fillGradient(0, 0, this.width, this.height, 0x78030A10, 0xAA000000);
        graphics.fillGradient(left - 24, top - 24, left + width + 24, top + height + 24, withAlpha(accent, 0x14), withAlpha(secondary, 0x0E));
    }

    private void drawFrame(GuiGraphicsExtractor graphics, int left, int top, int width, int height, int accent, int secondary) {
        graphics.fillGradient(left, top, left + width, top + height, 0xF0141A22, 0xF0080B11);
        // Border strips are 2 pixels thick and sit 1 pixel outside the panel body: accent on top
        // and right, secondary on bottom and left, each with its own alpha.
        graphics.fill(left - 3, top - 3, left + width + 3, top - 1, withAlpha(accent, 0xDC));
        graphics.fill(left - 3, top + height + 1, left + width + 3, top + height + 3, withAlpha(secondary, 0xB4));
        graphics.fill(left - 3, top - 1, left - 1, top + height + 1, withAlpha(secondary, 0xC8));
        graphics.fill(left + width + 1, top - 1, left + width + 3, top + height + 1, withAlpha(accent, 0xA0));
        // A 16-pixel white sheen at the top fades to transparent.
        graphics.fillGradient(left + 2, top + 2, left + width - 2, top + 18, withAlpha(0xFFFFFF, 0x12), 0x00000000);
    }

    private void drawHeader(GuiGraphicsExtractor graphics, PopupLayout layout, int accent, int secondary) {
        // A 1-pixel separator is drawn just above the end of the header band.
        graphics.fillGradient(layout.left + 10, layout.top + layout.headerHeight - 3, layout.left + layout.width - 10, layout.top + layout.headerHeight - 2, withAlpha(secondary, 0x64), withAlpha(accent, 0x20));
        graphics.fillGradient(layout.left + 22, layout.top + 13, layout.left + 94, layout.top + 24, withAlpha(accent, 0x46), withAlpha(secondary, 0x22));
        graphics.text(this.font, "EVENTO", layout.left + 34, layout.top + 15, 0xFFF8E3B6, false);
        // The title is cut to width - 144 pixels; for a 400-wide popup that allows 256 pixels,
        // centered on the panel.
        graphics.centeredText(this.font, trim(popup.title, layout.width - 144), layout.centerX, layout.top + 14, 0xFFFFFFFF);

        // Subtitle rows start at top + 28 and step by 10, matching the 32 + 10 per line used for
        // headerHeight in buildLayout.
        int subtitleY = layout.top + 28;
        for (FormattedCharSequence line : layout.subtitleLines) {
            graphics.centeredText(this.font, line, layout.centerX, subtitleY, 0xFFBFEAFF);
            subtitleY += 10;
        }
    }

    private void drawImageStage(GuiGraphicsExtractor graphics, PopupLayout layout, int accent, int secondary) {
        // Concentric rectangles 10, 6, 3 and 1 pixels around the image build a soft bevel, then
        // 2-pixel accent and secondary strips mark its top and bottom edges.
        graphics.fillGradient(layout.imageLeft - 10, layout.imageTop - 10, layout.imageLeft + layout.imageWidth + 10, layout.imageTop + layout.imageHeight + 10, 0x2C0F1620, 0x12000000);
        graphics.fill(layout.imageLeft - 6, layout.imageTop - 6, layout.imageLeft + layout.imageWidth + 6, layout.imageTop + layout.imageHeight + 6, 0x66100F14);
        graphics.fill(layout.imageLeft - 3, layout.imageTop - 3, layout.imageLeft + layout.imageWidth + 3, layout.imageTop + layout.imageHeight + 3, 0x88202A33);
        graphics.fill(layout.imageLeft - 1, layout.imageTop - 1, layout.imageLeft + layout.imageWidth + 1, layout.imageTop + layout.imageHeight + 1, 0xAA0D141C);
        graphics.fill(layout.imageLeft - 2, layout.imageTop - 2, layout.imageLeft + layout.imageWidth + 2, layout.imageTop, withAlpha(accent, 0xB4));
        graphics.fill(layout.imageLeft - 2, layout.imageTop + layout.imageHeight, layout.imageLeft + layout.imageWidth + 2, layout.imageTop + layout.imageHeight + 2, withAlpha(secondary, 0x82));
    }

    private void drawFooter(GuiGraphicsExtractor graphics, PopupLayout layout, int accent, int secondary) {
        graphics.fillGradient(layout.left + 10, layout.footerTop, layout.left + layout.width - 10, layout.footerTop + 60, 0xD9090D14, 0xE005080D);
        graphics.fill(layout.left + 10, layout.footerTop - 1, layout.left + layout.width - 10, layout.footerTop, withAlpha(secondary, 0x64));
        graphics.text(this.font, "AVISO", layout.left + 18, layout.footerTop + 6, 0xFFF6C17A, false);

        String visibility = popup.showOncePerDay ? "Una vez por dia en este cliente" : "Visible al entrar";
        boolean hasAction = popup.ctaUrl != null && !popup.ctaUrl.isBlank();

        // Only popups at least 440 wide split the footer into a left visibility note trimmed to
        // half the width and a right-aligned action label; narrower ones join both into one
        // trimmed line.
        if (hasAction && layout.width >= 440) {
            graphics.text(this.font, trim(visibility, (layout.width / 2) - 36), layout.left + 18, layout.footerTop + 17, 0xFFB2C7DB, false);
            String storeLabel = "Action available";
            graphics.text(this.font, storeLabel, layout.left + layout.width - 18 - this.font.width(storeLabel), layout.footerTop + 17, 0xFF8CEFCB, false);
        } else {
            String footerText = hasAction ? visibility + " | Tienda disponible" : visibility;
            graphics.text(this.font, trim(footerText, layout.width - 36), layout.left + 18, layout.footerTop + 17, 0xFFB2C7DB, false);
        }
    }

    private PopupLayout buildLayout() {
        // Width is the image width plus 88, held to 260..560, then capped at screen width minus
        // 24; an image 400 wide on a 480-wide screen gives min(456, 488) = 456.
        int popupWidth = Math.max(1, Math.min(Math.max(1, this.width - 24), Math.max(260, Math.min(560, popup.image.width + 88))));
        // Content leaves 24 pixels on each side, and subtitles wrap 20 pixels narrower than that.
        int contentWidth = Math.max(1, popupWidth - 48);
        List<FormattedCharSequence> subtitleLines = this.font.split(Component.literal(popup.subtitle), Math.max(1, contentWidth - 20));
        // copyOf turns the subList view into its own list holding at most three lines.
        if (subtitleLines.size() > 3) {
            subtitleLines = List.copyOf(subtitleLines.subList(0, 3));
        }

        // Zero or one subtitle line gives the 42-pixel minimum; three lines give 62.
        int headerHeight = Math.max(42, 32 + (subtitleLines.size() * 10));
        int footerHeight = 60;
        int requestedImageHeight = Math.max(220, popup.image.height);
        // The 28 extra pixels are vertical margin around the image; with header 52, image 300 and
        // footer 60 the request is 440, capped to 336 on a 360-high screen.
        int popupHeight = Math.max(1, Math.min(this.height - 24, headerHeight + requestedImageHeight + footerHeight + 28));

        int left = (this.width - popupWidth) / 2;
        int top = (this.height - popupHeight) / 2;

        // This is the same 28-pixel margin taken back off; in the example above 336 - 52 - 60 - 28
        // leaves 196.
        int availableImageHeight = Math.max(1, popupHeight - headerHeight - footerHeight - 28);
        // One scale fits the configured image into content width by available height, keeping
        // aspect and enlarging small images too; content 408 with a 400x300 image and 196
        // available gives min(1.02, 0.653), so 261x196.
        double imageScale = Math.min((double) contentWidth / Math.max(1, popup.image.width), (double) availableImageHeight / Math.max(1, popup.image.height));
        int imageWidth = Math.max(1, Math.min(contentWidth, (int) Math.round(Math.max(1, popup.image.width) * imageScale)));
        int imageHeight = Math.max(1, Math.min(availableImageHeight, (int) Math.round(Math.max(1, popup.image.height) * imageScale)));
        int imageLeft = left + (popupWidth - imageWidth) / 2;
        // The image starts 8 pixels below the header, and the footer takes the bottom 60 pixels.
        int imageTop = top + headerHeight + 8;
        int footerTop = top + popupHeight - footerHeight;
        // Two buttons share width minus 40, one button gets width minus 32, both capped at 128; a
        // 456-wide popup with a link gives min(128, 208) = 128.
        int actionButtonWidth = popup.ctaUrl != null && !popup.ctaUrl.isBlank()
            ? Math.max(1, Math.min(128, (popupWidth - 40) / 2))
            : Math.max(1, Math.min(128, popupWidth - 32));

        return new PopupLayout(left, top, popupWidth, popupHeight, left + (popupWidth / 2), imageLeft, imageTop, imageWidth, imageHeight, footerTop, headerHeight, actionButtonWidth, subtitleLines);
    }

    private ImageDrawBox fitImage(Identifier texture, int x, int y, int boxWidth, int boxHeight) {
        // When the cache knows no positive texture size, the image fills the whole stage box.
        TabClientTextureCache.TextureSize size = TabClientTextureCache.getTextureSize(texture);
        if (size == null || size.width() <= 0 || size.height() <= 0) {
            return new ImageDrawBox(x, y, boxWidth, boxHeight);
        }

        // A 1024x512 texture in a 261x196 box scales by min(0.255, 0.383), drawing 261x131 moved
        // down (196 - 131) / 2 = 32 pixels.
        double scale = Math.min((double) boxWidth / size.width(), (double) boxHeight / size.height());
        int drawWidth = Math.max(1, (int) Math.round(size.width() * scale));
        int drawHeight = Math.max(1, (int) Math.round(size.height() * scale));
        int drawX = x + Math.max(0, (boxWidth - drawWidth) / 2);
        int drawY = y + Math.max(0, (boxHeight - drawHeight) / 2);
        return new ImageDrawBox(drawX, drawY, drawWidth, drawHeight);
    }

    private String trim(String text, int width) {
        // A null text becomes empty, and widths under 8 are raised to 8.
        return this.font.plainSubstrByWidth(text == null ? "" : text, Math.max(8, width));
    }

    private int withAlpha(int color, int alpha) {
        // The top byte is replaced with the given alpha, so withAlpha(0xFFFF9F43, 0x14) gives
        // 0x14FF9F43.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * All values are GUI-scaled pixels; centerX is left + width / 2, and the button row comes from
     * footerTop rather than its own field.
     */
    private record PopupLayout(int left,
                               int top,
                               int width,
                               int height,
                               int centerX,
                               int imageLeft,
                               int imageTop,
                               int imageWidth,
                               int imageHeight,
                               int footerTop,
                               int headerHeight,
                               int actionButtonWidth,
                               List<FormattedCharSequence> subtitleLines) {
    }

    /**
     * The top-left corner and size where the image is actually drawn inside the stage.
     */
    private record ImageDrawBox(int x, int y, int width, int height) {
    }

    /**
     * The inner class is non-static so it can use the screen's font and withAlpha; primary swaps
     * the two colors so its top and left edges are orange instead of cyan.
     */
    private final class StyledPopupButton extends Button {
        private final boolean primary;

        private StyledPopupButton(int x, int y, int width, int height, Component message, boolean primary, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.primary = primary;
            this.setTooltip(Tooltip.create(message));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int accent = primary ? 0xFFFF9F43 : 0xFF4DD8FF;
            int other = primary ? 0xFF4DD8FF : 0xFFFF9F43;
            boolean hovered = this.isHoveredOrFocused();

            // The fill brightens on hover or focus and dims when inactive, and inactive text turns
            // grey.
            int fillTop = this.active ? (hovered ? 0xEE212B35 : 0xE517202A) : 0xAA12161C;
            int fillBottom = this.active ? (hovered ? 0xEE0A0E14 : 0xE60A0E14) : 0xAA0A0E14;
            int textColor = this.active ? 0xFFF7FBFF : 0xFF9098A2;
            int glowAlpha = hovered ? 0x60 : 0x34;

            graphics.fillGradient(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, fillTop, fillBottom);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, withAlpha(accent, 0xDC));
            graphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, withAlpha(other, 0xBE));
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, withAlpha(accent, 0x96));
            graphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, withAlpha(other, 0x96));
            graphics.fillGradient(this.getX() + 2, this.getY() + 2, this.getX() + this.width - 2, this.getY() + 8, withAlpha(accent, glowAlpha), 0x00000000);

            if (hovered) {
                // Hovering adds a translucent halo 2 pixels beyond every edge of the button.
                graphics.fillGradient(this.getX() - 2, this.getY() - 2, this.getX() + this.width + 2, this.getY() + this.height + 2, withAlpha(accent, 0x28), withAlpha(other, 0x14));
            }

            // Text is centered vertically for an 8-pixel glyph height, so a 22-pixel button places
            // it 7 pixels down.
            graphics.centeredText(font, getMessage(), this.getX() + (this.width / 2), this.getY() + ((this.height - 8) / 2), textColor);
        }
    }
}
