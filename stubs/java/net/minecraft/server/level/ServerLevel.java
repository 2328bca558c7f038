// Stand-in for Minecraft's ServerLevel (host, not served): its server and the biome a player is in.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private Holder biome = new Holder(new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", "plains")));

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    /**
     * This stub ignores pos and gives the one biome set here, while Minecraft reads the biome at
     * pos.
     */
    public Holder getBiome(BlockPos pos) {
        return this.biome;
    }

    public void setBiome(Holder biome) {
        this.biome = biome;
    }
}
