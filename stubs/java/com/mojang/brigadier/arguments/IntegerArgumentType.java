// Stand-in for Brigadier's IntegerArgumentType (library, not served): an int within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one whole word, where Brigadier reads the int from a StringReader and adds the cursor
 * position to its error messages.
 */
public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
        if (value < this.minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + this.minimum + ", found " + value);
        }
        if (value > this.maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + this.maximum + ", found " + value);
        }
        return value;
    }
}
