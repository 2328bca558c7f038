package com.mitavex.tablist.client;

import com.mitavex.tablist.MitavexTabListMod;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

/**
 * Optional, soft integration with Mitavex Essentials.
 *
 * <p>This class is the single place where TabList touches Essentials' classes —
 * everything is reached by reflection and guarded by an {@link ModList} check.
 * When Essentials is missing or its API cannot be read, the bridge reports no
 * rank and the rest of the mod falls back to its own sources.
 */
public final class EssentialsRankBridge {
    public static final String ESSENTIALS_MOD_ID = "nicktaleessentials";

    /**
     * Set only once. A failed lookup is not retried for the rest of the session.
     */
    private static boolean initialized;
    private static Method rankOf;
    private static Method displayName;
    private static Method colorArgb;
    private static Method iconFile;
    private static Method weight;
    private static Method texture;
    private static Method size;

    private EssentialsRankBridge() {
    }

    /** Immutable transfer object so callers never touch Essentials classes. */
    public record Rank(String displayName, int color, int weight, Identifier texture,
                       int textureWidth, int textureHeight) {
        public boolean hasTexture() {
            // A texture counts only when it has an id and a positive width and height.
            return this.texture != null && this.textureWidth > 0 && this.textureHeight > 0;
        }
    }

    public static boolean isActive() {
        return ModList.get().isLoaded(ESSENTIALS_MOD_ID);
    }

    /** Essentials' rank for the player, or {@code null} when unavailable. */
    public static Rank rankOf(UUID playerUuid) {
        // Returns null for a null UUID, or when the Essentials API is absent or could not be read.
        if (playerUuid == null || !init()) {
            return null;
        }
        try {
            Object view = rankOf.invoke(null, playerUuid);
            if (view == null) {
                return null;
            }
            String icon = (String) iconFile.invoke(view);
            // With no icon the rank has no texture and a size of 0x0, so hasTexture is false.
            Identifier location = null;
            int width = 0;
            int height = 0;
            if (icon != null && !icon.isBlank()) {
                location = (Identifier) texture.invoke(null, icon);
                int[] dimensions = (int[]) size.invoke(null, icon);
                // An array with fewer than two entries leaves the size at 0x0.
                if (dimensions != null && dimensions.length >= 2) {
                    width = dimensions[0];
                    height = dimensions[1];
                }
            }
            // If colorArgb or weight returns null, unboxing throws a NullPointerException. It is
            // caught below and the result is null.
            return new Rank(
                (String) displayName.invoke(view),
                (Integer) colorArgb.invoke(view),
                (Integer) weight.invoke(view),
                location,
                width,
                height
            );
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // A failure here affects only this call; init is not run again.
            return null;
        }
    }

    /**
     * Synchronized so the lookup runs only once, even if it is reached from several threads.
     */
    private static synchronized boolean init() {
        if (initialized) {
            return rankOf != null;
        }
        // Set before the lookups, so a failure is remembered and not retried on every call.
        initialized = true;
        if (!isActive()) {
            return false;
        }
        try {
            Class<?> state = Class.forName("com.mitavex.essentials.client.ClientRankState");
            Class<?> view = Class.forName("com.mitavex.essentials.network.RankView");
            Class<?> textures = Class.forName("com.mitavex.essentials.client.RankTextureCache");
            displayName = view.getMethod("displayName");
            colorArgb = view.getMethod("colorArgb");
            iconFile = view.getMethod("iconFile");
            weight = view.getMethod("weight");
            texture = textures.getMethod("texture", String.class);
            size = textures.getMethod("size", String.class);
            // Assigned last and used as the success flag. If an earlier lookup threw, rankOf stays
            // null, and later calls return false.
            rankOf = state.getMethod("rankOf", UUID.class);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Cleared explicitly so later calls keep returning false.
            rankOf = null;
            MitavexTabListMod.LOGGER.warn(
                "Mitavex Essentials detected but its rank API could not be read; using TabList ranks.",
                exception
            );
            return false;
        }
    }
}
