// Stand-in for Minecraft's ClientPacketListener (host, not served): the client's player list,
// which the example host keeps in step with the server's, as the player-info packets would.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return this.players.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return this.players.get(id);
    }

    public Map<UUID, PlayerInfo> players() {
        return this.players;
    }
}
