// Stand-in for Minecraft's TextureManager (host, not served): which textures are registered.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        this.textures.put(id, texture);
    }

    public void release(Identifier id) {
        this.textures.remove(id);
    }
}
