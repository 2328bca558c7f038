// Stand-in for Brigadier's CommandDispatcher (library, not served): parses a command word by word
// through the registered tree and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches one whitespace-split word per level, taking the first child whose requirement passes and
 * whose literal matches or whose type parses. Unlike Brigadier, register replaces a root of the
 * same name rather than merging into it, and hasRoot is this stub's own.
 */
public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        this.root.children.removeIf(existing -> existing.name.equals(command.name));
        this.root.children.add(command);
    }

    public boolean hasRoot(String name) {
        return this.root.children.stream().anyMatch(node -> node.name.equals(name));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = this.root;
        for (String word : words) {
            ArgumentBuilder<S> next = null;
            CommandSyntaxException argumentError = null;
            for (ArgumentBuilder<S> child : node.children) {
                if (!child.requirement.test(source)) {
                    continue;
                }
                if (child.type == null) {
                    if (child.name.equals(word)) {
                        next = child;
                        break;
                    }
                } else {
                    try {
                        arguments.put(child.name, child.type.parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException exception) {
                        argumentError = exception;
                    }
                }
            }
            if (next == null) {
                throw argumentError != null ? argumentError : new CommandSyntaxException("Unknown or incomplete command, see below for error at '" + word + "': " + input);
            }
            node = next;
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
