// Stand-in for Minecraft's Screen (host, not served): widgets kept in order, clicks and drags
// handed to the widget under the mouse, ScreenEvent.Init.Post posted after init as NeoForge does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }

    protected void init() {
    }

    public Component getTitle() {
        return this.title;
    }

    public List<AbstractWidget> children() {
        return this.widgets;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        this.widgets.clear();
    }

    public void onClose() {
        this.minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Draws no background, where the game's screen does.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(this.widgets)) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(this.widgets)) {
            widget.setFocused(false);
        }
        for (AbstractWidget widget : List.copyOf(this.widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases, drags and scrolls reach no widget and report unhandled here, whereas the game's
     * screen passes them on to its children.
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
}
