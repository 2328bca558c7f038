/*
 * Holds the tab-list configuration as public mutable fields, builds a fully populated default, and
 * repairs loaded instances in place. createDefault fills every section with sample values and then
 * passes the result through sanitize. sanitize does several things: it replaces nulls and blanks
 * with defaults, clamps numbers into ranges, swaps recognised older default texts and lists for
 * current ones, and sorts ranks and popups. Each nested type has its own sanitize, which
 * TabConfig.sanitize calls in turn. A loaded object must go through sanitize before resolveRank is
 * used, because resolveRank iterates ranks and their lists without null checks.
 */
package com.mitavex.tablist.config;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class TabConfig {
    public String serverName;
    public String headerTitle;
    public String headerSubtitle;
    public String footerText;
    public String accentColor;
    public String secondaryColor;
    /**
     * Boxed so that null can mean unset. sanitize turns null into true, and
     * isChatFormattingEnabled treats anything but FALSE as enabled.
     */
    public Boolean chatFormattingEnabled;
    public VisualEffectConfig tabEffects;
    public LayoutConfig layout;
    public PanelImageConfig logo;
    public PanelImageConfig topRightImage;
    public PanelImageConfig rightPanelImage;
    /**
     * Single popup kept beside the popups list. sanitizePopups uses it only when the list has no
     * non-null entries, and in that case the list holds this same instance.
     */
    public EventPopupConfig popup;
    public List<EventPopupConfig> popups;
    public List<InfoLine> rightPanelLines;
    /**
     * After sanitize this is sorted by weight descending. resolveRank returns the first match, so
     * when a player is listed in two ranks, the heavier rank wins.
     */
    public List<RankDefinition> ranks;
    /**
     * Not part of ranks. resolveRank falls back to it when nothing matches or the profile is null.
     */
    public RankDefinition defaultRank;

    public static final String DEFAULT_HEADER_TITLE = "Example Server";
    public static final String DEFAULT_HEADER_SUBTITLE = "Minecraft %mc_version%";
    public static final String DEFAULT_FOOTER = "Compra rangos, llaves y mas en shop.example";
    public static final String STORE_URL = "https://shop.example";
    public static final String STORE_POPUP_TEXTURE = "mitavex_tablist:textures/gui/popup_tienda.png";

    /**
     * Returns a new mutable list on every call, so separate configs never share popup objects. Its
     * only entry is the store popup.
     */
    private static List<EventPopupConfig> createDefaultPopups() {
        List<EventPopupConfig> popups = new ArrayList<>();
        popups.add(EventPopupConfig.createStore());
        return popups;
    }

    // Detects the previous built-in set of three popups so it can be replaced.
    private static boolean isOldDefaultPopups(List<EventPopupConfig> popups) {
        // The list must have exactly three entries, each with a title from the old set. Titles are
        // tested by membership only, so their order does not matter and a repeated old title still
        // passes.
        if (popups == null || popups.size() != 3) {
            return false;
        }

        List<String> oldTitles = List.of("Server-Controlled TAB", "Ranks, Icons And Branding", "Daily Event Popup");
        for (EventPopupConfig popup : popups) {
            if (popup == null || popup.title == null || !oldTitles.contains(popup.title)) {
                return false;
            }
        }
        return true;
    }

    public static TabConfig createDefault() {
        TabConfig config = new TabConfig();
        config.serverName = "YOURSERVER";
        config.headerTitle = DEFAULT_HEADER_TITLE;
        config.headerSubtitle = DEFAULT_HEADER_SUBTITLE;
        config.footerText = DEFAULT_FOOTER;
        config.accentColor = "#ff9f43";
        config.secondaryColor = "#4dd8ff";
        config.chatFormattingEnabled = true;
        config.tabEffects = VisualEffectConfig.createDefaultTab();
        config.layout = LayoutConfig.createDefault();
        config.logo = new PanelImageConfig();
        config.logo.enabled = false;
        config.logo.texture = "mitavex_tablist:textures/gui/logo.png";
        config.logo.syncFile = "";
        config.logo.width = 108;
        config.logo.height = 34;
        config.topRightImage = new PanelImageConfig();
        config.topRightImage.enabled = false;
        config.topRightImage.texture = "mitavex_tablist:textures/gui/top_right.png";
        config.topRightImage.syncFile = "";
        config.topRightImage.width = 40;
        config.topRightImage.height = 40;
        config.rightPanelImage = new PanelImageConfig();
        config.rightPanelImage.enabled = false;
        config.rightPanelImage.texture = "mitavex_tablist:textures/gui/right_panel.png";
        config.rightPanelImage.syncFile = "";
        config.rightPanelImage.width = 88;
        config.rightPanelImage.height = 34;
        config.popup = EventPopupConfig.createDefault();
        config.popups = createDefaultPopups();
        config.rightPanelLines = createDefaultRightPanelLines();
        config.ranks = new ArrayList<>();
        // Arguments are id, label, color, badge color, glyph, weight, player names, UUIDs, groups
        // and permission nodes. Weights fall from 1000 to 200, so this list is already in the
        // order sanitize sorts it into.
        config.ranks.add(RankDefinition.sample("owner", "OWNER", "#ff9f43", "#7a4712", "O", 1000, List.of("ExampleOwner"), List.of(), List.of("owner", "dueno", "founder"), List.of("*")));
        config.ranks.add(RankDefinition.sample("admin", "ADMIN", "#ff5f56", "#6d1f1a", "!", 900, List.of("ExampleAdmin"), List.of(), List.of("admin", "administrator"), List.of("group.admin")));
        config.ranks.add(RankDefinition.sample("mod", "MOD", "#56f0ff", "#1d5e66", "+", 800, List.of(), List.of(), List.of("mod", "moderator", "staff"), List.of("group.mod")));
        config.ranks.add(RankDefinition.sample("helper", "HELPER", "#66d1ff", "#214f6f", "H", 700, List.of(), List.of(), List.of("helper", "trialmod"), List.of("group.helper")));
        config.ranks.add(RankDefinition.sample("mvpplus", "MVP+", "#ff61c0", "#7a214f", "M", 600, List.of(), List.of(), List.of("mvpplus", "mvp+", "elite"), List.of("group.mvpplus")));
        config.ranks.add(RankDefinition.sample("vipplus", "VIP+", "#ffd85b", "#75611a", "V", 500, List.of(), List.of(), List.of("vipplus", "vip+"), List.of("group.vipplus")));
        config.ranks.add(RankDefinition.sample("vip", "VIP", "#71ff7c", "#226127", "V", 400, List.of(), List.of(), List.of("vip", "premium"), List.of("group.vip")));
        config.ranks.add(RankDefinition.sample("booster", "BOOSTER", "#e176ff", "#62306d", "B", 300, List.of(), List.of(), List.of("booster"), List.of("group.booster")));
        config.ranks.add(RankDefinition.sample("special", "SPECIAL", "#7aa5ff", "#243d70", "S", 200, List.of(), List.of(), List.of("special", "media", "builder"), List.of("group.special")));
        // Weight 0 and kept out of ranks, so this rank is reached only as the fallback in
        // resolveRank.
        config.defaultRank = RankDefinition.sample("aldeano", "ALDEANO", "#d9e3ea", "#4a5c66", "\ue001", 0, List.of(), List.of(), List.of("default", "player", "aldeano", "member"), List.of());
        config.defaultRank.iconSyncFile = "ranks/alde.png";
        config.defaultRank.iconGlow = true;
        // Passing through sanitize normalizes defaults exactly like loaded data. For example,
        // every rank list ends up as a trimmed mutable copy.
        return sanitize(config);
    }

    /**
     * Mutates and returns the same object rather than a copy. A null input yields a fresh
     * createDefault result instead.
     */
    public static TabConfig sanitize(TabConfig raw) {
        if (raw == null) {
            return createDefault();
        }

        raw.serverName = safeText(raw.serverName, "YOURSERVER");
        raw.headerTitle = safeText(raw.headerTitle, DEFAULT_HEADER_TITLE);
        raw.headerSubtitle = safeText(raw.headerSubtitle, DEFAULT_HEADER_SUBTITLE);
        raw.footerText = safeText(raw.footerText, DEFAULT_FOOTER);
        // Older default texts are migrated to the current defaults.
        if ("Example Special".equals(raw.headerTitle)) {
            raw.headerTitle = DEFAULT_HEADER_TITLE;
        }
        // Only the second old subtitle is compared ignoring case; the first must match exactly.
        if ("Minecraft 26.2".equals(raw.headerSubtitle) || "NeoForge 1.21.1 TAB".equalsIgnoreCase(raw.headerSubtitle)) {
            raw.headerSubtitle = DEFAULT_HEADER_SUBTITLE;
        }
        if ("Buy ranks, keys and more in your store".equals(raw.footerText)) {
            raw.footerText = DEFAULT_FOOTER;
        }
        raw.accentColor = safeText(raw.accentColor, "#ff9f43");
        raw.secondaryColor = safeText(raw.secondaryColor, "#4dd8ff");
        if (raw.chatFormattingEnabled == null) {
            raw.chatFormattingEnabled = true;
        }
        // A new default object is passed in, so when tabEffects is null that new object itself
        // becomes the field after being sanitized.
        raw.tabEffects = VisualEffectConfig.sanitize(raw.tabEffects, VisualEffectConfig.createDefaultTab());
        raw.layout = LayoutConfig.sanitize(raw.layout);
        raw.logo = PanelImageConfig.sanitize(raw.logo);
        raw.topRightImage = PanelImageConfig.sanitize(raw.topRightImage);
        raw.rightPanelImage = PanelImageConfig.sanitize(raw.rightPanelImage);
        raw.popup = EventPopupConfig.sanitize(raw.popup);
        // Detection looks at the raw list before sanitizePopups runs, while titles are still
        // exactly as loaded and null titles have not yet become "Special Event".
        if (isOldDefaultPopups(raw.popups)) {
            raw.popups = createDefaultPopups();
        }
        // Runs after raw.popup is sanitized above, so the single popup is already sanitized when it
        // is used as a fallback.
        raw.popups = sanitizePopups(raw.popup, raw.popups);
        // With true, a null default rank becomes a PLAYER rank with id "player" and glyph ".".
        raw.defaultRank = RankDefinition.sanitize(raw.defaultRank, true);
        // An empty list builds a whole default config just to take its lines. This does not
        // recurse further, because createDefault supplies six non-empty lines.
        if (raw.rightPanelLines == null || raw.rightPanelLines.isEmpty()) {
            raw.rightPanelLines = createDefault().rightPanelLines;
        } else if (isLegacyRightPanel(raw.rightPanelLines) || isOldDefaultRightPanel(raw.rightPanelLines)) {
            raw.rightPanelLines = createDefaultRightPanelLines();
        } else {
            List<InfoLine> sanitizedLines = new ArrayList<>();
            for (InfoLine line : raw.rightPanelLines) {
                // Lines that are null or have blank text are dropped before InfoLine.sanitize
                // runs. For example, the texts "  " and "Hi" leave only "Hi".
                if (line != null && !safeText(line.text, "").isBlank()) {
                    sanitizedLines.add(InfoLine.sanitize(line));
                }
            }
            // If every line was dropped, the panel falls back to the default lines rather than
            // staying empty.
            raw.rightPanelLines = sanitizedLines.isEmpty() ? createDefault().rightPanelLines : sanitizedLines;
        }

        // Null entries are skipped, and each remaining rank is sanitized with the non-player
        // fallbacks ("rank", "RANK").
        List<RankDefinition> sanitizedRanks = new ArrayList<>();
        if (raw.ranks != null) {
            for (RankDefinition rank : raw.ranks) {
                if (rank != null) {
                    sanitizedRanks.add(RankDefinition.sanitize(rank, false));
                }
            }
        }
        // Heaviest rank first, with ties broken by label ignoring case. For example, two
        // weight-500 ranks "vip+" and "VIP" order as "VIP", then "vip+", because the shorter
        // prefix "vip" sorts first. List.sort is stable, so fully equal keys keep their input
        // order.
        sanitizedRanks.sort(Comparator.comparingInt((RankDefinition rank) -> rank.weight).reversed()
                .thenComparing(rank -> rank.label, String.CASE_INSENSITIVE_ORDER));
        raw.ranks = sanitizedRanks;
        return raw;
    }

    public RankDefinition resolveRank(GameProfile profile) {
        if (profile == null) {
            return defaultRank;
        }
        // Uses the profile's name and UUID accessors and delegates to the string and UUID overload
        // below.
        return resolveRank(profile.name(), profile.id());
    }

    /**
     * Walks ranks in their sorted order and returns the first whose matches accepts the name or
     * UUID. Either argument may be null, but ranks must be non-null, which sanitize guarantees.
     */
    public RankDefinition resolveRank(String playerName, UUID uuid) {
        for (RankDefinition rank : ranks) {
            if (rank.matches(playerName, uuid)) {
                return rank;
            }
        }
        return defaultRank;
    }

    public boolean isChatFormattingEnabled() {
        // Null counts as enabled; only an explicit false disables chat formatting.
        return !Boolean.FALSE.equals(chatFormattingEnabled);
    }

    /**
     * Null or whitespace-only input returns the fallback unchanged. Anything else comes back
     * trimmed, so "  Hub " becomes "Hub".
     */
    private static String safeText(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    /**
     * Builds a new mutable list on each call, so configs never share InfoLine objects that
     * sanitize later mutates.
     */
    private static List<InfoLine> createDefaultRightPanelLines() {
        List<InfoLine> lines = new ArrayList<>();
        lines.add(new InfoLine("Usuario: %player_displayname%", "#ffffff"));
        lines.add(new InfoLine("Rango: %player_rank%", "#ff9f43"));
        lines.add(new InfoLine("Mundo: %world_name%", "#7dd9ff"));
        lines.add(new InfoLine("Dinero: %wallet_total%", "#7dff8a"));
        lines.add(new InfoLine("Muertes: %deaths%", "#ff7676"));
        lines.add(new InfoLine("Jugado: %playtime%", "#b8ffcf"));
        return lines;
    }

    private static boolean isOldDefaultRightPanel(List<InfoLine> lines) {
        List<String> old = List.of(
            "Usuario: %player_displayname%",
            "Rango: %player_rank%",
            "Mundo: %world_name%",
            "XYZ: %x% %y% %z%",
            "Dinero: %wallet_total%",
            "Muertes: %deaths%",
            "Jugado: %playtime%"
        );
        // Requires exactly the seven old texts in order plus one eighth line, so the list length
        // must be eight.
        if (lines == null || lines.size() != old.size() + 1) {
            return false;
        }
        for (int i = 0; i < old.size(); i++) {
            if (lines.get(i) == null || !old.get(i).equals(lines.get(i).text)) {
                return false;
            }
        }
        // A null eighth entry is read as empty text, which matches neither accepted last line.
        String last = lines.get(old.size()) == null ? "" : lines.get(old.size()).text;
        return "Online: %online%/%max_players%".equals(last) || "Minecraft 26.2".equals(last);
    }

    private static boolean isLegacyRightPanel(List<InfoLine> lines) {
        // Fewer than six lines can never be a legacy panel.
        if (lines == null || lines.size() < 6) {
            return false;
        }
        // Each text is lowercased and prefixed with "|", so a line "User: Steve" contributes
        // "|user: steve". A null line or null text contributes an empty segment.
        String joined = lines.stream()
            .map(line -> line == null ? "" : Objects.toString(line.text, ""))
            .reduce("", (left, right) -> left + "|" + right.toLowerCase(Locale.ROOT));
        // These are substring tests over the joined text, so the six labels may appear in any
        // lines and in any order.
        return joined.contains("user:")
            && joined.contains("group:")
            && joined.contains("hp:")
            && joined.contains("food:")
            && joined.contains("normal:")
            && joined.contains("ping:");
    }

    public static class LayoutConfig {
        public int centerWidth;
        public int rightPanelWidth;
        public int maxVisiblePlayers;
        public int playerSlotLimit;
        public int tabOffsetX;
        public int tabOffsetY;
        public boolean showPingBars;
        public boolean showPlayerCount;
        /**
         * Boxed so that null means unset. Enabled is read as "not FALSE", while auto-hide is read
         * as "is TRUE".
         */
        public Boolean rightPanelEnabled;
        public String rightPanelStyle;
        public Boolean rightPanelAutoHide;
        public int rightPanelAutoHideSeconds;

        public static LayoutConfig createDefault() {
            LayoutConfig config = new LayoutConfig();
            config.centerWidth = 180;
            config.rightPanelWidth = 84;
            config.maxVisiblePlayers = 32;
            config.playerSlotLimit = 64;
            config.tabOffsetX = 0;
            config.tabOffsetY = 0;
            config.showPingBars = true;
            config.showPlayerCount = true;
            config.rightPanelEnabled = true;
            config.rightPanelStyle = "glass";
            config.rightPanelAutoHide = true;
            config.rightPanelAutoHideSeconds = 10;
            return config;
        }

        public static LayoutConfig sanitize(LayoutConfig raw) {
            // A null input gets a fresh default; otherwise the given object is mutated and
            // returned.
            LayoutConfig config = raw == null ? createDefault() : raw;
            // Through clamp, 100 becomes 170, 500 becomes 420, and 0 becomes the fallback 180.
            config.centerWidth = clamp(config.centerWidth, 170, 420, 180);
            config.rightPanelWidth = clamp(config.rightPanelWidth, 84, 180, 84);
            config.maxVisiblePlayers = clamp(config.maxVisiblePlayers, 5, 64, 32);
            config.playerSlotLimit = clamp(config.playerSlotLimit, 1, 500, 64);
            // Zero falls back to 0 here, so an offset of zero is kept as it is.
            config.tabOffsetX = clamp(config.tabOffsetX, -900, 900, 0);
            config.tabOffsetY = clamp(config.tabOffsetY, -500, 500, 0);
            if (config.rightPanelEnabled == null) {
                config.rightPanelEnabled = true;
            }
            config.rightPanelStyle = normalizeRightPanelStyle(config.rightPanelStyle);
            if (config.rightPanelAutoHide == null) {
                config.rightPanelAutoHide = true;
            }
            // Auto-hide delay is limited to the range 3 to 120, and 0 falls back to 10.
            config.rightPanelAutoHideSeconds = clamp(config.rightPanelAutoHideSeconds, 3, 120, 10);
            return config;
        }

        public boolean isRightPanelAutoHide() {
            return Boolean.TRUE.equals(this.rightPanelAutoHide);
        }

        public boolean isRightPanelEnabled() {
            return !Boolean.FALSE.equals(this.rightPanelEnabled);
        }

        // A value of zero is treated as unset and replaced by the fallback.
        private static int clamp(int value, int min, int max, int fallback) {
            if (value == 0) {
                return fallback;
            }
            // Non-zero values are clamped to the bounds, so clamp(-4, 5, 64, 32) returns 5 rather
            // than the fallback.
            return Math.max(min, Math.min(max, value));
        }

        private static String normalizeRightPanelStyle(String raw) {
            // Matching ignores case, so "Compact" becomes "compact". A blank or unknown style
            // falls back to "glass".
            String style = safeText(raw, "glass").trim().toLowerCase(Locale.ROOT);
            return switch (style) {
                case "glass", "compact", "premium", "minimal" -> style;
                default -> "glass";
            };
        }
    }

    public static class VisualEffectConfig {
        public String preset;
        public float speed;
        public float strength;
        public boolean glow;
        public String motionPreset;
        public float motionSpeed;
        public float motionStrength;

        public static VisualEffectConfig createDefaultTab() {
            VisualEffectConfig config = new VisualEffectConfig();
            config.preset = "shimmer";
            config.speed = 1.0f;
            config.strength = 0.18f;
            config.glow = true;
            config.motionPreset = "float";
            config.motionSpeed = 1.0f;
            config.motionStrength = 0.04f;
            return config;
        }

        public static VisualEffectConfig createDefaultPopup() {
            VisualEffectConfig config = new VisualEffectConfig();
            config.preset = "border_pulse";
            config.speed = 1.0f;
            config.strength = 0.16f;
            config.glow = true;
            config.motionPreset = "none";
            config.motionSpeed = 1.0f;
            config.motionStrength = 0.0f;
            return config;
        }

        public static VisualEffectConfig sanitize(VisualEffectConfig raw, VisualEffectConfig fallback) {
            // When raw is null, the fallback object itself is sanitized and returned, so callers
            // pass a freshly created default rather than a shared instance. The glow flag is left
            // as it is.
            VisualEffectConfig config = raw == null ? fallback : raw;
            config.preset = normalizeEffectPreset(config.preset);
            // Non-zero values are limited to the range 0.2 to 4.0, so 10 becomes 4.0. Zero takes
            // the fallback's own speed.
            config.speed = clampFloat(config.speed, 0.2f, 4.0f, fallback.speed);
            // A stored 0.0 strength is read as unset and replaced by the fallback's value, such as
            // 0.18 for the tab default.
            config.strength = clampFloat(config.strength, 0.0f, 0.4f, fallback.strength);
            config.motionPreset = normalizeMotionPreset(config.motionPreset);
            config.motionSpeed = clampFloat(config.motionSpeed, 0.2f, 4.0f, fallback.motionSpeed);
            config.motionStrength = clampFloat(config.motionStrength, 0.0f, 0.12f, fallback.motionStrength);
            return config;
        }
    }

    public static class PanelImageConfig {
        public boolean enabled;
        public String texture;
        public String syncFile;
        public int width;
        public int height;
        public boolean cropToFit;
        public String animation;
        public float animationSpeed;
        public float animationStrength;
        public boolean glow;

        public static PanelImageConfig sanitize(PanelImageConfig raw) {
            // A null input becomes a new instance with all fields zero, false or null, which the
            // steps below fill in.
            PanelImageConfig config = raw == null ? new PanelImageConfig() : raw;
            config.texture = Objects.toString(config.texture, "");
            config.syncFile = normalizeAssetPath(config.syncFile);
            // Zero becomes 32, then any result below 8 is raised to 8. So 5 and -3 both give 8,
            // while 108 stays 108.
            config.width = Math.max(8, config.width == 0 ? 32 : config.width);
            config.height = Math.max(8, config.height == 0 ? 32 : config.height);
            config.animation = normalizeAnimation(config.animation);
            // Zero becomes 1.0, and other values are limited to the range 0.2 to 4.0.
            config.animationSpeed = clampFloat(config.animationSpeed, 0.2f, 4.0f, 1.0f);
            config.animationStrength = clampFloat(config.animationStrength, 0.0f, 0.25f, 0.06f);
            return config;
        }
    }

    public static class InfoLine {
        public String text;
        public String color;

        public InfoLine() {
        }

        public InfoLine(String text, String color) {
            this.text = text;
            this.color = color;
        }

        /**
         * Text falls back to empty and color to white. TabConfig.sanitize filters out blank-text
         * lines before calling this.
         */
        public static InfoLine sanitize(InfoLine raw) {
            InfoLine line = raw == null ? new InfoLine() : raw;
            line.text = safeText(line.text, "");
            line.color = safeText(line.color, "#ffffff");
            return line;
        }
    }

    public static class EventPopupConfig {
        public boolean enabled;
        public String popupId;
        public String title;
        public String subtitle;
        public String closeLabel;
        public String ctaLabel;
        public String ctaUrl;
        public boolean showOncePerDay;
        public String startDate;
        public String endDate;
        public int priority;
        public VisualEffectConfig panelEffect;
        public PanelImageConfig image;

        /**
         * The base popup is disabled and has no CTA URL or dates. It carries the popup panel
         * effect and a 320 by 180 heartbeat image.
         */
        public static EventPopupConfig createDefault() {
            EventPopupConfig popup = new EventPopupConfig();
            popup.enabled = false;
            popup.popupId = "daily_event";
            popup.title = "Special Event";
            popup.subtitle = "Available on login";
            popup.closeLabel = "Close";
            popup.ctaLabel = "Open";
            popup.ctaUrl = "";
            popup.showOncePerDay = true;
            popup.startDate = "";
            popup.endDate = "";
            popup.priority = 0;
            popup.panelEffect = VisualEffectConfig.createDefaultPopup();
            popup.image = new PanelImageConfig();
            popup.image.enabled = true;
            popup.image.texture = STORE_POPUP_TEXTURE;
            popup.image.syncFile = "";
            popup.image.width = 320;
            popup.image.height = 180;
            popup.image.animation = "heartbeat";
            popup.image.animationSpeed = 1.0f;
            popup.image.animationStrength = 0.06f;
            popup.image.glow = true;
            return popup;
        }

        /**
         * Starts from createDefault and overrides fields on the result. Priority 10 sorts it ahead
         * of popups left at priority 0.
         */
        public static EventPopupConfig createStore() {
            EventPopupConfig popup = createDefault();
            popup.enabled = true;
            popup.popupId = "tienda";
            popup.title = "Compra en nuestra tienda";
            popup.subtitle = "Rangos, llaves, cajas, cosmeticos y mas en shop.example";
            popup.ctaLabel = "Abrir shop.example";
            popup.ctaUrl = STORE_URL;
            popup.closeLabel = "Cerrar";
            popup.showOncePerDay = true;
            popup.priority = 10;
            popup.image.texture = STORE_POPUP_TEXTURE;
            popup.image.syncFile = "";
            popup.image.animation = "none";
            popup.image.glow = false;
            return popup;
        }

        public static EventPopupConfig sample(
            String popupId,
            String title,
            String subtitle,
            String syncFile,
            String ctaLabel,
            String ctaUrl,
            boolean showOncePerDay,
            String startDate,
            String endDate,
            int priority
        ) {
            // Reuses createDefault for the panel effect and image sizes, then clears the image
            // texture and points the image at the given sync file.
            EventPopupConfig popup = createDefault();
            popup.enabled = true;
            popup.popupId = popupId;
            popup.title = title;
            popup.subtitle = subtitle;
            popup.closeLabel = "Close";
            popup.ctaLabel = ctaLabel;
            popup.ctaUrl = ctaUrl;
            popup.showOncePerDay = showOncePerDay;
            popup.startDate = startDate;
            popup.endDate = endDate;
            popup.priority = priority;
            popup.image.syncFile = syncFile;
            popup.image.texture = "";
            return popup;
        }

        public static EventPopupConfig sanitize(EventPopupConfig raw) {
            // A null popup becomes the disabled default. The enabled, showOncePerDay and priority
            // fields are never changed here.
            EventPopupConfig popup = raw == null ? createDefault() : raw;
            popup.popupId = safeText(popup.popupId, "daily_event");
            popup.title = safeText(popup.title, "Special Event");
            popup.subtitle = safeText(popup.subtitle, "Available on login");
            popup.closeLabel = safeText(popup.closeLabel, "Close");
            popup.ctaLabel = safeText(popup.ctaLabel, "Open");
            // The URL and dates are only trimmed, and null becomes empty; the date strings are not
            // parsed or checked here.
            popup.ctaUrl = Objects.toString(popup.ctaUrl, "").trim();
            popup.startDate = Objects.toString(popup.startDate, "").trim();
            popup.endDate = Objects.toString(popup.endDate, "").trim();
            popup.panelEffect = VisualEffectConfig.sanitize(popup.panelEffect, VisualEffectConfig.createDefaultPopup());
            popup.image = PanelImageConfig.sanitize(popup.image);
            return popup;
        }
    }

    public static class RankDefinition {
        public String id;
        public String label;
        public String color;
        public String badgeColor;
        public String iconGlyph;
        public String iconTexture;
        public String iconSyncFile;
        public String iconAnimation;
        public float iconAnimationSpeed;
        public float iconAnimationStrength;
        public boolean iconGlow;
        public int weight;
        public List<String> players;
        public List<String> uuids;
        public List<String> groups;
        public List<String> permissionNodes;

        public static RankDefinition sample(
            String id,
            String label,
            String color,
            String badgeColor,
            String iconGlyph,
            int weight,
            List<String> players,
            List<String> uuids,
            List<String> groups,
            List<String> permissionNodes
        ) {
            RankDefinition rank = new RankDefinition();
            rank.id = id;
            rank.label = label;
            rank.color = color;
            rank.badgeColor = badgeColor;
            rank.iconGlyph = iconGlyph;
            rank.iconTexture = "";
            rank.iconSyncFile = "";
            rank.iconAnimation = "none";
            rank.iconAnimationSpeed = 1.0f;
            rank.iconAnimationStrength = 0.05f;
            rank.iconGlow = false;
            rank.weight = weight;
            // Each list is copied into a new ArrayList, so immutable List.of arguments become
            // mutable and are not shared. A null list argument throws NullPointerException.
            rank.players = new ArrayList<>(players);
            rank.uuids = new ArrayList<>(uuids);
            rank.groups = new ArrayList<>(groups);
            rank.permissionNodes = new ArrayList<>(permissionNodes);
            return rank;
        }

        public static RankDefinition sanitize(RankDefinition raw, boolean fallbackPlayerRank) {
            // A null rank is replaced by a weight-0 placeholder whose id, label and glyph depend
            // on fallbackPlayerRank.
            RankDefinition rank = raw == null ? sample(
                fallbackPlayerRank ? "player" : "rank",
                fallbackPlayerRank ? "PLAYER" : "RANK",
                "#ffffff",
                "#44515b",
                fallbackPlayerRank ? "." : "*",
                0,
                List.of(),
                List.of(),
                List.of(),
                List.of()
            ) : raw;

            rank.id = safeText(rank.id, fallbackPlayerRank ? "player" : "rank");
            // A blank label is derived from the already sanitized id, so id "vip" gives label
            // "VIP".
            rank.label = safeText(rank.label, rank.id.toUpperCase(Locale.ROOT));
            rank.color = safeText(rank.color, "#ffffff");
            rank.badgeColor = safeText(rank.badgeColor, "#44515b");
            // A blank glyph becomes "." whichever fallback mode is in use.
            rank.iconGlyph = safeText(rank.iconGlyph, ".");
            rank.iconTexture = Objects.toString(rank.iconTexture, "");
            rank.iconSyncFile = normalizeAssetPath(rank.iconSyncFile);
            rank.iconAnimation = normalizeAnimation(rank.iconAnimation);
            rank.iconAnimationSpeed = clampFloat(rank.iconAnimationSpeed, 0.2f, 4.0f, 1.0f);
            rank.iconAnimationStrength = clampFloat(rank.iconAnimationStrength, 0.0f, 0.25f, 0.05f);
            // After this, every list is non-null with trimmed, non-empty, non-null entries, which
            // matches relies on when it calls equalsIgnoreCase.
            rank.players = sanitizeStringList(rank.players);
            rank.uuids = sanitizeStringList(rank.uuids);
            rank.groups = sanitizeStringList(rank.groups);
            rank.permissionNodes = sanitizeStringList(rank.permissionNodes);
            return rank;
        }

        /**
         * Only the players and uuids lists are compared. The name comparison ignores case.
         */
        public boolean matches(String playerName, UUID uuid) {
            if (playerName != null) {
                for (String configuredPlayer : players) {
                    if (configuredPlayer.equalsIgnoreCase(playerName)) {
                        return true;
                    }
                }
            }
            if (uuid != null) {
                // UUID.toString yields lowercase hyphenated text, and the comparison ignores case,
                // so a configured uppercase UUID still matches.
                String uuidString = uuid.toString();
                for (String configuredUuid : uuids) {
                    if (configuredUuid.equalsIgnoreCase(uuidString)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static List<String> sanitizeStringList(List<String> raw) {
            List<String> values = new ArrayList<>();
            if (raw == null) {
                return values;
            }
            for (String entry : raw) {
                if (entry == null) {
                    continue;
                }
                String trimmed = entry.trim();
                if (!trimmed.isEmpty()) {
                    values.add(trimmed);
                }
            }
            return values;
        }
    }

    /**
     * Trims the path, turns backslashes into slashes and strips every leading slash. For example,
     * " \ranks\alde.png" becomes "ranks/alde.png", and "//x.png" becomes "x.png". Null becomes
     * empty.
     */
    public static String normalizeAssetPath(String raw) {
        if (raw == null) {
            return "";
        }
        String normalized = raw.trim().replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    private static String normalizeAnimation(String raw) {
        if (raw == null) {
            return "none";
        }
        // Matching ignores case, so only "pulse" and "heartbeat" survive; any other value,
        // including a blank one, becomes "none".
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "pulse", "heartbeat" -> normalized;
            default -> "none";
        };
    }

    private static String normalizeEffectPreset(String raw) {
        if (raw == null) {
            return "none";
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            // Four effect names are accepted; anything else turns the effect off with "none".
            case "shimmer", "border_pulse", "scanlines", "aurora" -> normalized;
            default -> "none";
        };
    }

    private static String normalizeMotionPreset(String raw) {
        if (raw == null) {
            return "none";
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            // Only "float" and "heartbeat" are accepted as motion presets; anything else becomes
            // "none".
            case "float", "heartbeat" -> normalized;
            default -> "none";
        };
    }

    // A value of zero is treated as unset and replaced by the fallback.
    private static float clampFloat(float value, float min, float max, float fallback) {
        if (value == 0.0f) {
            return fallback;
        }
        // Non-zero values are clamped to the bounds, so a strength of 0.5 limited to the range 0
        // to 0.4 gives 0.4, and -1 gives 0.0.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Null entries are removed and each remaining popup is sanitized. legacyPopup is used only
     * when nothing is left, and sanitizing it again is harmless because its fields are already
     * normalized.
     */
    private static List<EventPopupConfig> sanitizePopups(EventPopupConfig legacyPopup, List<EventPopupConfig> rawList) {
        List<EventPopupConfig> sanitized = new ArrayList<>();
        if (rawList != null) {
            for (EventPopupConfig popup : rawList) {
                if (popup != null) {
                    sanitized.add(EventPopupConfig.sanitize(popup));
                }
            }
        }
        if (sanitized.isEmpty() && legacyPopup != null) {
            sanitized.add(EventPopupConfig.sanitize(legacyPopup));
        }
        // Highest priority comes first, with ties ordered by popupId ignoring case. For example,
        // "tienda" at priority 10 precedes "daily_event" at priority 0.
        sanitized.sort(Comparator.comparingInt((EventPopupConfig popup) -> popup.priority).reversed()
            .thenComparing(popup -> popup.popupId, String.CASE_INSENSITIVE_ORDER));
        return sanitized;
    }
}
