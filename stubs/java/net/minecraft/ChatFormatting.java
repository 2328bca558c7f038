// Stand-in for Minecraft's ChatFormatting (host, not served): the colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return this.color;
    }
}
