/*
 * Builds text components that show a rank's icon glyph and bracketed label in front of other text,
 * such as a player name. Private-use glyphs are emitted alone and unstyled. Other glyphs get the
 * rank colour and are followed by a bold badge in badgeColor. Colours are parsed from hex strings,
 * with fixed fallbacks when a value is missing or malformed.
 */
package com.mitavex.tablist.server;

import com.mitavex.tablist.config.TabConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class RankDisplayFormatter {
    private RankDisplayFormatter() {
    }

    public static MutableComponent prefix(TabConfig.RankDefinition rank) {
        MutableComponent prefix = Component.empty();
        // A null or blank glyph falls back to a bullet, so the prefix always starts with a visible
        // symbol.
        String glyph = rank.iconGlyph == null || rank.iconGlyph.isBlank()
                ? "\u2022"
                : rank.iconGlyph.trim();
        // Bitmap glyphs return early without the bracketed label or colour, so the glyph alone
        // stands for the rank.
        if (isBitmapGlyph(glyph)) {
            prefix.append(Component.literal(glyph + " "));
            return prefix;
        }

        prefix.append(Component.literal(glyph + " ").withStyle(style -> style.withColor(parseColor(rank.color, 0xFFFFFFFF))));
        prefix.append(Component.literal("[" + rank.label + "]").withStyle(style -> style
                .withColor(parseColor(rank.badgeColor, 0xFF44515B))
                .withBold(true)));
        return prefix;
    }

    public static MutableComponent nameWithPrefix(TabConfig.RankDefinition rank, String playerName) {
        MutableComponent component = Component.empty();
        component.append(prefix(rank));
        component.append(Component.literal(" " + playerName).withStyle(ChatFormatting.WHITE));
        return component;
    }

    private static int parseColor(String raw, int fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        try {
            String normalized = raw.trim();
            if (normalized.startsWith("#")) {
                normalized = normalized.substring(1);
            }
            // Six hex digits get an opaque alpha byte added: "#FF8800" becomes 0xFFFF8800.
            if (normalized.length() == 6) {
                return 0xFF000000 | Integer.parseInt(normalized, 16);
            }
            if (normalized.length() == 8) {
                // Eight digits are read as ARGB through long, because values above 0x7FFFFFFF
                // would overflow Integer.parseInt; the cast keeps the low 32 bits. Any other
                // length, or a bad digit, ends at the fallback.
                return (int) Long.parseLong(normalized, 16);
            }
        } catch (Exception ignored) {
        }

        return fallback;
    }

    // Glyphs in the Unicode private use area are rendered by a bitmap font.
    private static boolean isBitmapGlyph(String glyph) {
        if (glyph == null || glyph.isBlank()) {
            return false;
        }
        // Only the first code point decides, so a glyph string with extra characters after a
        // private-use glyph still counts as bitmap.
        int codePoint = glyph.codePointAt(0);
        return codePoint >= 0xE000 && codePoint <= 0xF8FF;
    }
}
