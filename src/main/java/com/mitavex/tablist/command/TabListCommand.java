/*
 * Registers the /tablist command tree and an /ntab command that only reloads. Each branch's
 * requires predicate controls who can use it. reload uses isAdmin; sync, preview and popup need a
 * player; the editor, position and rightpanel branches need a player who passes the edit check.
 * Actions go through the mod instance. A reload calls reloadAndSync for the whole server. Opening
 * a screen first syncs the caller and then sends the matching open request. Right-panel changes
 * edit, save and broadcast the stored config.
 */
package com.mitavex.tablist.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.server.EditorAccessManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class TabListCommand {
    private TabListCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // editor, gui and menu run the same action, as do position and pos. Under rightpanel,
        // autohide followed by a number from 3 to 120 turns auto-hide on for that many seconds,
        // while autohide on or off keeps the stored seconds by passing 0.
        dispatcher.register(Commands.literal("tablist")
                .then(Commands.literal("reload")
                        .requires(TabListCommand::isAdmin)
                        .executes(context -> {
                            // The true flag also shares the success message with other
                            // administrators, since a reload affects every player.
                            MitavexTabListMod.getInstance().reloadAndSync(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Component.literal("Mitavex TabList recargado y sincronizado."), true);
                            return 1;
                        }))
                .then(Commands.literal("sync")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(context -> {
                            // The pattern match binds the player; the failure branch answers any
                            // source that is not one.
                            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                                MitavexTabListMod.getInstance().sync(player);
                                context.getSource().sendSuccess(() -> Component.literal("Mitavex TabList sincronizado para tu cliente."), false);
                                return 1;
                            }

                            context.getSource().sendFailure(Component.literal("Solo un jugador puede sincronizar su interfaz."));
                            return 0;
                        }))
                .then(Commands.literal("editor")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .executes(context -> openEditor(context.getSource())))
                .then(Commands.literal("gui")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .executes(context -> openEditor(context.getSource())))
                .then(Commands.literal("menu")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .executes(context -> openEditor(context.getSource())))
                .then(Commands.literal("position")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .executes(context -> openPositionEditor(context.getSource())))
                .then(Commands.literal("pos")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .executes(context -> openPositionEditor(context.getSource())))
                .then(Commands.literal("rightpanel")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player
                                && EditorAccessManager.canEdit(player))
                        .then(Commands.literal("on")
                                .executes(context -> setRightPanel(context.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(context -> setRightPanel(context.getSource(), false)))
                        .then(Commands.literal("toggle")
                                .executes(context -> toggleRightPanel(context.getSource())))
                        .then(Commands.literal("autohide")
                                .then(Commands.literal("on")
                                        .executes(context -> setRightPanelAutoHide(context.getSource(), true, 0)))
                                .then(Commands.literal("off")
                                        .executes(context -> setRightPanelAutoHide(context.getSource(), false, 0)))
                                .then(Commands.argument("segundos", IntegerArgumentType.integer(3, 120))
                                        .executes(context -> setRightPanelAutoHide(
                                                context.getSource(),
                                                true,
                                                IntegerArgumentType.getInteger(context, "segundos")
                                        ))))
                )
                .then(Commands.literal("preview")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(context -> {
                            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                                // Syncs before requesting the screen, so the caller's config is
                                // sent ahead of the open request.
                                MitavexTabListMod.getInstance().sync(player);
                                NetworkHandler.sendOpenPreview(player);
                                context.getSource().sendSuccess(() -> Component.literal("Abriendo vista previa grafica del TAB."), false);
                                return 1;
                            }

                            context.getSource().sendFailure(Component.literal("Solo un jugador puede abrir la vista previa."));
                            return 0;
                        }))
                .then(Commands.literal("popup")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(context -> {
                            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                                // Same order as preview: config first, then the request to open
                                // the test popup.
                                MitavexTabListMod.getInstance().sync(player);
                                NetworkHandler.sendOpenPopup(player);
                                context.getSource().sendSuccess(() -> Component.literal("Abriendo popup de prueba."), false);
                                return 1;
                            }

                            context.getSource().sendFailure(Component.literal("Solo un jugador puede abrir el popup."));
                            return 0;
                        })));

        // isAdmin sits on the root here, so a source that fails it cannot use any branch; reload
        // does the same as /tablist reload.
        dispatcher.register(Commands.literal("ntab")
                .requires(TabListCommand::isAdmin)
                .then(Commands.literal("reload")
                        .executes(context -> {
                            MitavexTabListMod.getInstance().reloadAndSync(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Component.literal("Mitavex TabList recargado y sincronizado."), true);
                            return 1;
                        })));
    }

    /**
     * Players must pass the editor check; other sources, such as the console or a command block,
     * need the admin permission instead.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return EditorAccessManager.canEdit(player);
        }

        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
    }

    /**
     * Repeats the edit check that the branch's requires already applies, so a failure at run time
     * answers with a message and 0 instead of acting. On success it syncs the caller, sends the
     * open-editor request and returns 1.
     */
    private static int openEditor(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (!EditorAccessManager.canEdit(player)) {
                source.sendFailure(Component.literal("No tienes permiso para abrir el editor de Mitavex TabList."));
                return 0;
            }

            MitavexTabListMod.getInstance().sync(player);
            NetworkHandler.sendOpenEditor(player);
            source.sendSuccess(() -> Component.literal("Abriendo editor grafico de Mitavex TabList."), false);
            return 1;
        }

        source.sendFailure(Component.literal("Solo un jugador puede abrir el editor."));
        return 0;
    }

    /**
     * Works like openEditor but sends the request for the global position editor.
     */
    private static int openPositionEditor(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (!EditorAccessManager.canEdit(player)) {
                source.sendFailure(Component.literal("No tienes permiso para mover el TAB global."));
                return 0;
            }

            MitavexTabListMod.getInstance().sync(player);
            NetworkHandler.sendOpenPosition(player);
            source.sendSuccess(() -> Component.literal("Abriendo posicionador global del TAB."), false);
            return 1;
        }

        source.sendFailure(Component.literal("Solo un jugador puede abrir el posicionador del TAB."));
        return 0;
    }

    /**
     * Sanitizes the current config, sets the right-panel flag, saves it and pushes it to every
     * player. Any exception from these steps is reported with its message and returns 0.
     */
    private static int setRightPanel(CommandSourceStack source, boolean enabled) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (!EditorAccessManager.canEdit(player)) {
                source.sendFailure(Component.literal("No tienes permiso para cambiar el panel derecho."));
                return 0;
            }

            try {
                MitavexTabListMod mod = MitavexTabListMod.getInstance();
                TabConfig config = TabConfig.sanitize(mod.getConfigManager().getConfig());
                config.layout.rightPanelEnabled = enabled;
                mod.getConfigManager().save(config);
                // Runs only after save returns, so a failed save is never broadcast.
                mod.syncAll(source.getServer());
                source.sendSuccess(() -> Component.literal("Panel derecho " + (enabled ? "activado" : "desactivado") + " y sincronizado."), true);
                return 1;
            } catch (Exception exception) {
                source.sendFailure(Component.literal("No se pudo cambiar el panel derecho: " + exception.getMessage()));
                return 0;
            }
        }

        source.sendFailure(Component.literal("Solo un jugador puede cambiar el panel derecho."));
        return 0;
    }

    /**
     * Unlike setRightPanel, this gives the same no-permission message both to a non-player source
     * and to a player without edit rights.
     */
    private static int setRightPanelAutoHide(CommandSourceStack source, boolean enabled, int seconds) {
        if (source.getEntity() instanceof ServerPlayer player && EditorAccessManager.canEdit(player)) {
            try {
                MitavexTabListMod mod = MitavexTabListMod.getInstance();
                TabConfig config = TabConfig.sanitize(mod.getConfigManager().getConfig());
                config.layout.rightPanelAutoHide = enabled;
                // Zero keeps the stored seconds; the command argument otherwise allows only 3 to
                // 120.
                if (seconds > 0) {
                    config.layout.rightPanelAutoHideSeconds = seconds;
                }
                mod.getConfigManager().save(config);
                mod.syncAll(source.getServer());
                // Read back from the manager after saving, so autohide on without a number reports
                // the seconds already stored.
                int finalSeconds = mod.getConfigManager().getConfig().layout.rightPanelAutoHideSeconds;
                source.sendSuccess(() -> Component.literal(enabled
                        ? "Panel derecho: se oculta tras " + finalSeconds + " s y TAB lo muestra de nuevo."
                        : "Panel derecho: siempre visible."), true);
                return 1;
            } catch (Exception exception) {
                source.sendFailure(Component.literal("No se pudo cambiar el auto-ocultar: " + exception.getMessage()));
                return 0;
            }
        }

        source.sendFailure(Component.literal("No tienes permiso para cambiar el panel derecho."));
        return 0;
    }

    /**
     * Flips the current stored state and leaves every check and the save to setRightPanel; the
     * config read here happens before that permission check.
     */
    private static int toggleRightPanel(CommandSourceStack source) {
        MitavexTabListMod mod = MitavexTabListMod.getInstance();
        TabConfig config = TabConfig.sanitize(mod.getConfigManager().getConfig());
        boolean enabled = !config.layout.isRightPanelEnabled();
        return setRightPanel(source, enabled);
    }
}
