/*
 * Draws a texture centered on a box, optionally animated over time: "pulse" and "heartbeat" yield
 * a value from 0 to 1 that enlarges the image by value * strength and raises its alpha from 0.9
 * toward 1. With glow set and a positive value, a larger translucent copy is drawn behind it
 * first. A null or "none" animation draws once at the box size with full alpha, while an
 * unrecognised name gets value 0 but 0.9 alpha.
 */
package com.mitavex.tablist.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class TabImageAnimation {
    // Time is counted from class load: epoch millis as a float would step only every two minutes.
    private static final long START_MILLIS = System.currentTimeMillis();

    private TabImageAnimation() {
    }

    public static void render(GuiGraphicsExtractor graphics,
                              Identifier texture,
                              int x,
                              int y,
                              int width,
                              int height,
                              String animation,
                              float speed,
                              float strength,
                              boolean glow) {
        if (width <= 0 || height <= 0) {
            return;
        }

        String mode = animation == null ? "none" : animation;
        float value = "none".equals(mode) ? 0.0F : animationValue(mode, speed);
        // Negative strength counts as 0; with value 0.5 and strength 0.2 the scale is 1.1, and the
        // image grows around the box center, spilling past the box.
        float scale = Math.max(0.5F, 1.0F + (value * Math.max(0.0F, strength)));
        int drawWidth = Math.max(1, Math.round(width * scale));
        int drawHeight = Math.max(1, Math.round(height * scale));
        int centerX = x + (width / 2);
        int centerY = y + (height / 2);

        if (glow && value > 0.0F) {
            // Glow alpha runs from 0.18 to 0.30 as value goes from 0 to 1, and the glow is
            // enlarged by strength * 0.65, at most 18 percent.
            float glowAlpha = Mth.clamp(0.18F + (value * 0.12F), 0.0F, 0.35F);
            drawTexture(
                graphics,
                texture,
                centerX,
                centerY,
                Math.round(drawWidth * (1.0F + Math.min(0.18F, strength * 0.65F))),
                Math.round(drawHeight * (1.0F + Math.min(0.18F, strength * 0.65F))),
                ARGB.white(glowAlpha)
            );
        }

        float alpha = "none".equals(mode) ? 1.0F : Mth.clamp(0.90F + (value * 0.10F), 0.0F, 1.0F);
        drawTexture(graphics, texture, centerX, centerY, drawWidth, drawHeight, ARGB.white(alpha));
    }

    private static void drawTexture(GuiGraphicsExtractor graphics, Identifier texture, int centerX, int centerY, int width, int height, int color) {
        // Texture size equals draw size with u and v at 0, so the whole texture is stretched over
        // the rectangle.
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            texture,
            centerX - (width / 2),
            centerY - (height / 2),
            0.0F,
            0.0F,
            width,
            height,
            width,
            height,
            color
        );
    }

    private static float animationValue(String animation, float speed) {
        // Speed scales elapsed seconds; speed 0 freezes the animation, giving pulse a constant 0.5
        // and heartbeat 0.
        float time = ((System.currentTimeMillis() - START_MILLIS) / 1000.0F) * speed;
        return switch (animation) {
            // At speed 1 one pulse cycle lasts 2 * pi / 3.5, about 1.8 seconds.
            case "pulse" -> 0.5F + (0.5F * Mth.sin(time * 3.5F));
            case "heartbeat" -> heartbeat(time);
            default -> 0.0F;
        };
    }

    /**
     * Two half-rectified sines offset by 1.15 radians give a double beat about once a second at
     * speed 1, resting at zero where both are negative.
     */
    private static float heartbeat(float time) {
        float first = Math.max(0.0F, Mth.sin(time * 6.2F));
        float second = Math.max(0.0F, Mth.sin((time * 6.2F) - 1.15F));
        return Mth.clamp((first * 0.78F) + (second * 0.42F), 0.0F, 1.0F);
    }
}
