// Stand-in for Minecraft's MouseButtonInfo (host, not served).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
