/*
 * Shows a non-pausing screen with a header, a live tab list preview built from the client's
 * current synced config, a footer note, and a back button that returns to the screen it was opened
 * from.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TabPreviewScreen extends Screen {
    private final Screen parent;

    public TabPreviewScreen(Screen parent) {
        super(Component.literal("Mitavex Tab Preview"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The back button is 100 px wide but shrinks on narrow screens to leave 12 px per side,
        // never below 1 px, and sits 30 px above the bottom edge.
        int buttonWidth = Math.max(1, Math.min(100, width - 24));
        addRenderableWidget(Button.builder(Component.literal("Volver"), button -> onClose())
                .bounds((width - buttonWidth) / 2, Math.max(0, height - 30), buttonWidth, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fillGradient(0, 0, width, height, 0xF0101621, 0xF0060A11);
        graphics.fillGradient(8, 4, width - 8, 34, 0x28FF9F43, 0x106EDBFF);
        graphics.centeredText(font, title, width / 2, 6, 0xFFFFFFFF);
        graphics.centeredText(font, font.plainSubstrByWidth("Vista previa del TAB sincronizado desde el servidor", Math.max(16, width - 24)), width / 2, 19, 0xFFB7D7EB);

        TabConfig config = TabClientState.getConfig();
        // Nothing is previewed until a config has been received.
        if (minecraft != null && config != null) {
            int previewTop = 38;
            // The preview starts under the 38 px header and stops 52 px short of the bottom to
            // keep the footer line and button clear; at screen height 240 it is 150 px tall.
            int previewHeight = Math.max(1, this.height - previewTop - 52);
            TabOverlayRenderer.renderPreview(minecraft, graphics, 12, previewTop, Math.max(1, this.width - 24), previewHeight, config);
        }

        graphics.centeredText(font, font.plainSubstrByWidth("La config y los assets llegaron al cliente.", Math.max(16, width - 24)), width / 2, Math.max(35, height - 44), 0xFFFFD36E);
        // Called last so the back button is drawn over the preview.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }
}
