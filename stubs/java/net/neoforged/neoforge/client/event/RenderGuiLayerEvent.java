// Stand-in for NeoForge's RenderGuiLayerEvent (host, not served): before and after a HUD layer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;
    private final GuiGraphicsExtractor guiGraphics;

    /**
     * NeoForge's constructor also takes the frame's DeltaTracker, which this stub leaves out.
     */
    protected RenderGuiLayerEvent(Identifier name, GuiGraphicsExtractor guiGraphics) {
        this.name = name;
        this.guiGraphics = guiGraphics;
    }

    public Identifier getName() {
        return this.name;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return this.guiGraphics;
    }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name, GuiGraphicsExtractor guiGraphics) {
            super(name, guiGraphics);
        }
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(Identifier name, GuiGraphicsExtractor guiGraphics) {
            super(name, guiGraphics);
        }
    }
}
