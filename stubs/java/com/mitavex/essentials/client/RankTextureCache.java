// Stand-in for Mitavex Essentials' RankTextureCache (another mod, not available): an icon file's
// texture id and its real PNG size.
package com.mitavex.essentials.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public final class RankTextureCache {
    private RankTextureCache() {
    }

    public static Identifier texture(String iconFile) {
        String name = new File(iconFile).getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return Identifier.fromNamespaceAndPath("nicktaleessentials", "ranks/" + name);
    }

    public static int[] size(String iconFile) {
        try {
            BufferedImage image = ImageIO.read(new File(iconFile));
            return image == null ? new int[0] : new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception exception) {
            return new int[0];
        }
    }
}
