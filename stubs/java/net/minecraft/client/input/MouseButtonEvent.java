// Stand-in for Minecraft's MouseButtonEvent (host, not served): a click at a screen point.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
}
