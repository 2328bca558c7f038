// Stand-in for Minecraft's GuiGraphicsExtractor (host, not served): draws nothing, but keeps the
// text it is asked to draw, in order and with its place on screen, so a frame can be printed.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public final List<DrawnText> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
    }

    /**
     * The colour and the shadow flag are ignored, and only the string and its transformed position
     * are kept.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = this.pose.transformPosition(new Vector2f(x, y));
        this.texts.add(new DrawnText(text, at.x, at.y));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, false);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    public record DrawnText(String text, float x, float y) {
    }
}
