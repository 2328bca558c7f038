/*
 * Wires the config manager, network handler and chat events into the NeoForge buses and keeps
 * every online client's tab list in step with the server. On server start, and for each player at
 * login, a full bundle is sent with asset payloads stripped, followed by a dynamic snapshot. Every
 * 10 ticks each player's dynamic snapshot is rebuilt and sent only when its fingerprint differs
 * from the last one sent to that UUID. Every 20 ticks changed config files trigger a full resync,
 * and the player visual list is resent only when it differs from the previous one. The fingerprint
 * map, tick counter and last visual list are instance state touched only from these server-side
 * handlers.
 */
package com.mitavex.tablist;

import com.mojang.logging.LogUtils;
import com.mitavex.tablist.command.TabListCommand;
import com.mitavex.tablist.config.TabConfigManager;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.network.TabPlayerVisual;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.server.ServerDynamicSnapshotFactory;
import com.mitavex.tablist.server.ServerSyncBundleFactory;
import com.mitavex.tablist.server.TabChatEvents;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * Composition root — wires the long-lived subsystems (config manager, network
 * handler, chat events) and hooks them into the event buses.
 */
@Mod(MitavexTabListMod.MOD_ID)
public class MitavexTabListMod {
    public static final String MOD_ID = "mitavex_tablist";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Loaded by name only on the client dist. Renaming that class or its static
     * register(IEventBus) method makes mod construction fail with a RuntimeException.
     */
    private static final String CLIENT_SETUP_CLASS = "com.mitavex.tablist.client.ClientSetup";
    /**
     * At the usual 20 ticks per second, this rebuilds snapshots about twice a second.
     */
    private static final int DYNAMIC_SYNC_INTERVAL_TICKS = 10;
    /**
     * Assigned first thing in the constructor. getInstance returns null until the mod has been
     * constructed.
     */
    private static MitavexTabListMod instance;

    private final TabConfigManager configManager;
    /**
     * Holds the last dynamic fingerprint sent per player UUID. The entry is dropped on logout, so
     * a rejoining player has no previous value and always gets a fresh snapshot.
     */
    private final Map<UUID, String> lastDynamicFingerprints = new HashMap<>();
    private int serverTickCounter;
    /**
     * Starts empty, so the first non-empty visual list always counts as a change and is sent.
     */
    private List<TabPlayerVisual> lastPlayerVisuals = List.of();

    public MitavexTabListMod(IEventBus modEventBus) {
        instance = this;

        this.configManager = new TabConfigManager();

        // Register network handler with mod event bus
        modEventBus.addListener(this::onRegisterPayloadHandlers);

        // Does nothing on a dedicated server.
        registerClient(modEventBus);

        // Register for the game event bus
        NeoForge.EVENT_BUS.register(this);
        // Registering the class rather than an instance subscribes its static handler methods.
        NeoForge.EVENT_BUS.register(TabChatEvents.class);
    }

    private void onRegisterPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        NetworkHandler.register(event);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The load runs before syncAll so the first sync already carries the file contents.
        this.configManager.load();
        this.syncAll(event.getServer());
        LOGGER.info("Mitavex TabList loaded config and synchronized online players.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TabListCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            this.sync(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            this.lastDynamicFingerprints.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        serverTickCounter++;
        // With the counter at 10, 20 and 30, dynamic values are checked. Only at 20, 40 and so on
        // does the slower block below also run.
        if (serverTickCounter % DYNAMIC_SYNC_INTERVAL_TICKS != 0) {
            return;
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            syncDynamic(player);
        }

        // Rank visuals are pushed on a slower cadence than dynamic values.
        if (serverTickCounter % 20 == 0) {
            // When this reports true, every online player receives a full bundle and their display
            // names are refreshed.
            if (this.configManager.reloadIfFilesChanged()) {
                this.syncAll(event.getServer());
            }
            // Runs on every 20th tick whether or not a reload happened, because only a change in
            // the list triggers sending.
            syncPlayerVisualsIfChanged(event.getServer());
        }
    }

    private void syncPlayerVisualsIfChanged(MinecraftServer server) {
        List<TabPlayerVisual> visuals = ServerSyncBundleFactory.playerVisuals(server, this.configManager.getConfig());
        // List.equals compares element by element and in order, so the same visuals in a different
        // player order still count as a change.
        if (visuals.equals(this.lastPlayerVisuals)) {
            return;
        }
        // Stored before the send loop so the next check compares against this list.
        this.lastPlayerVisuals = visuals;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Push only the display names and rank visuals; assets are not re-sent here.
            player.refreshDisplayName();
            NetworkHandler.sendPlayerVisuals(player, visuals);
        }
    }

    /**
     * Loads unconditionally, unlike the tick path, which reloads only when files have changed.
     */
    public void reloadAndSync(MinecraftServer server) {
        this.configManager.load();
        this.syncAll(server);
    }

    public void sync(ServerPlayer player) {
        // Each asset is mapped through withoutData, so the full bundle carries asset entries but
        // not their data.
        NetworkHandler.sendConfig(
            player,
            ServerSyncBundleFactory.create(
                player,
                player.level().getServer(),
                this.configManager.getConfig(),
                this.configManager.getSyncBundle().assets().stream()
                    .map(TabSyncAsset::withoutData)
                    .toList()
            )
        );
        // Follows the bundle with a dynamic snapshot, which is still skipped if its fingerprint
        // matches the last one sent.
        this.syncDynamic(player);
    }

    public void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Refresh display names so renamed chat/tab names reach every client.
            player.refreshDisplayName();
            this.sync(player);
        }
    }

    public void syncDynamic(ServerPlayer player) {
        // Without a server on the player's level, nothing is sent and no fingerprint is recorded,
        // so the next successful call always sends.
        if (player.level().getServer() == null) {
            return;
        }

        Map<String, String> snapshot = ServerDynamicSnapshotFactory.create(
            player,
            player.level().getServer(),
            this.configManager.getConfig()
        );
        String fingerprint = ServerDynamicSnapshotFactory.fingerprint(snapshot);
        String previous = this.lastDynamicFingerprints.get(player.getUUID());
        // For a player with no stored entry, previous is null and equals returns false, so the
        // snapshot is sent.
        if (fingerprint.equals(previous)) {
            return;
        }

        // The fingerprint is recorded before sending, so a snapshot is offered only once per
        // distinct content.
        this.lastDynamicFingerprints.put(player.getUUID(), fingerprint);
        NetworkHandler.sendDynamicSnapshot(player, snapshot);
    }

    public TabConfigManager getConfigManager() {
        return this.configManager;
    }

    public static MitavexTabListMod getInstance() {
        return instance;
    }

    private static void registerClient(IEventBus modEventBus) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> clientSetup = Class.forName(CLIENT_SETUP_CLASS);
            Method method = clientSetup.getMethod("register", IEventBus.class);
            // The null target means register is called as a static method.
            method.invoke(null, modEventBus);
        } catch (ReflectiveOperationException exception) {
            // Any lookup or invocation failure stops mod construction instead of being ignored.
            throw new RuntimeException("Failed to initialize Mitavex TabList client setup.", exception);
        }
    }
}
