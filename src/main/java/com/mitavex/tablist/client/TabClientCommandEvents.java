/*
 * Registers a client-only command tree that changes this client's right-panel preferences and
 * opens its position screen. Every branch calls into TabClientPreferences, whose setters save the
 * JSON file immediately. Each branch then replies in chat without broadcasting to operators and
 * returns 1 as its success count. None of these commands reach the server.
 */
package com.mitavex.tablist.client;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

public final class TabClientCommandEvents {
    private TabClientCommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // The accepted paths are ctab rightpanel on, off, toggle, move, and size small, medium or
        // large, plus ctab reset. Bare ctab or ctab rightpanel has no executes, so Brigadier
        // rejects it as incomplete.
        dispatcher.register(Commands.literal("ctab")
            .then(Commands.literal("rightpanel")
                .then(Commands.literal("on").executes(cmd -> setVisible(cmd.getSource(), true)))
                .then(Commands.literal("off").executes(cmd -> setVisible(cmd.getSource(), false)))
                .then(Commands.literal("toggle").executes(cmd -> toggleVisible(cmd.getSource())))
                .then(Commands.literal("move").executes(cmd -> openMoveScreen(cmd.getSource())))
                .then(Commands.literal("size")
                    .then(Commands.literal("small").executes(cmd -> setSize(cmd.getSource(), TabClientPreferences.RightPanelSize.SMALL)))
                    .then(Commands.literal("medium").executes(cmd -> setSize(cmd.getSource(), TabClientPreferences.RightPanelSize.MEDIUM)))
                    .then(Commands.literal("large").executes(cmd -> setSize(cmd.getSource(), TabClientPreferences.RightPanelSize.LARGE)))
                )
            )
            .then(Commands.literal("reset").executes(cmd -> reset(cmd.getSource())))
        );
    }

    private static int setVisible(CommandSourceStack source, boolean visible) {
        TabClientPreferences.setRightPanelVisible(visible);
        source.sendSuccess(() -> Component.literal("Panel derecho local " + (visible ? "activado" : "desactivado") + "."), false);
        return 1;
    }

    private static int toggleVisible(CommandSourceStack source) {
        // Reads the stored flag, loading the file first if needed, and reuses setVisible so the
        // save and the reply stay the same.
        boolean visible = !TabClientPreferences.isRightPanelVisible();
        return setVisible(source, visible);
    }

    private static int setSize(CommandSourceStack source, TabClientPreferences.RightPanelSize size) {
        TabClientPreferences.setRightPanelSize(size);
        // The reply shows the stored lowercase id, such as "large".
        source.sendSuccess(() -> Component.literal("Tamano local del panel derecho: " + size.id() + "."), false);
        return 1;
    }

    private static int reset(CommandSourceStack source) {
        // Resets everything to defaults, including visibility, size and both offsets.
        TabClientPreferences.reset();
        source.sendSuccess(() -> Component.literal("Preferencias locales de Mitavex TabList restablecidas."), false);
        return 1;
    }

    private static int openMoveScreen(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        // The current screen becomes the parent of the position screen.
        minecraft.gui.setScreen(new TabRightPanelPositionScreen(minecraft.gui.screen()));
        source.sendSuccess(() -> Component.literal("Abriendo ajuste de posicion del panel derecho."), false);
        return 1;
    }
}
