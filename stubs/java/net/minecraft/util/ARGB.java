// Stand-in for Minecraft's ARGB (host, not served): packed colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int white(float alpha) {
        return (Math.round(alpha * 255.0F) & 0xFF) << 24 | 0xFFFFFF;
    }
}
