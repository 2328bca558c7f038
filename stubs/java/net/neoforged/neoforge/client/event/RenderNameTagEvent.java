// Stand-in for NeoForge's RenderNameTagEvent (host, not served): the name tag shown over an entity.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class RenderNameTagEvent extends Event {
    /**
     * Only players here, whereas NeoForge's event carries any Entity.
     */
    private final Player entity;
    private Component content;

    protected RenderNameTagEvent(Player entity, Component content) {
        this.entity = entity;
        this.content = content;
    }

    public Player getEntity() {
        return this.entity;
    }

    public Component getContent() {
        return this.content;
    }

    public void setContent(Component content) {
        this.content = content;
    }

    public static class CanRender extends RenderNameTagEvent {
        public CanRender(Player entity, Component content) {
            super(entity, content);
        }
    }
}
