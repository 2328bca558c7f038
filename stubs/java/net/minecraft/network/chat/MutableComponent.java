// Stand-in for Minecraft's MutableComponent (host, not served): text, style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style = this.style.applyFormat(formatting);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(this.text);
        this.siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    /**
     * This stub's toString gives the plain text, unlike Minecraft, whose toString shows the
     * component's contents, style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
