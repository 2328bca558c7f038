// Stand-in for Minecraft's FormattedCharSequence (host, not served): one wrapped line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
