/*
 * Draws one of four animated overlays on a panel rectangle, chosen by the preset string of a
 * visual effect config. render turns elapsed real time into a phase. It passes the phase to the
 * matching preset method along with the panel bounds, the accent and secondary colours and the
 * config. Each preset derives alphas from strength and positions from the phase, then fills
 * rectangles or vertical gradients through withAlpha. The only shared state is the start time
 * fixed when the class loads.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

public final class TabPanelEffects {
    // Time is counted from class load: epoch seconds as a float would step only every two minutes.
    private static final long START_MILLIS = System.currentTimeMillis();

    private TabPanelEffects() {
    }

    public static void render(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            int accent,
            int secondary,
            TabConfig.VisualEffectConfig effect
    ) {
        if (effect == null || effect.preset == null || "none".equals(effect.preset)) {
            return;
        }

        // Animation phase is wall-clock seconds since class load scaled by speed. Motion is
        // therefore tied to real time, not to frame rate.
        float time = (System.currentTimeMillis() - START_MILLIS) / 1000.0F * effect.speed;
        switch (effect.preset) {
            case "shimmer" -> renderShimmer(graphics, x, y, width, height, accent, secondary, effect, time);
            case "border_pulse" -> renderBorderPulse(graphics, x, y, width, height, accent, secondary, effect, time);
            case "scanlines" -> renderScanlines(graphics, x, y, width, height, accent, secondary, effect, time);
            case "aurora" -> renderAurora(graphics, x, y, width, height, accent, secondary, effect, time);
            // Any other preset name draws nothing, the same as a null config or "none".
            default -> {
            }
        }
    }

    private static void renderShimmer(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, int secondary,
                                      TabConfig.VisualEffectConfig effect, float time) {
        // The band is 18% of the panel width but never narrower than 18 px. Travel covers the
        // width plus one band on each side, so the band starts fully left of the panel and leaves
        // fully past its right edge before wrapping. Example: width 200 gives band 36 and travel
        // 272; at time 2 the offset is 96 % 272 - 36 = 60.
        int bandWidth = Math.max(18, Math.round(width * 0.18F));
        int travel = width + bandWidth * 2;
        int offset = (int) ((time * 48.0F) % travel) - bandWidth;
        int startX = x + offset;
        // Strength 0 gives alpha 45 and strength 1 gives 255; anything larger is clamped by
        // withAlpha.
        int alpha = Math.round(45.0F + effect.strength * 210.0F);
        graphics.fillGradient(startX, y + 4, startX + bandWidth, y + height - 4, withAlpha(secondary, alpha), withAlpha(accent, alpha / 2));
        if (effect.glow) {
            // Glow adds two 6 px strips inset 6 px from the panel edges, accent near the top and
            // secondary near the bottom.
            graphics.fill(x + 6, y + 6, x + width - 6, y + 12, withAlpha(accent, Math.round(22.0F + effect.strength * 80.0F)));
            graphics.fill(x + 6, y + height - 12, x + width - 6, y + height - 6, withAlpha(secondary, Math.round(22.0F + effect.strength * 80.0F)));
        }
    }

    private static void renderBorderPulse(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, int secondary,
                                          TabConfig.VisualEffectConfig effect, float time) {
        // pulse swings between 0 and 1 with a period of about 1.57 units of scaled time.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 4.0F);
        int accentAlpha = Math.round(60.0F + pulse * (effect.strength * 240.0F));
        int secondaryAlpha = Math.round(36.0F + pulse * (effect.strength * 180.0F));
        // The frame is 2 px thick and sits 2 to 4 px outside the panel. The top and bottom bars
        // span the full outer width while the side bars stop at their inner ends, so no corner is
        // filled twice. Top and right use accent; bottom and left use secondary.
        graphics.fill(x - 4, y - 4, x + width + 4, y - 2, withAlpha(accent, accentAlpha));
        graphics.fill(x - 4, y + height + 2, x + width + 4, y + height + 4, withAlpha(secondary, secondaryAlpha));
        graphics.fill(x - 4, y - 2, x - 2, y + height + 2, withAlpha(secondary, secondaryAlpha));
        graphics.fill(x + width + 2, y - 2, x + width + 4, y + height + 2, withAlpha(accent, accentAlpha));

        if (effect.glow) {
            // Colour 0 is fully transparent, so each glow fades out over 20 px toward the middle
            // of the panel.
            graphics.fillGradient(x, y, x + width, y + 20, withAlpha(accent, accentAlpha / 2), 0);
            graphics.fillGradient(x, y + height - 20, x + width, y + height, 0, withAlpha(secondary, secondaryAlpha / 2));
        }
    }

    private static void renderScanlines(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, int secondary,
                                        TabConfig.VisualEffectConfig effect, float time) {
        int spacing = 6;
        int alpha = Math.round(10.0F + effect.strength * 85.0F);
        // The phase moves every line down one pixel per sixth of a time unit and repeats every 6
        // px. Colour is picked by line index, so the alternating colours travel with their lines.
        int phase = (int) (time * 6.0F) % spacing;
        for (int line = 0; line < height; line += spacing) {
            int drawY = y + line + phase;
            // Drops a line pushed past the bottom edge. Example: height 20 draws lines at 0, 6, 12
            // and 18; with phase 3 the last one would land on 21 and is skipped.
            if (drawY < y || drawY >= y + height) {
                continue;
            }
            graphics.fill(x + 2, drawY, x + width - 2, drawY + 1, withAlpha(line / spacing % 2 == 0 ? accent : secondary, alpha));
        }
    }

    private static void renderAurora(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, int secondary,
                                     TabConfig.VisualEffectConfig effect, float time) {
        // Two waves at different rates, offset by 1.8, make the bands drift independently. Band A
        // starts between 8% and 30% of the width and band B between 52% and 70%. Each band is at
        // least 24 px wide, and its end is clamped to the right edge. Example: width 200 with
        // waveA 0.5 puts band A from x+38 to x+66.
        float waveA = 0.5F + 0.5F * Mth.sin(time * 1.7F);
        float waveB = 0.5F + 0.5F * Mth.sin(time * 1.3F + 1.8F);
        int alphaA = Math.round(18.0F + waveA * (effect.strength * 160.0F));
        int alphaB = Math.round(18.0F + waveB * (effect.strength * 160.0F));
        int bandAStart = x + Math.round(width * (0.08F + 0.22F * waveA));
        int bandAEnd = Math.min(x + width, bandAStart + Math.max(24, Math.round(width * 0.14F)));
        int bandBStart = x + Math.round(width * (0.52F + 0.18F * waveB));
        int bandBEnd = Math.min(x + width, bandBStart + Math.max(24, Math.round(width * 0.12F)));

        graphics.fillGradient(bandAStart, y + 4, bandAEnd, y + height - 4, withAlpha(accent, alphaA), 0);
        graphics.fillGradient(bandBStart, y + 4, bandBEnd, y + height - 4, withAlpha(secondary, alphaB), 0);
    }

    /**
     * Replaces the top byte of color with alpha clamped to 0..255 and keeps its RGB. Alpha 300
     * therefore becomes 255, and a negative alpha becomes fully transparent.
     */
    private static int withAlpha(int color, int alpha) {
        return Mth.clamp(alpha, 0, 255) << 24 | (color & 0x00FFFFFF);
    }
}
