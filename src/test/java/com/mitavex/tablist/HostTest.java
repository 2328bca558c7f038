package com.mitavex.tablist;

import com.mitavex.tablist.client.TabClientPreferences;
import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.config.TabConfigManager;

import examplehost.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the example host before each test, as the README's start does. A test class is one game
 * install (one JVM, one run folder, as the client keeps its files in static fields); each test
 * starts from the default server config and client preferences.
 */
abstract class HostTest {
    @TempDir
    static Path run;
    ExampleHost host;

    @BeforeEach
    void startHost() throws IOException {
        Path serverConfig = run.resolve("config/mitavex_tablist");
        if (Files.exists(serverConfig)) {
            try (var files = Files.walk(serverConfig)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        this.host = newHost();
        TabClientPreferences.reset();
    }

    ExampleHost newHost() {
        return new ExampleHost(run, false, false);
    }

    Path configFile() {
        return run.resolve("config/mitavex_tablist/tablist.json");
    }

    TabConfig storedConfig() {
        try {
            return TabConfigManager.GSON.fromJson(Files.readString(configFile()), TabConfig.class);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Edits the config file on disk, as an admin would, and reloads it from the console. */
    void editConfig(Consumer<TabConfig> change) {
        TabConfig config = storedConfig();
        change.accept(config);
        try {
            Files.writeString(configFile(), TabConfigManager.GSON.toJson(config));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.host.console("/tablist reload");
    }

    List<String> chat(String player) {
        return this.host.player(player).messages;
    }

    /** Replies to client commands reach this client's own chat. */
    List<String> clientChat() {
        return this.host.minecraft.player.messages;
    }

    static <T> List<T> sent(Class<T> type, String to) {
        return NetworkRegistry.SENT.stream()
            .filter(sent -> sent.to().equals(to) && type.isInstance(sent.payload()))
            .map(sent -> type.cast(sent.payload()))
            .toList();
    }

    static List<String> texts(GuiGraphicsExtractor graphics) {
        return graphics.texts.stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    static GuiGraphicsExtractor.DrawnText drawn(GuiGraphicsExtractor graphics, String text) {
        return graphics.texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError("not drawn: " + text + " in " + texts(graphics)));
    }
}
