// Stand-in for Minecraft's PlayerInfo (host, not served): a TAB list entry with its latency.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.Identifier;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public GameProfile getProfile() {
        return this.profile;
    }

    public int getLatency() {
        return this.latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    /**
     * This stub builds the skin id from the profile id alone, with no skin lookup.
     */
    public Identifier getSkin() {
        return Identifier.fromNamespaceAndPath("minecraft", "skins/" + this.profile.id());
    }
}
