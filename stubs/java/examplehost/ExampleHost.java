// The example host (the start): plays the part of the game with NeoForge, and no more. It builds
// NeoForge's two buses, points the game folders at a run folder, constructs the mod, posts the
// events the game posts, and reads typed commands (see the README). Integrated mode runs the
// server and this client in one process; --dedicated runs the server dist alone.
package examplehost;

import com.mitavex.essentials.client.ClientRankState;
import com.mitavex.essentials.network.RankView;
import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.wallet.currency.CurrencyType;
import com.mitavex.wallet.data.MitavexWalletService;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Drives the mod as the game would: the constructor sets paths, dist and mod list, builds both
 * buses, constructs MitavexTabListMod, then posts the payload, command and server-starting events
 * in that order. main feeds each stdin line to command, which handles a host verb (join, tick,
 * tab, click, set…) or runs a slash command, then drains the client task queue. Players live in
 * the server's player list. In integrated mode the first joiner becomes
 * NetworkRegistry.localServerPlayer with a LocalPlayer and connection, and syncClientPlayerList
 * mirrors the server list into that connection. Screen verbs act on the open screen and throw when
 * none is open.
 */
public final class ExampleHost {
    public final boolean dedicated;
    public final MinecraftServer server = new MinecraftServer("A Minecraft Server", 20);
    public final Minecraft minecraft = Minecraft.getInstance();
    /**
     * Separate trees: the client tree is filled only in integrated mode, and run checks it before
     * the server tree.
     */
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /**
     * Carries the answer for the next file dialog: pick writes it, awaitFileDialog watches it.
     * EXAMPLE_HOST_PICK overrides the default of runDir/pick.
     */
    private final Path pickFile;

    public ExampleHost(Path runDir, boolean dedicated, boolean essentials) {
        this.dedicated = dedicated;
        // Paths and dist are set before the mod is constructed, so anything it reads of them
        // during construction already holds.
        FMLPaths.loadAbsolutePaths(runDir);
        String pick = System.getenv("EXAMPLE_HOST_PICK");
        this.pickFile = pick == null ? runDir.resolve("pick") : Path.of(pick);
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        // NetworkRegistry statics and the Minecraft singleton outlive a host, so they are cleared
        // here and a second ExampleHost in the same process starts without the previous players,
        // connection or screen.
        NetworkRegistry.reset();
        NetworkRegistry.dedicated = dedicated;
        this.minecraft.player = null;
        this.minecraft.setConnection(null);
        this.minecraft.gui.setScreen(null);
        ModList.get().add("minecraft", "26.1");
        ModList.get().add("neoforge", "26.1.0");
        ModList.get().add(MitavexTabListMod.MOD_ID, "1.0.0");
        // The essentials mod id is listed only with --essentials, so ModList checks for it see it
        // absent otherwise.
        if (essentials) {
            ModList.get().add("nicktaleessentials", "1.0.0");
        }
        LuckPermsStandIn.install();

        // A fresh game bus comes before the mod's constructor, so its listeners land on this
        // host's bus, and the registration events follow construction so those listeners exist
        // when they fire.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        new MitavexTabListMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(this.serverCommands));
        if (!dedicated) {
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(this.clientCommands));
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this.server));
        // Drains work queued by the startup handlers before the first typed command.
        this.minecraft.runTasks();
    }

    public static void main(String[] args) throws IOException {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        // Flags are removed wherever they appear; the first leftover argument is the run folder,
        // so "--dedicated myrun" gives dedicated true and runDir myrun, and no leftover gives
        // "run".
        boolean dedicated = options.remove("--dedicated");
        boolean essentials = options.remove("--essentials");
        Path runDir = Path.of(options.isEmpty() ? "run" : options.getFirst());
        ExampleHost host = new ExampleHost(runDir, dedicated, essentials);
        System.out.println("[host] " + (dedicated ? "dedicated server" : "integrated server and client") + " started in " + FMLPaths.GAMEDIR.get() + "; type commands, `quit` to stop.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops at end of input or a line that is exactly quit after trimming.
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                try {
                    host.command(line.trim());
                } catch (RuntimeException exception) {
                    System.out.println("[error] " + exception);
                }
            }
        }
    }

    /** Runs one typed command. */
    public void command(String line) {
        // words[0] is the verb; rest is the line after it, trimmed, for verbs that take free text.
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
            case "leave" -> leave(player(words[1]));
            case "console" -> console(rest);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "tab" -> printTexts(frame(true).texts);
            case "hud" -> printTexts(frame(false).texts);
            case "screen" -> printScreen();
            case "click" -> click(rest);
            // The index is 1-based, matching printScreen's numbering; the text is everything after
            // the index word.
            case "field" -> field(Integer.parseInt(words[1]), rest.substring(words[1].length()).trim());
            case "drag" -> drag(number(words[1]), number(words[2]), number(words[3]), number(words[4]));
            case "scroll" -> screen().mouseScrolled(number(words[1]), number(words[2]), 0.0D, number(words[3]));
            case "esc" -> screen().onClose();
            case "pause" -> this.minecraft.gui.setScreen(new PauseScreen());
            case "nametag" -> System.out.println("[nametag] " + nameTag(words[1]));
            case "chatname" -> System.out.println("[chatname] " + player(words[1]).getDisplayName().getString());
            // The value is everything after the name and key: "set Alex prefix [Admin] Boss"
            // splits rest with limit 3 into Alex, prefix and "[Admin] Boss".
            case "set" -> set(player(words[1]), words[2].toLowerCase(Locale.ROOT), rest.split("\\s+", 3)[2]);
            case "pick" -> pick(rest);
            default -> {
                // Only unknown words starting with a slash are treated as commands; anything else
                // throws.
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown command: " + words[0]);
                }
                run(line);
            }
        }
        // Every verb ends by draining client tasks, so output of the next verb sees their effects.
        this.minecraft.runTasks();
    }

    public ServerPlayer join(String name, int permissionLevel) {
        // Same name-based UUID an offline-mode server gives, so a name maps to the same id on
        // every run.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(new ServerLevel(this.server), profile, permissionLevel);
        this.server.getPlayerList().getPlayers().add(player);
        // Only the first joiner in integrated mode becomes this client's player; later joiners
        // exist on the server side only.
        if (!this.dedicated && NetworkRegistry.localServerPlayer == null) {
            NetworkRegistry.localServerPlayer = player;
            this.minecraft.player = new LocalPlayer(new Level(), profile);
            this.minecraft.setConnection(new ClientPacketListener());
        }
        // The client list is synced before the login event, so its handlers already find the new
        // player in the connection's list.
        syncClientPlayerList();
        player.refreshDisplayName();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        this.minecraft.runTasks();
        return player;
    }

    public void leave(ServerPlayer player) {
        this.server.getPlayerList().getPlayers().remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // When the client's own player leaves, the client player, connection and screen are
        // dropped, so the following sync is a no-op.
        if (player == NetworkRegistry.localServerPlayer) {
            NetworkRegistry.localServerPlayer = null;
            this.minecraft.player = null;
            this.minecraft.setConnection(null);
            this.minecraft.gui.setScreen(null);
        }
        syncClientPlayerList();
        this.minecraft.runTasks();
    }

    /** Runs a command as this client's player: client commands first, as the game does. */
    public void run(String command) {
        // The leading slash is optional. With --dedicated no local player is ever set, so this
        // always throws there.
        String input = command.startsWith("/") ? command.substring(1) : command;
        ServerPlayer player = NetworkRegistry.localServerPlayer;
        if (player == null) {
            throw new IllegalStateException("no client player: join first, or use `console /...` (always with --dedicated)");
        }
        // A client command is picked when the first word names a client root; its source holds the
        // LocalPlayer, no server and level 0, while a server command runs with the player's own
        // permission level.
        boolean client = this.clientCommands.hasRoot(input.split("\\s+")[0]);
        CommandSourceStack source = client
            ? new CommandSourceStack(this.minecraft.player, null, 0)
            : new CommandSourceStack(player, this.server, player.permissionLevel);
        try {
            (client ? this.clientCommands : this.serverCommands).execute(input, source);
        } catch (CommandSyntaxException exception) {
            // Syntax errors go back to the issuing entity as a system message, as the game shows
            // them in chat.
            source.getEntity().sendSystemMessage(Component.literal(exception.getMessage()));
        }
        this.minecraft.runTasks();
    }

    public CommandSourceStack console(String command) {
        // Console source: no entity, the server, permission level 4; errors are reported through
        // sendFailure, since there is no entity to message.
        CommandSourceStack source = new CommandSourceStack(null, this.server, 4);
        try {
            this.serverCommands.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
        this.minecraft.runTasks();
        return source;
    }

    public void tick(int count) {
        // Each tick posts the server tick, drains tasks, then in integrated mode the client tick
        // and drains again; "tick 3" posts three of each.
        for (int index = 0; index < count; index++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this.server));
            this.minecraft.runTasks();
            if (!this.dedicated) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                this.minecraft.runTasks();
            }
        }
    }

    /** One HUD frame: the TAB list layer while the key is held, then the hotbar layer. */
    public GuiGraphicsExtractor frame(boolean tabHeld) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The key is held only for this frame and released before returning, so a later hud frame
        // draws no TAB list.
        this.minecraft.options.keyPlayerList.setDown(tabHeld);
        List<Identifier> layers = tabHeld ? List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.TAB_LIST) : List.of(VanillaGuiLayers.HOTBAR);
        for (Identifier layer : layers) {
            // A canceled Pre skips that layer's Post, as the game skips drawing a canceled layer.
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, graphics)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, graphics));
            }
        }
        this.minecraft.options.keyPlayerList.setDown(false);
        return graphics;
    }

    /** The open screen drawn once, with the mouse off screen. */
    public GuiGraphicsExtractor screenFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen().extractRenderState(graphics, -1, -1, 0.0F);
        return graphics;
    }

    public Screen screen() {
        Screen screen = this.minecraft.gui.screen();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    /** Presses the button with this label, or clicks at "X Y" in screen coordinates. */
    public void click(String target) {
        String[] point = target.split("\\s+");
        // Exactly two integers (negatives allowed) mean a left click at that point; anything else
        // is an exact, case-sensitive label match on the first Button.
        if (point.length == 2 && point[0].matches("-?\\d+") && point[1].matches("-?\\d+")) {
            screen().mouseClicked(new MouseButtonEvent(number(point[0]), number(point[1]), new MouseButtonInfo(0, 0)), false);
        } else {
            screen().children().stream()
                .filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(target))
                .map(Button.class::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no button labelled " + target))
                .onPress();
        }
        // Either kind of click may open a file dialog, so this waits for it before draining tasks.
        awaitFileDialog();
        this.minecraft.runTasks();
    }

    public void field(int index, String text) {
        // Index 0 or one past the last field throws from List.get.
        fields().get(index - 1).setValue(text);
    }

    public List<EditBox> fields() {
        return screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    public void drag(double fromX, double fromY, double toX, double toY) {
        MouseButtonInfo left = new MouseButtonInfo(0, 0);
        // One drag event carries the whole move: "drag 10 10 50 30" presses at 10,10, drags with
        // deltas 40 and 20, and releases at 50,30.
        screen().mouseClicked(new MouseButtonEvent(fromX, fromY, left), false);
        screen().mouseDragged(new MouseButtonEvent(toX, toY, left), toX - fromX, toY - fromY);
        screen().mouseReleased(new MouseButtonEvent(toX, toY, left));
    }

    public String nameTag(String name) {
        ServerPlayer source = player(name);
        // Only the local player has a client entity; any other player is given a fresh Player on a
        // new Level with its profile.
        Player entity = source == NetworkRegistry.localServerPlayer ? this.minecraft.player : new Player(new Level(), source.getGameProfile());
        // The tag starts as the plain name and comes back however listeners have changed it.
        return NeoForge.EVENT_BUS.post(new RenderNameTagEvent.CanRender(entity, Component.literal(name))).getContent().getString();
    }

    /** What the next file dialog answers: a path, or nothing for cancel. */
    public void pick(String path) {
        try {
            // "pick" with nothing after it writes an empty file. IO failures are wrapped as
            // unchecked so main's handler prints them.
            Files.createDirectories(this.pickFile.toAbsolutePath().getParent());
            Files.writeString(this.pickFile, path);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public ServerPlayer player(String name) {
        // Exact, case-sensitive match on the profile name; the first match wins and no match
        // throws.
        return this.server.getPlayerList().getPlayers().stream()
            .filter(player -> player.getGameProfile().name().equals(name))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no player named " + name));
    }

    /** Sets a value of the stand-in world or of the stand-in mods for one player. */
    public void set(ServerPlayer player, String key, String value) {
        String[] parts = value.split("\\s+");
        LuckPermsStandIn.UserData luckPerms = LuckPermsStandIn.data(player.getUUID());
        switch (key) {
            case "health" -> player.health = Float.parseFloat(value);
            case "food" -> player.foodLevel = Integer.parseInt(value);
            case "level" -> player.experienceLevel = Integer.parseInt(value);
            case "position" -> {
                // "set Alex position 1 64 -3"; the client entity moves too when Alex is the local
                // player.
                BlockPos position = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                player.setPosition(position);
                clientEntity(player).ifPresent(entity -> entity.setPosition(position));
            }
            case "ping" -> {
                player.connection.latency = Integer.parseInt(value);
                // PlayerInfo copies latency at sync time, so the client list is rebuilt to show
                // the new ping.
                syncClientPlayerList();
            }
            case "deaths" -> player.getStats().setValue(Stats.CUSTOM, Stats.DEATHS, Integer.parseInt(value));
            case "playtime" -> player.getStats().setValue(Stats.CUSTOM, Stats.PLAY_TIME, Integer.parseInt(value));
            case "biome" -> player.level().setBiome(new Holder(new ResourceKey(identifier(value))));
            case "dimension" -> {
                player.level().setDimension(new ResourceKey(identifier(value)));
                clientEntity(player).ifPresent(entity -> entity.level().setDimension(new ResourceKey(identifier(value))));
            }
            // "creative" becomes CREATIVE; an unknown mode throws IllegalArgumentException from
            // valueOf.
            case "gamemode" -> player.gameMode.type = GameType.valueOf(value.toUpperCase(Locale.ROOT));
            case "op" -> player.permissionLevel = Integer.parseInt(value);
            case "group" -> luckPerms.primaryGroup = value;
            case "prefix" -> luckPerms.prefix = value;
            case "suffix" -> luckPerms.suffix = value;
            // "perm -fly.use" adds fly.use to denied; "perm fly.use" adds it to nodes.
            case "perm" -> (value.startsWith("-") ? luckPerms.denied : luckPerms.nodes).add(value.replaceFirst("^-", ""));
            case "member" -> luckPerms.memberOf.add(value);
            // getWallet creates an empty wallet on first use, so setting a balance works for any
            // player.
            case "wallet" -> MitavexWalletService.get().wallets().getWallet(player.getUUID(), player.getGameProfile().name()).setBalance(CurrencyType.NORMAL, Double.parseDouble(value));
            case "vip" -> MitavexWalletService.get().wallets().getWallet(player.getUUID(), player.getGameProfile().name()).setBalance(CurrencyType.VIP, Double.parseDouble(value));
            // "set Alex essentials Admin #FF5555 10 icons/admin.png" gives name Admin, colour
            // 0xFF5555, weight 10, and the icon path, or "" when omitted. Hex above 7FFFFFFF, such
            // as FFFF5555, overflows Integer.parseInt and throws NumberFormatException.
            case "essentials" -> ClientRankState.set(player.getUUID(), new RankView(parts[0], Integer.parseInt(parts[1].replace("#", ""), 16), parts.length > 3 ? parts[3] : "", Integer.parseInt(parts[2])));
            default -> throw new IllegalArgumentException("unknown key: " + key);
        }
    }

    private Optional<Player> clientEntity(ServerPlayer player) {
        // Empty for every player but the local one, and always empty with --dedicated, where no
        // local player is set.
        return Optional.ofNullable(player == NetworkRegistry.localServerPlayer ? this.minecraft.player : null);
    }

    /** Keeps the client's player list in step with the server's, as the player-info packets do. */
    private void syncClientPlayerList() {
        ClientPacketListener connection = this.minecraft.getConnection();
        // No connection before the first integrated join, after the local player leaves, and
        // always with --dedicated.
        if (connection == null) {
            return;
        }
        // Rebuilt from scratch on each call, so players who left disappear and latency is captured
        // anew.
        connection.players().clear();
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            connection.players().put(player.getUUID(), new PlayerInfo(player.getGameProfile(), player.connection.latency()));
        }
    }

    /** The editor's file dialog answers on a thread of its own: wait for it once one is pending. */
    private void awaitFileDialog() {
        // Both waits share one 15-second deadline.
        long deadline = System.currentTimeMillis() + 15000L;
        // No pending pick file means no dialog to wait for, so the click returns at once.
        if (!Files.exists(this.pickFile)) {
            return;
        }
        // First waits until the pick file is removed, then until the client task queue has work or
        // a new pick file appears.
        while (System.currentTimeMillis() < deadline && Files.exists(this.pickFile)) {
            sleep();
        }
        while (System.currentTimeMillis() < deadline && !Files.exists(this.pickFile) && !this.minecraft.hasTasks()) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException exception) {
            // Re-sets the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private void printScreen() {
        Screen screen = screen();
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        int field = 0;
        // Fields are numbered from 1 in child order, the numbering field expects; every other
        // widget is listed as a button by its label.
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof EditBox box) {
                System.out.println("  field " + (++field) + ": " + box.getValue());
            } else {
                System.out.println("  button: " + widget.getMessage().getString());
            }
        }
        printTexts(screenFrame().texts);
    }

    private static void printTexts(List<GuiGraphicsExtractor.DrawnText> texts) {
        texts.forEach(text -> System.out.println("  | " + text.text()));
    }

    private static Identifier identifier(String value) {
        // No colon means the minecraft namespace: "plains" gives minecraft:plains. The limit of 2
        // keeps later colons in the path, so "mod:a:b" gives path "a:b".
        String[] parts = value.contains(":") ? value.split(":", 2) : new String[]{"minecraft", value};
        return Identifier.fromNamespaceAndPath(parts[0], parts[1]);
    }

    private static double number(String value) {
        return Double.parseDouble(value);
    }
}
