// Stand-in for NeoForge's NetworkRegistry (host, not served): the example host's loopback. Every
// payload is encoded with its registered codec and decoded again; in integrated mode the handler
// then runs on the main thread with a context whose player is the sender (server side) or this
// client's player. Payloads for other players are dropped; with `dedicated` they are logged.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<Identifier, Registration> PAYLOADS = new HashMap<>();
    /** Every payload sent, after its round trip, for the example host and its tests. */
    public static final List<Sent> SENT = new ArrayList<>();
    public static boolean dedicated;
    /** This client's player on the server side, in integrated mode. */
    public static ServerPlayer localServerPlayer;

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler, boolean toClient) {
        PAYLOADS.put(type.id(), new Registration(codec, handler, toClient));
    }

    public static void reset() {
        PAYLOADS.clear();
        SENT.clear();
        localServerPlayer = null;
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration registration = registration(payload, true);
        CustomPacketPayload decoded = roundTrip(registration, payload);
        SENT.add(new Sent(player.getGameProfile().name(), decoded));
        if (dedicated) {
            System.out.println("[net] to " + player.getGameProfile().name() + ": " + payload.type().id());
            return;
        }
        UUID local = localServerPlayer == null ? null : localServerPlayer.getUUID();
        if (player.getUUID().equals(local)) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.execute(() -> handle(registration, decoded, minecraft.player));
        }
    }

    public static void toServer(CustomPacketPayload payload) {
        Registration registration = registration(payload, false);
        CustomPacketPayload decoded = roundTrip(registration, payload);
        SENT.add(new Sent("server", decoded));
        ServerPlayer sender = localServerPlayer;
        Minecraft.getInstance().execute(() -> handle(registration, decoded, sender));
    }

    private static Registration registration(CustomPacketPayload payload, boolean toClient) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent " + (toClient ? "to the client" : "to the server"));
        }
        return registration;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(Registration registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) registration.codec).encode(buffer, payload);
        return (CustomPacketPayload) ((StreamCodec) registration.codec).decode(buffer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Registration registration, CustomPacketPayload payload, Player player) {
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                // This stub runs the task at once, because handle is already on the main thread,
                // while NeoForge queues the task and returns a future.
                task.run();
            }
        };
        ((IPayloadHandler) registration.handler).handle(payload, context);
    }

    public record Sent(String to, CustomPacketPayload payload) {
    }

    private record Registration(StreamCodec<?, ?> codec, IPayloadHandler<?> handler, boolean toClient) {
    }
}
