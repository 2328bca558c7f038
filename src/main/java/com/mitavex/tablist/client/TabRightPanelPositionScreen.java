/*
 * Lets this client drag its persistent right panel and store the position in its local
 * preferences. The offsets start from TabClientPreferences and then live in this screen's own
 * fields. The preview and the hit test both place the panel with persistentRightPanelBounds, using
 * TabClientState's config plus these offsets. mouseClicked records the start point, mouseDragged
 * adds the pointer's travel to the start offsets, and only Guardar writes them back through
 * setRightPanelOffsets; nothing is sent over the network.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Moves this client's persistent right panel. The offsets are local preferences: Guardar writes
 * them to the preferences file, and no edit right is needed.
 */
public class TabRightPanelPositionScreen extends Screen {
    private final Screen parent;
    /**
     * These are read once when the screen is built. Drags and Restablecer change only these fields
     * until Guardar is pressed.
     */
    private int offsetX = TabClientPreferences.getRightPanelOffsetX();
    private int offsetY = TabClientPreferences.getRightPanelOffsetY();
    /**
     * True only after a click inside the panel bounds.
     */
    private boolean dragging;
    private double dragStartX;
    private double dragStartY;
    private int startOffsetX;
    private int startOffsetY;
    private String status = "Arrastra el panel derecho para moverlo.";

    public TabRightPanelPositionScreen(Screen parent) {
        super(Component.literal("Mover panel derecho"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = Math.max(0, height - 28);
        addRenderableWidget(Button.builder(Component.literal("Guardar"), button -> {
            // This is the only place the offsets leave the screen; leaving with Volver without
            // saving drops them.
            TabClientPreferences.setRightPanelOffsets(offsetX, offsetY);
            status = "Posicion del panel guardada.";
        }).bounds(width / 2 - 154, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Restablecer"), button -> {
            // Zero offsets put the panel where persistentRightPanelBounds places it with no shift.
            offsetX = 0;
            offsetY = 0;
            status = "Posicion del panel restablecida.";
        }).bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Volver"), button -> onClose())
                .bounds(width / 2 + 54, y, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fillGradient(0, 0, width, height, 0x90101621, 0x90060A11);
        // The config is fetched on every frame rather than kept, so the preview uses whatever
        // config the client holds at that moment.
        TabConfig config = TabClientState.getConfig();
        TabOverlayRenderer.OverlayBounds bounds = TabOverlayRenderer.persistentRightPanelBounds(width, height, config, offsetX, offsetY);
        TabOverlayRenderer.renderRightPanelPreview(minecraft, graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height(), config);
        graphics.centeredText(font, status + " X: " + offsetX + "  Y: " + offsetY, width / 2, Math.max(0, height - 42), 0xFFFFD36E);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // The hit test uses the same bounds call as the preview, so a click lands on what is
        // drawn; the right and bottom edges are exclusive.
        TabOverlayRenderer.OverlayBounds bounds = TabOverlayRenderer.persistentRightPanelBounds(width, height, TabClientState.getConfig(), offsetX, offsetY);
        dragging = event.x() >= bounds.x() && event.x() < bounds.x() + bounds.width()
                && event.y() >= bounds.y() && event.y() < bounds.y() + bounds.height();
        dragStartX = event.x();
        dragStartY = event.y();
        startOffsetX = offsetX;
        startOffsetY = offsetY;
        return dragging;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!dragging) {
            return super.mouseDragged(event, dragX, dragY);
        }
        // The offset is the start value plus the total travel. Dragging from x 500 to 400 with a
        // start of 0 gives -100, which is what the move test expects to be saved.
        offsetX = startOffsetX + (int) Math.round(event.x() - dragStartX);
        offsetY = startOffsetY + (int) Math.round(event.y() - dragStartY);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release stops the drag, whatever the pointer position.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
