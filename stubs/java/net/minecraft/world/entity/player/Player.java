// Stand-in for Minecraft's Player (host, not served): profile, place and system chat, which
// prints as it arrives and is kept for the example host.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Player {
    public final List<String> messages = new ArrayList<>();
    private final GameProfile gameProfile;
    private final Level level;
    private BlockPos position = new BlockPos(0, 64, 0);

    public Player(Level level, GameProfile gameProfile) {
        this.level = level;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public UUID getUUID() {
        return this.gameProfile.id();
    }

    public String getStringUUID() {
        return getUUID().toString();
    }

    public Level level() {
        return this.level;
    }

    public BlockPos blockPosition() {
        return this.position;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    /**
     * This stub gives the plain profile name, while Minecraft adds team formatting and a hover
     * event.
     */
    public Component getDisplayName() {
        return Component.literal(this.gameProfile.name());
    }

    public void sendSystemMessage(Component message) {
        this.messages.add(message.getString());
        System.out.println("[chat " + this.gameProfile.name() + "] " + message.getString());
    }
}
