// Stand-in for NeoForge's VanillaGuiLayers (host, not served): the layer names the mod hooks.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier HOTBAR = Identifier.fromNamespaceAndPath("minecraft", "hotbar");
    public static final Identifier TAB_LIST = Identifier.fromNamespaceAndPath("minecraft", "tab_list");

    private VanillaGuiLayers() {
    }
}
