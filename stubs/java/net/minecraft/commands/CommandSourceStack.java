// Stand-in for Minecraft's CommandSourceStack (host, not served): who runs a command; replies go
// to that player's chat, or print for the console.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    public final List<String> messages = new ArrayList<>();
    private final Player entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(Player entity, MinecraftServer server, int permissionLevel) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public Player getEntity() {
        return this.entity;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public Permissions.PermissionSet permissions() {
        return new Permissions.PermissionSet(this.permissionLevel);
    }

    /**
     * broadcastToOps is ignored here, and the game can also pass the message on to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        reply(message.get());
    }

    public void sendFailure(Component message) {
        reply(message);
    }

    private void reply(Component message) {
        if (this.entity != null) {
            this.entity.sendSystemMessage(message);
            return;
        }
        this.messages.add(message.getString());
        System.out.println("[console] " + message.getString());
    }
}
