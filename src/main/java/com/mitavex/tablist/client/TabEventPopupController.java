/*
 * Picks at most one event popup per session from the synced config and opens it on a later client
 * tick when no other screen is showing. A session is identified by the server name together with
 * the player UUID. If a config arrives before the player exists, onConfigSynced parks it and
 * onClientTick replays it. Candidates are the popups whose date range includes today, sorted by
 * priority and rotated by calendar day. For once-per-day popups, the date each session key last
 * saw a popup is kept in a JSON file in the game directory; it is loaded lazily and rewritten by
 * markSeen.
 */
package com.mitavex.tablist.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.config.TabConfig;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;

public final class TabEventPopupController {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type STATE_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final Path STATE_FILE = FMLPaths.GAMEDIR.get().resolve("mitavex_tablist-popup-state.json");
    /**
     * Maps a session key to the LocalDate.toString text (yyyy-MM-dd) of the day markSeen last ran
     * for it, mirrored in STATE_FILE.
     */
    private static final Map<String, String> SHOWN_DATES = new HashMap<>();

    private static boolean stateLoaded;
    private static boolean sessionPopupEvaluated;
    private static String sessionPlayerKey = "";
    private static TabConfig.EventPopupConfig pendingPopup;
    private static TabConfig pendingConfig;

    private TabEventPopupController() {
    }

    public static void onConfigSynced(TabConfig config) {
        Minecraft minecraft = Minecraft.getInstance();
        if (config == null) {
            return;
        }
        if (minecraft.player == null) {
            pendingConfig = config;
            return;
        }
        String currentSessionKey = buildSessionKey(config.serverName, minecraft.player.getStringUUID());
        // A different server name or player counts as a new session, so evaluation and any queued
        // popup are reset.
        if (!Objects.equals(sessionPlayerKey, currentSessionKey)) {
            sessionPlayerKey = currentSessionKey;
            sessionPopupEvaluated = false;
            pendingPopup = null;
        }
        if (sessionPopupEvaluated) {
            return;
        }

        // The flag is set before selection, so further syncs in the same session never pick again,
        // even when nothing was chosen.
        sessionPopupEvaluated = true;
        loadStateIfNeeded();
        TabConfig.EventPopupConfig popup = selectPopupForToday(config);
        if (popup == null) {
            return;
        }

        // Popups not marked once-per-day are queued in every session; the others are queued only
        // if this session key has no record for today's date.
        if (!popup.showOncePerDay || shouldShowToday(currentSessionKey)) {
            pendingPopup = popup;
        }
    }

    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            // Leaving the world clears the session, so the next join evaluates a popup again. A
            // config synced before the player exists stays pending until it does.
            sessionPopupEvaluated = false;
            sessionPlayerKey = "";
            pendingPopup = null;
            return;
        }
        if (pendingConfig != null) {
            TabConfig config = pendingConfig;
            pendingConfig = null;
            onConfigSynced(config);
        }
        // pendingPopup stays set after the screen opens, so the popup opens again on a later tick
        // until markSeen clears it or the player leaves.
        if (pendingPopup == null || minecraft.gui.screen() != null) {
            return;
        }

        minecraft.gui.setScreen(new TabEventPopupScreen(pendingPopup));
    }

    public static void markSeen(TabConfig.EventPopupConfig popup) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || popup == null) {
            pendingPopup = null;
            return;
        }

        loadStateIfNeeded();
        // The key has the same form as in onConfigSynced, but the server name comes from the
        // config currently held in TabClientState.
        String key = buildSessionKey(TabClientState.getConfig().serverName, minecraft.player.getStringUUID());
        SHOWN_DATES.put(key, LocalDate.now().toString());
        saveState();
        pendingPopup = null;
    }

    /**
     * Opens a preview right away: it bypasses the session flag and the once-per-day check, and
     * when no popup is active it falls back to a default popup that is not once-per-day.
     */
    public static void openPopupTest() {
        Minecraft minecraft = Minecraft.getInstance();
        TabConfig config = TabClientState.getConfig();
        if (minecraft.player == null || config == null) {
            return;
        }

        TabConfig.EventPopupConfig popup = selectPopupForToday(config);
        if (popup == null) {
            popup = TabConfig.EventPopupConfig.createDefault();
            popup.enabled = true;
            popup.title = "Mitavex TabList";
            popup.subtitle = "No hay popup activo. Esta es una vista de prueba.";
            popup.showOncePerDay = false;
        }

        pendingPopup = popup;
        minecraft.gui.setScreen(new TabEventPopupScreen(popup));
    }

    private static boolean shouldShowToday(String key) {
        return !LocalDate.now().toString().equals(SHOWN_DATES.get(key));
    }

    private static String buildSessionKey(String serverName, String playerUuid) {
        return serverName + "::" + playerUuid;
    }

    private static TabConfig.EventPopupConfig selectPopupForToday(TabConfig config) {
        List<TabConfig.EventPopupConfig> candidates = collectCandidates(config);
        if (candidates.isEmpty()) {
            return null;
        }

        // Sorts by priority from highest to lowest, breaking ties by popupId ignoring case; for
        // example, (5,"b"), (1,"x"), (5,"A") becomes A, b, x.
        candidates.sort(Comparator.comparingInt((TabConfig.EventPopupConfig popup) -> popup.priority).reversed()
                .thenComparing(popup -> popup.popupId, String.CASE_INSENSITIVE_ORDER));

        // Rotate through the candidates, one per calendar day
        long dayIndex = LocalDate.now().toEpochDay();
        // floorMod keeps the index in range even if the cast makes it negative; for example, epoch
        // day 19000 with 3 candidates gives 19000 mod 3 = 1, which picks the second one.
        int selectedIndex = Math.floorMod((int) dayIndex, candidates.size());
        return candidates.get(selectedIndex);
    }

    private static List<TabConfig.EventPopupConfig> collectCandidates(TabConfig config) {
        List<TabConfig.EventPopupConfig> candidates = new ArrayList<>();
        // A non-empty popups list takes precedence, and the single config.popup is used only when
        // that list is null or empty.
        if (config.popups != null && !config.popups.isEmpty()) {
            for (TabConfig.EventPopupConfig popup : config.popups) {
                if (isPopupActiveToday(popup)) {
                    candidates.add(popup);
                }
            }
            return candidates;
        }

        if (isPopupActiveToday(config.popup)) {
            candidates.add(config.popup);
        }
        return candidates;
    }

    private static boolean isPopupActiveToday(TabConfig.EventPopupConfig popup) {
        if (popup == null || !popup.enabled) {
            return false;
        }

        LocalDate today = LocalDate.now();
        // A blank or unparseable date becomes null, which leaves that side of the range open; both
        // bounds count as inclusive.
        LocalDate start = parseDate(popup.startDate);
        LocalDate end = parseDate(popup.endDate);

        if (start != null && today.isBefore(start)) {
            return false;
        }
        if (end != null && today.isAfter(end)) {
            return false;
        }
        return true;
    }

    private static LocalDate parseDate(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        try {
            return LocalDate.parse(raw.trim());
        } catch (DateTimeParseException exception) {
            return null;
        }
    }

    private static void loadStateIfNeeded() {
        if (stateLoaded) {
            return;
        }
        // The flag is set before reading, so a missing or unreadable file is never retried and the
        // in-memory map starts empty.
        stateLoaded = true;
        if (Files.notExists(STATE_FILE)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(STATE_FILE, StandardCharsets.UTF_8)) {
            Map<String, String> stored = GSON.fromJson(reader, STATE_TYPE);
            if (stored != null) {
                SHOWN_DATES.putAll(stored);
            }
        } catch (Exception exception) {
            MitavexTabListMod.LOGGER.error("Failed to load Mitavex TabList popup state.", exception);
        }
    }

    private static void saveState() {
        try {
            Files.createDirectories(STATE_FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(STATE_FILE, StandardCharsets.UTF_8)) {
                // The whole map is written out, replacing the previous file contents.
                GSON.toJson(SHOWN_DATES, STATE_TYPE, writer);
            }
        } catch (Exception exception) {
            MitavexTabListMod.LOGGER.error("Failed to save Mitavex TabList popup state.", exception);
        }
    }
}
