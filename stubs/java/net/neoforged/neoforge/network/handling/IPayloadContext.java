// Stand-in for NeoForge's IPayloadContext (host, not served): the sender and the main thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);
}
