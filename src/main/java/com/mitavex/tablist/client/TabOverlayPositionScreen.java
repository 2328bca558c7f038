/*
 * Lets a user drag the TAB overlay on screen and send the new position to the server. The screen
 * works on its own config copy from TabAdminEditorScreen.freshWorkingCopy(). Dragging edits
 * config.layout.tabOffsetX and tabOffsetY, and every frame redraws the preview from that copy.
 * Guardar turns the sanitized copy into JSON for NetworkHandler.sendEditorSave and, when the
 * parent is the editor, also hands it the layout. A drag needs mouseClicked first, because it
 * records the start point and offsets that mouseDragged adds to; mouseReleased ends it.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;
import com.mitavex.tablist.network.NetworkHandler;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Moves the TAB list for everyone: the real TAB is drawn on a copy of the synced config, dragging
 * it changes the layout offsets, and Guardar sends the copy to the server like an editor save
 * and, when opened from the editor, puts the offsets in its draft.
 */
public class TabOverlayPositionScreen extends Screen {
    private final Screen parent;
    /**
     * The working copy is shared by the preview, the hit test, the drag handlers and the save.
     * Edits stay here until Guardar is pressed.
     */
    private final TabConfig config;
    /**
     * This is set only when a click lands inside the overlay bounds; otherwise mouseDragged passes
     * moves on to the base screen.
     */
    private boolean dragging;
    /**
     * The pointer position at the click. Each drag step is worked out from this point rather than
     * summed from small per-event deltas, so rounding does not build up.
     */
    private double dragStartX;
    private double dragStartY;
    /**
     * The offsets as they were at the click; the pointer's total travel is added to them.
     */
    private int startOffsetX;
    private int startOffsetY;
    private String status = "Arrastra el TAB para moverlo.";

    public TabOverlayPositionScreen(Screen parent) {
        super(Component.literal("Mover TAB global"));
        this.parent = parent;
        this.config = TabAdminEditorScreen.freshWorkingCopy();
    }

    @Override
    protected void init() {
        // The button row sits 28 px above the bottom edge, clamped to 0 for windows shorter than
        // that.
        int y = Math.max(0, height - 28);
        addRenderableWidget(Button.builder(Component.literal("Guardar"), button -> {
            // The copy is sanitized before it becomes JSON and is sent, with an empty list as the
            // second argument.
            NetworkHandler.sendEditorSave(TabConfigManager.GSON.toJson(TabConfig.sanitize(config)), List.of());
            if (parent instanceof TabAdminEditorScreen editor) {
                // Only the layout object goes to the editor's keepTabOffsets, so the editor can
                // take up the offsets saved here.
                editor.keepTabOffsets(config.layout);
            }
            status = "Posicion enviada al servidor.";
        }).bounds(width / 2 - 154, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Restablecer"), button -> {
            // Reset changes only the local copy; nothing reaches the server until Guardar is
            // pressed.
            config.layout.tabOffsetX = 0;
            config.layout.tabOffsetY = 0;
            status = "Posicion restablecida al centro.";
        }).bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Volver"), button -> onClose())
                .bounds(width / 2 + 54, y, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fillGradient(0, 0, width, height, 0x90101621, 0x90060A11);
        TabOverlayRenderer.renderTabPositionPreview(minecraft, graphics, width, height, config);
        // The status line sits 42 px above the bottom, just over the buttons, and shows the live
        // offsets.
        graphics.centeredText(font, status + " X: " + config.layout.tabOffsetX + "  Y: " + config.layout.tabOffsetY, width / 2, Math.max(0, height - 42), 0xFFFFD36E);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The buttons get the click first, so pressing Guardar over the overlay does not start a
        // drag.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // The bounds come from the working copy, so they follow the current offsets. The right and
        // bottom edges are exclusive: with x=100 and width=200, a click at 299 starts a drag and
        // one at 300 does not.
        TabOverlayRenderer.OverlayBounds bounds = TabOverlayRenderer.currentTabOverlayBounds(minecraft, width, height, config);
        dragging = event.x() >= bounds.x() && event.x() < bounds.x() + bounds.width()
                && event.y() >= bounds.y() && event.y() < bounds.y() + bounds.height();
        dragStartX = event.x();
        dragStartY = event.y();
        startOffsetX = config.layout.tabOffsetX;
        startOffsetY = config.layout.tabOffsetY;
        return dragging;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!dragging) {
            return super.mouseDragged(event, dragX, dragY);
        }
        // sanitize keeps the offsets within the ranges the server accepts.
        config.layout.tabOffsetX = startOffsetX + (int) Math.round(event.x() - dragStartX);
        config.layout.tabOffsetY = startOffsetY + (int) Math.round(event.y() - dragStartY);
        TabConfig.LayoutConfig.sanitize(config.layout);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends the drag, and the event still goes on to the widgets.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }

    @Override
    public void onClose() {
        // Nothing is sent on close; the parent (the editor, when opened from it) keeps its draft.
        minecraft.gui.setScreen(parent);
    }
}
