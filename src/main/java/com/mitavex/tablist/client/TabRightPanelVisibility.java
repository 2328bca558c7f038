/*
 * Keeps one shared show window in two static fields. A visibleUntil of Long.MAX_VALUE means no
 * window has started, so the first visibility call opens one. Holding TAB keeps pushing the end
 * forward.
 */
package com.mitavex.tablist.client;

import com.mitavex.tablist.config.TabConfig;

import net.minecraft.util.Mth;

/**
 * Controla cuándo se muestra el panel derecho cuando "auto-ocultar" está activo.
 * Al abrir TAB se muestra el panel durante los segundos configurados y luego se oculta suavemente.
 */
public final class TabRightPanelVisibility {
    private static final long SLIDE_MILLIS = 350L;

    private static long shownAt;
    private static long visibleUntil = Long.MAX_VALUE;

    private TabRightPanelVisibility() {
    }

    public static void reveal(TabConfig config) {
        long now = System.currentTimeMillis();
        // The slide-in restarts only when the previous window has ended; extending a live window
        // keeps the panel fully shown.
        if (now >= visibleUntil || visibleUntil == Long.MAX_VALUE) {
            shownAt = now;
        }
        visibleUntil = now + seconds(config) * 1000L;
    }

    /**
     * @return 0 = oculto, 1 = totalmente visible.
     */
    public static float visibility(TabConfig config, boolean tabHeld) {
        if (config == null || config.layout == null || !config.layout.isRightPanelAutoHide()) {
            return 1.0F;
        }

        long now = System.currentTimeMillis();
        if (visibleUntil == Long.MAX_VALUE || tabHeld) {
            reveal(config);
        }

        if (now >= visibleUntil) {
            return 0.0F;
        }

        // Opacity is the smaller of the 350 ms slide-in and slide-out ramps, with the clamp
        // absorbing a just-reset shownAt. Example: with 10 s it is 0.75 at 175 ms, and again 175
        // ms before the end.
        float showProgress = Mth.clamp((now - shownAt) / (float) SLIDE_MILLIS, 0.0F, 1.0F);
        float hideProgress = Mth.clamp((visibleUntil - now) / (float) SLIDE_MILLIS, 0.0F, 1.0F);
        float raw = Math.min(showProgress, hideProgress);
        return ease(raw);
    }

    private static int seconds(TabConfig config) {
        return config != null && config.layout != null ? config.layout.rightPanelAutoHideSeconds : 10;
    }

    /**
     * Quadratic ease-out: 0.5 maps to 0.75.
     */
    private static float ease(float t) {
        return 1.0F - (1.0F - t) * (1.0F - t);
    }
}
