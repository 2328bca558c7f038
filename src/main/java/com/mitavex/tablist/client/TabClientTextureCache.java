/*
 * Keeps client textures for image assets that the server syncs, keyed by normalized asset path.
 * applyAssets takes the full asset list. It records each announced SHA-256, registers inline data
 * or a disk-cache copy whose hash matches, releases textures whose keys are no longer listed, and
 * asks the server for whatever is still missing. applyAssetData later accepts a requested asset
 * only if its hash equals the one recorded by the latest applyAssets, so it depends on that call
 * coming first. Received bytes are written under a cache folder in the game directory, so a later
 * sync can load them from disk instead of requesting them.
 */
package com.mitavex.tablist.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mitavex.tablist.MitavexTabListMod;
import com.mitavex.tablist.config.TabConfig;
import com.mitavex.tablist.network.NetworkHandler;
import com.mitavex.tablist.network.TabSyncAsset;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

public final class TabClientTextureCache {
    /**
     * Normalized key to texture identifier; an entry is created on the first successful decode and
     * stays the same when that key's image is re-registered with new bytes.
     */
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();
    private static final Map<Identifier, TextureSize> TEXTURE_SIZES = new HashMap<>();
    /**
     * Hash of the bytes currently registered for each key, which lets applyAssets skip keys that
     * are already up to date.
     */
    private static final Map<String, String> REGISTERED_SHA = new HashMap<>();
    /**
     * Hashes announced by the most recent applyAssets; it is cleared on every call, so
     * applyAssetData only accepts keys from the newest list.
     */
    private static final Map<String, String> EXPECTED_SHA = new HashMap<>();
    private static final Path CACHE_DIR = FMLPaths.GAMEDIR.get().resolve("mitavex_tablist-cache");

    private TabClientTextureCache() {
    }

    public static void applyAssets(List<TabSyncAsset> assets) {
        Minecraft minecraft = Minecraft.getInstance();
        Set<String> incomingKeys = new HashSet<>();
        List<String> missing = new ArrayList<>();

        EXPECTED_SHA.clear();
        for (TabSyncAsset asset : assets) {
            String normalizedKey = TabConfig.normalizeAssetPath(asset.key());
            if (normalizedKey.isBlank()) {
                continue;
            }

            incomingKeys.add(normalizedKey);
            EXPECTED_SHA.put(normalizedKey, asset.sha256());
            // Data sent inline is stored on disk and registered directly, without a cache lookup.
            if (asset.hasData()) {
                persistAsset(normalizedKey, asset);
                registerTexture(minecraft, normalizedKey, asset.sha256(), asset.data());
                continue;
            }

            if (asset.sha256().equals(REGISTERED_SHA.get(normalizedKey))) {
                continue;
            }

            byte[] cached = readCachedAsset(normalizedKey);
            // The cached file is used only when its hash equals the announced one; an absent or
            // outdated file falls through to a request.
            if (cached != null && asset.sha256().equals(sha256(cached))) {
                registerTexture(minecraft, normalizedKey, asset.sha256(), cached);
                continue;
            }

            // The request carries the key as the server sent it, while the maps use the normalized
            // form.
            missing.add(asset.key());
        }

        // Any key missing from the incoming list is dropped from the size and hash maps as well,
        // and its texture is released from the texture manager.
        TEXTURES.entrySet().removeIf(entry -> {
            boolean remove = !incomingKeys.contains(entry.getKey());
            if (remove) {
                TEXTURE_SIZES.remove(entry.getValue());
                REGISTERED_SHA.remove(entry.getKey());
                minecraft.getTextureManager().release(entry.getValue());
            }
            return remove;
        });

        if (!missing.isEmpty()) {
            NetworkHandler.requestAssets(missing);
        }
    }

    public static void applyAssetData(TabSyncAsset asset) {
        String normalizedKey = TabConfig.normalizeAssetPath(asset.key());
        String expected = EXPECTED_SHA.get(normalizedKey);
        // Data is ignored if its key was not in the latest list, if it carries no bytes, or if its
        // hash differs from the announced one.
        if (expected == null || !asset.hasData() || !expected.equals(sha256(asset.data()))) {
            return;
        }
        persistAsset(normalizedKey, asset);
        registerTexture(Minecraft.getInstance(), normalizedKey, expected, asset.data());
    }

    private static byte[] readCachedAsset(String key) {
        try {
            Path target = CACHE_DIR.resolve(key).normalize();
            // Normalizing and then checking startsWith means a key whose ".." segments climb above
            // CACHE_DIR is treated as not cached.
            if (!target.startsWith(CACHE_DIR) || !Files.isRegularFile(target)) {
                return null;
            }
            return Files.readAllBytes(target);
        } catch (IOException exception) {
            return null;
        }
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception exception) {
            return "";
        }
    }

    public static Identifier getTexture(String syncFile) {
        return TEXTURES.get(TabConfig.normalizeAssetPath(syncFile));
    }

    public static TextureSize getTextureSize(Identifier resourceLocation) {
        return TEXTURE_SIZES.get(resourceLocation);
    }

    private static void registerTexture(Minecraft minecraft, String key, String sha, byte[] bytes) {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes)) {
            NativeImage nativeImage = NativeImage.read(inputStream);
            // The image is decoded first, so a decode failure throws before any identifier or size
            // is recorded.
            Identifier resourceLocation = TEXTURES.computeIfAbsent(key, TabClientTextureCache::toIdentifier);
            TEXTURE_SIZES.put(resourceLocation, new TextureSize(nativeImage.getWidth(), nativeImage.getHeight()));
            minecraft.getTextureManager().register(resourceLocation, new DynamicTexture(() -> key, nativeImage));
            // The hash is stored only after registration succeeds, so a failed key does not match
            // on the next sync and is loaded from cache or requested again.
            REGISTERED_SHA.put(key, sha);
        } catch (IOException exception) {
            MitavexTabListMod.LOGGER.error("Failed to register synced TAB texture {}", key, exception);
        }
    }

    private static void persistAsset(String key, TabSyncAsset asset) {
        try {
            Path target = CACHE_DIR.resolve(key).normalize();
            if (!target.startsWith(CACHE_DIR)) {
                return;
            }

            Files.createDirectories(target.getParent());
            // Identical bytes already on disk are left untouched, which avoids a rewrite on every
            // sync.
            if (Files.exists(target)) {
                byte[] existing = Files.readAllBytes(target);
                if (Arrays.equals(existing, asset.data())) {
                    return;
                }
            }

            Files.write(target, asset.data());
        } catch (IOException exception) {
            MitavexTabListMod.LOGGER.error("Failed to persist synced TAB asset {}", key, exception);
        }
    }

    private static Identifier toIdentifier(String key) {
        // For example, "Icons\Star Big.png" becomes "icons/star_big.png", which gives the
        // identifier mitavex_tablist:synced/icons/star_big.png.
        String sanitized = key.toLowerCase().replace('\\', '/').replaceAll("[^a-z0-9/._-]", "_");
        return Identifier.fromNamespaceAndPath("mitavex_tablist", "synced/" + sanitized);
    }

    public record TextureSize(int width, int height) {
    }
}
