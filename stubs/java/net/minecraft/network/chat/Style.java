// Stand-in for Minecraft's Style (host, not served): colour and bold, kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, this.bold);
    }

    public Style withBold(Boolean bold) {
        return new Style(this.color, bold);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }
}
