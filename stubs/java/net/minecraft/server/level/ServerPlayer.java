// Stand-in for Minecraft's ServerPlayer (host, not served): the values the example host sets
// with `set`, its connection's latency, and refreshDisplayName posting PlayerEvent.NameFormat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    public final GameMode gameMode = new GameMode();
    public int experienceLevel;
    public float health = 20.0F;
    public int foodLevel = 20;
    public int permissionLevel;
    private final StatsCounter stats = new StatsCounter();
    private Component displayName;

    public ServerPlayer(ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.permissionLevel = permissionLevel;
        this.displayName = Component.literal(profile.name());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public Permissions.PermissionSet permissions() {
        return new Permissions.PermissionSet(this.permissionLevel);
    }

    public void refreshDisplayName() {
        Component name = Component.literal(getGameProfile().name());
        this.displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, name)).getDisplayname();
    }

    @Override
    public Component getDisplayName() {
        return this.displayName;
    }

    public float getHealth() {
        return this.health;
    }

    /**
     * This stub always gives 20, while Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    /**
     * This stub builds a new record from foodLevel on each call, while Minecraft returns the
     * player's one live FoodData.
     */
    public FoodData getFoodData() {
        return new FoodData(this.foodLevel);
    }

    public StatsCounter getStats() {
        return this.stats;
    }

    public record FoodData(int getFoodLevel) {
    }

    public static class Connection {
        public int latency;

        public int latency() {
            return this.latency;
        }
    }

    public static class GameMode {
        public GameType type = GameType.SURVIVAL;

        public GameType getGameModeForPlayer() {
            return this.type;
        }
    }

    public static class StatsCounter {
        private final Map<Object, Integer> values = new HashMap<>();

        /**
         * This stub keys only by stat and ignores the type, so one stat under two types shares one
         * value.
         */
        public <T> int getValue(Stats.StatType<T> type, T stat) {
            return this.values.getOrDefault(stat, 0);
        }

        public <T> void setValue(Stats.StatType<T> type, T stat, int value) {
            this.values.put(stat, value);
        }
    }
}
