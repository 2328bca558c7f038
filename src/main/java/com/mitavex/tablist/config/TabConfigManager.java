/*
 * Keeps the tab list configuration and its PNG assets on disk under the game config folder, and
 * holds the sanitized config, the sync bundle built from it and a fingerprint of the files as one
 * in-memory state. load reads or creates tablist.json and installs any missing default images.
 * save and saveAsset write to disk, then rebuild the bundle and the fingerprint. The bundle
 * gathers each image or rank icon the config names from the asset folder, together with its bytes
 * and SHA-256 hash. reloadIfFilesChanged compares a fresh metadata fingerprint with the stored one
 * and calls load only when they differ.
 */
package com.mitavex.tablist.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.network.TabSyncAsset;
import com.mitavex.tablist.network.TabSyncBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public class TabConfigManager {
    /**
     * Upper bound of 256 KiB for one asset's bytes. saveAsset rejects larger uploads, readAsset
     * leaves larger files out of the bundle, and TabAssetDataPacket uses it as its decode limit.
     */
    public static final int MAX_SYNC_ASSET_BYTES = 262144;

    /**
     * Pretty printing keeps tablist.json readable. With HTML escaping off, characters such as <, >
     * and & are written literally instead of as unicode escapes.
     */
    public static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    /**
     * Paths relative to the asset folder for images that are copied from the mod's resources when
     * absent. Files already on disk are never replaced.
     */
    private static final List<String> BUNDLED_DEFAULT_ASSETS = List.of(
        "popup/server-sync.png",
        "popup/ranks-icons.png",
        "popup/daily-event.png",
        "popup/event.png"
    );

    private final Path configDirectory;
    private final Path configFile;
    private final Path assetDirectory;

    /**
     * These three fields are refreshed together after each load, save or saveAsset, so the bundle
     * matches the config and the fingerprint matches the files last seen. saveAsset keeps the
     * current config.
     */
    private TabConfig config;
    private TabSyncBundle syncBundle;
    private String lastFingerprint;

    /**
     * Starts with a default config, an empty bundle and a blank fingerprint, and reads nothing
     * until load. A computed fingerprint is 64 hex characters, so it never equals the blank one
     * and the first reloadIfFilesChanged call loads.
     */
    public TabConfigManager() {
        this.configDirectory = FMLPaths.CONFIGDIR.get().resolve("mitavex_tablist");
        this.configFile = this.configDirectory.resolve("tablist.json");
        this.assetDirectory = this.configDirectory.resolve("assets");
        this.config = TabConfig.createDefault();
        this.syncBundle = new TabSyncBundle(this.config, List.of(), List.of(), false);
        this.lastFingerprint = "";
    }

    public void load() {
        try {
            Files.createDirectories(this.configDirectory);
            Files.createDirectories(this.assetDirectory);
            // Defaults are installed before the fingerprint is taken, so copying them in does not
            // count as a change on the next check.
            this.installBundledDefaultAssetsIfMissing();

            // A missing file is written with defaults. save already rebuilds the bundle and
            // fingerprint, and the lines after this branch do it again.
            if (Files.notExists(this.configFile)) {
                this.config = TabConfig.createDefault();
                this.save(this.config);
                MitavexTabListMod.LOGGER.info("Created default Mitavex TabList config at {}", this.configFile);
            } else {
                try (Reader reader = Files.newBufferedReader(this.configFile, StandardCharsets.UTF_8)) {
                    // Whatever Gson parses, including null for an empty file, passes through
                    // sanitize before it is stored.
                    this.config = TabConfig.sanitize(GSON.fromJson(reader, TabConfig.class));
                }
            }

            this.syncBundle = this.buildSyncBundle(this.config);
            // The throwing computeFingerprint is used here, so a failure falls into the catch
            // below.
            this.lastFingerprint = this.computeFingerprint();
        } catch (Exception exception) {
            // Any failure, including a JSON parse error, swaps in the default config and writes it
            // over tablist.json, replacing the file that was there.
            MitavexTabListMod.LOGGER.error("Failed to load Mitavex TabList config, using defaults.", exception);
            this.config = TabConfig.createDefault();
            try {
                this.save(this.config);
            } catch (IOException ioException) {
                MitavexTabListMod.LOGGER.error("Failed to rewrite default Mitavex TabList config.", ioException);
            }
            this.syncBundle = this.buildSyncBundle(this.config);
            // safeFingerprint cannot throw here; on failure it returns a time-based value.
            this.lastFingerprint = this.safeFingerprint();
        }
    }

    /**
     * sanitize runs before writing, so the file and the in-memory config hold the same content.
     * Fields are assigned only after the writer closes, so if the write throws, the in-memory
     * state stays as it was.
     */
    public void save(TabConfig config) throws IOException {
        TabConfig sanitized = TabConfig.sanitize(config);
        Files.createDirectories(this.configDirectory);
        Files.createDirectories(this.assetDirectory);
        this.installBundledDefaultAssetsIfMissing();
        try (Writer writer = Files.newBufferedWriter(this.configFile, StandardCharsets.UTF_8)) {
            GSON.toJson(sanitized, writer);
        }
        this.config = sanitized;
        this.syncBundle = this.buildSyncBundle(this.config);
        this.lastFingerprint = this.safeFingerprint();
    }

    public TabConfig getConfig() {
        return this.config;
    }

    public TabSyncBundle getSyncBundle() {
        return this.syncBundle;
    }

    /**
     * Returns true whenever load ran, even if load fell back to defaults. Example: touching an
     * asset file changes its modified time, the digest differs, and the config and bundle are
     * reloaded.
     */
    public boolean reloadIfFilesChanged() {
        String currentFingerprint = this.safeFingerprint();
        if (Objects.equals(currentFingerprint, this.lastFingerprint)) {
            return false;
        }
        this.load();
        return true;
    }

    public Path getAssetDirectory() {
        return this.assetDirectory;
    }

    public void saveAsset(String relativeAssetPath, byte[] bytes) throws IOException {
        String normalized = TabConfig.normalizeAssetPath(relativeAssetPath);
        // The extension test ignores case, so Logo.PNG passes. Only the name is checked, not the
        // bytes.
        if (normalized.isBlank() || !normalized.toLowerCase(Locale.ROOT).endsWith(".png")) {
            throw new IOException("Only PNG assets are allowed for Mitavex TabList.");
        }

        if (bytes.length > MAX_SYNC_ASSET_BYTES) {
            // Integer division, so 300000 bytes are reported as 292 KB.
            throw new IOException("PNG asset is too large after optimization (" + (bytes.length / 1024) + " KB).");
        }

        // startsWith compares path components after normalize has collapsed any .. segments. A
        // path that still climbs out, such as ../x.png, lands beside the assets folder and is
        // refused.
        Path resolved = this.assetDirectory.resolve(normalized).normalize();
        if (!resolved.startsWith(this.assetDirectory)) {
            throw new IOException("Asset path is outside the Mitavex TabList asset directory.");
        }

        Files.createDirectories(resolved.getParent());
        Files.write(resolved, bytes);
        // The bundle is rebuilt with the current config, so a newly written file that the config
        // already names is picked up. The fingerprint is refreshed so that this write alone does
        // not trigger a reload.
        this.syncBundle = this.buildSyncBundle(this.config);
        this.lastFingerprint = this.safeFingerprint();
    }

    /**
     * Collects assets in a fixed order: logo, top-right image, right panel image, the single
     * popup, each listed popup, each rank, then the default rank. The LinkedHashMap keeps
     * first-seen order, and putIfAbsent keeps the first entry for a key, so an icon shared by two
     * ranks is sent once. Entries that cannot be read are skipped rather than failing the build.
     */
    private TabSyncBundle buildSyncBundle(TabConfig config) {
        Map<String, TabSyncAsset> assets = new LinkedHashMap<>();
        collectPanelAsset(config.logo, assets);
        collectPanelAsset(config.topRightImage, assets);
        collectPanelAsset(config.rightPanelImage, assets);
        if (config.popup != null) {
            collectPanelAsset(config.popup.image, assets);
        }
        if (config.popups != null) {
            for (TabConfig.EventPopupConfig popup : config.popups) {
                if (popup != null) {
                    collectPanelAsset(popup.image, assets);
                }
            }
        }
        if (config.ranks != null) {
            for (TabConfig.RankDefinition rank : config.ranks) {
                collectRankAsset(rank, assets);
            }
        }
        collectRankAsset(config.defaultRank, assets);
        return new TabSyncBundle(config, new ArrayList<>(assets.values()), List.of(), false);
    }

    /**
     * Null images and blank file names add nothing to the map.
     */
    private void collectPanelAsset(TabConfig.PanelImageConfig image, Map<String, TabSyncAsset> assets) {
        if (image == null || image.syncFile == null || image.syncFile.isBlank()) {
            return;
        }

        this.readAsset(image.syncFile)
            .ifPresent(asset -> assets.putIfAbsent(asset.key(), asset));
    }

    private void collectRankAsset(TabConfig.RankDefinition rank, Map<String, TabSyncAsset> assets) {
        if (rank == null || rank.iconSyncFile == null || rank.iconSyncFile.isBlank()) {
            return;
        }

        this.readAsset(rank.iconSyncFile)
            .ifPresent(asset -> assets.putIfAbsent(asset.key(), asset));
    }

    /**
     * Returns empty, with a log line, for a path outside the folder, a missing or non-regular
     * file, a file over the limit, or a read error. A blank path returns empty without logging.
     * Otherwise the key is the normalized path and the hash is the hex SHA-256 of the bytes.
     */
    private Optional<TabSyncAsset> readAsset(String relativeAssetPath) {
        String normalized = TabConfig.normalizeAssetPath(relativeAssetPath);
        if (normalized.isBlank()) {
            return Optional.empty();
        }

        Path resolved = this.assetDirectory.resolve(normalized).normalize();
        if (!resolved.startsWith(this.assetDirectory)) {
            MitavexTabListMod.LOGGER.warn("Ignoring asset outside asset directory: {}", relativeAssetPath);
            return Optional.empty();
        }

        if (Files.notExists(resolved) || !Files.isRegularFile(resolved)) {
            MitavexTabListMod.LOGGER.warn("Missing synced asset for Mitavex TabList: {}", resolved);
            return Optional.empty();
        }

        try {
            byte[] bytes = Files.readAllBytes(resolved);
            // The size is checked only after the whole file has been read into memory.
            if (bytes.length > MAX_SYNC_ASSET_BYTES) {
                MitavexTabListMod.LOGGER.warn("Ignoring oversized Mitavex TabList asset {} ({} KB).", resolved, bytes.length / 1024);
                return Optional.empty();
            }
            return Optional.of(new TabSyncAsset(normalized, sha256(bytes), bytes));
        } catch (IOException exception) {
            MitavexTabListMod.LOGGER.error("Failed to read synced asset {}", resolved, exception);
            return Optional.empty();
        }
    }

    /**
     * On failure returns a new nanoTime-based value on each call, so the stored and current values
     * differ and the next check calls load again.
     */
    private String safeFingerprint() {
        try {
            return this.computeFingerprint();
        } catch (Exception exception) {
            MitavexTabListMod.LOGGER.error("Failed to compute Mitavex TabList file fingerprint.", exception);
            return Long.toHexString(System.nanoTime());
        }
    }

    /**
     * Hashes file metadata, not contents: first the config path, then each regular file under the
     * asset folder, including files that no config entry names. Sorting by relative path makes the
     * digest independent of the order Files.walk returns.
     */
    private String computeFingerprint() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        this.updateDigestForPath(digest, this.configFile);
        if (Files.exists(this.assetDirectory)) {
            try (Stream<Path> stream = Files.walk(this.assetDirectory)) {
                stream.filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(path -> this.assetDirectory.relativize(path).toString()))
                    .forEach(path -> this.updateDigestForPath(digest, path));
            }
        }
        return toHex(digest.digest());
    }

    /**
     * A missing config file contributes only its path, so creating it later changes the digest.
     * Zero bytes separate the fields so path, modified time and size cannot run together.
     * IOException is wrapped because the forEach lambda cannot throw checked exceptions.
     */
    private void updateDigestForPath(MessageDigest digest, Path path) {
        try {
            if (Files.notExists(path) || !Files.isRegularFile(path)) {
                digest.update(path.toString().getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
                return;
            }

            digest.update(path.toString().getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(Long.toString(Files.getLastModifiedTime(path).toMillis()).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(Long.toString(Files.size(path)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new RuntimeException("Failed to digest path " + path, exception);
        }
    }

    /**
     * Lowercase hex hash of the asset's bytes, sent along with them. A failure from
     * MessageDigest.getInstance surfaces as a RuntimeException.
     */
    private static String sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(data));
        } catch (Exception exception) {
            throw new RuntimeException("Unable to hash asset bytes", exception);
        }
    }

    /**
     * %02x on a byte gives its unsigned value in two digits: 0x0a becomes 0a and (byte) -1 becomes
     * ff, so the result is twice the input length.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }

    /**
     * Copies each listed default from the mod's resources when its target is absent. A missing
     * resource is logged and skipped. An IO error on one file is logged and the loop moves on to
     * the rest.
     */
    private void installBundledDefaultAssetsIfMissing() {
        for (String relativePath : BUNDLED_DEFAULT_ASSETS) {
            Path target = this.assetDirectory.resolve(relativePath).normalize();
            if (Files.exists(target)) {
                continue;
            }

            // The generic event popup reuses the daily event image shipped with the mod.
            String bundledPath = relativePath.equals("popup/event.png")
                ? "/defaultassets/popup/daily-event.png"
                : "/defaultassets/" + relativePath;
            try (InputStream inputStream = TabConfigManager.class.getResourceAsStream(bundledPath)) {
                if (inputStream == null) {
                    MitavexTabListMod.LOGGER.warn("Bundled default asset not found: {}", relativePath);
                    continue;
                }

                Files.createDirectories(target.getParent());
                Files.copy(inputStream, target);
            } catch (IOException exception) {
                MitavexTabListMod.LOGGER.error("Failed to install bundled default asset {}", relativePath, exception);
            }
        }
    }
}
