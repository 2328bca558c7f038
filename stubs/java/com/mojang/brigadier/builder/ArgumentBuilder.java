// Stand-in for Brigadier's literal and argument builders (library, not served): one node of the
// command tree with its children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Acts as both builder and tree node with no build step, where Brigadier builds separate
 * CommandNode objects from its literal and required-argument builders.
 */
public class ArgumentBuilder<S> {
    public final String name;
    public final ArgumentType<?> type;
    public final List<ArgumentBuilder<S>> children = new ArrayList<>();
    public Predicate<S> requirement = source -> true;
    public Command<S> command;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public static <S> ArgumentBuilder<S> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <S> ArgumentBuilder<S> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        this.children.add(child);
        return this;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }
}
