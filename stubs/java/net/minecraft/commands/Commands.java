// Stand-in for Minecraft's Commands (host, not served): the builder shortcuts.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    /**
     * Minecraft returns LiteralArgumentBuilder here; this stub, a plain ArgumentBuilder.
     */
    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return ArgumentBuilder.literal(name);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return ArgumentBuilder.argument(name, type);
    }
}
