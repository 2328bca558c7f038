// Stand-in for Minecraft's MinecraftServer (host, not served): the player list, slots and MOTD.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final String motd;
    private final int maxPlayers;

    public MinecraftServer(String motd, int maxPlayers) {
        this.motd = motd;
        this.maxPlayers = maxPlayers;
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public String getMotd() {
        return this.motd;
    }

    /**
     * This stub nests PlayerList here, while in Minecraft it is a separate class in
     * net.minecraft.server.players.
     */
    public static class PlayerList {
        private final List<ServerPlayer> players = new ArrayList<>();

        public List<ServerPlayer> getPlayers() {
            return this.players;
        }
    }
}
