/*
 * Stores per-client right-panel preferences (visibility, size and pixel offsets) as pretty-printed
 * JSON in the game's config directory. The file is read lazily once; every getter and setter calls
 * loadIfNeeded first, and every setter rewrites the whole file at once. A missing file is created
 * with defaults, while an unreadable one is logged and the defaults stay in memory.
 */
package com.mitavex.tablist.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitavex.tablist.MitavexTabListMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class TabClientPreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.GAMEDIR.get().resolve("config").resolve("mitavex_tablist_client.json");
    private static ClientPrefs prefs = new ClientPrefs();
    private static boolean loaded;

    private TabClientPreferences() {
    }

    public static void loadIfNeeded() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a failed read is not retried for the rest of the
        // session.
        loaded = true;
        prefs = new ClientPrefs();
        if (Files.notExists(FILE)) {
            // Returns before sanitize, which is fine because a fresh ClientPrefs already holds
            // valid values.
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            ClientPrefs stored = GSON.fromJson(reader, ClientPrefs.class);
            // Gson returns null for an empty file, in which case the defaults set above are kept.
            if (stored != null) {
                prefs = stored;
            }
        } catch (Exception exception) {
            MitavexTabListMod.LOGGER.error("Failed to load Mitavex TabList client preferences.", exception);
        }
        sanitize();
    }

    public static boolean isRightPanelVisible() {
        loadIfNeeded();
        return prefs.rightPanelVisible;
    }

    public static void setRightPanelVisible(boolean visible) {
        loadIfNeeded();
        prefs.rightPanelVisible = visible;
        save();
    }

    public static RightPanelSize getRightPanelSize() {
        loadIfNeeded();
        return RightPanelSize.fromId(prefs.rightPanelSize);
    }

    public static void setRightPanelSize(RightPanelSize size) {
        loadIfNeeded();
        prefs.rightPanelSize = size.id();
        save();
    }

    public static int getRightPanelOffsetX() {
        loadIfNeeded();
        return prefs.rightPanelOffsetX;
    }

    public static int getRightPanelOffsetY() {
        loadIfNeeded();
        return prefs.rightPanelOffsetY;
    }

    public static void setRightPanelOffsets(int offsetX, int offsetY) {
        loadIfNeeded();
        prefs.rightPanelOffsetX = offsetX;
        prefs.rightPanelOffsetY = offsetY;
        save();
    }

    public static void reset() {
        // reset does not set loaded. If it runs before any load, a later getter reads the file it
        // just wrote, which now holds the defaults.
        prefs = new ClientPrefs();
        sanitize();
        save();
    }

    private static void sanitize() {
        if (prefs == null) {
            prefs = new ClientPrefs();
        }
        // An unrecognized stored id is left as it is. getRightPanelSize still reads it as MEDIUM
        // through fromId.
        if (prefs.rightPanelSize == null || RightPanelSize.fromId(prefs.rightPanelSize) == null) {
            prefs.rightPanelSize = RightPanelSize.MEDIUM.id();
        }
    }

    private static void save() {
        try {
            // Creates the config directory on first run before opening the writer.
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(prefs, writer);
            }
        } catch (Exception exception) {
            // A failed write is only logged. The in-memory value keeps the change until the game
            // exits.
            MitavexTabListMod.LOGGER.error("Failed to save Mitavex TabList client preferences.", exception);
        }
    }

    public enum RightPanelSize {
        /**
         * The id is what the JSON stores and what the size command prints. The scale is exposed
         * through scale().
         */
        SMALL("small", 0.82F),
        MEDIUM("medium", 1.0F),
        LARGE("large", 1.20F);

        private final String id;
        private final float scale;

        RightPanelSize(String id, float scale) {
            this.id = id;
            this.scale = scale;
        }

        public String id() {
            return this.id;
        }

        public float scale() {
            return this.scale;
        }

        /**
         * Matching trims the input and ignores case, so " Large " gives LARGE. Null or any unknown
         * text falls back to MEDIUM.
         */
        public static RightPanelSize fromId(String raw) {
            if (raw == null) {
                return MEDIUM;
            }
            for (RightPanelSize value : values()) {
                if (value.id.equalsIgnoreCase(raw.trim())) {
                    return value;
                }
            }
            return MEDIUM;
        }
    }

    /**
     * Gson reads and writes these fields by name, so renaming one changes its JSON key and drops
     * the value stored in existing files.
     */
    private static final class ClientPrefs {
        private boolean rightPanelVisible = true;
        private String rightPanelSize = RightPanelSize.MEDIUM.id();
        private int rightPanelOffsetX = 0;
        private int rightPanelOffsetY = 0;
    }
}
