// Stand-in for Minecraft's PlayerFaceExtractor (host, not served): draws nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, Identifier skin, int x, int y, int size) {
    }
}
