// Stand-in for Minecraft's EditBox (host, not served): holds its value; a click focuses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(this.value);
    }

    /**
     * This and the two colour setters ignore their arguments.
     */
    public void setBordered(boolean bordered) {
    }

    public void setTextColor(int color) {
    }

    public void setTextColorUneditable(int color) {
    }

    public void setValue(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(this.font, this.font.plainSubstrByWidth(this.value, this.width - 8), getX() + 4, getY() + (this.height - 8) / 2, 0xFFE0E0E0, true);
    }
}
