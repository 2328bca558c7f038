// Stand-in for Minecraft's DynamicTexture (host, not served): an uploaded image, not drawn here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public record DynamicTexture(Supplier<String> label, NativeImage image) {
}
