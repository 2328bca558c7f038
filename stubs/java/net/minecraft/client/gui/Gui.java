// Stand-in for Minecraft's Gui (host, not served): the open screen and the HUD's hidden flag.
// setScreen initialises the new screen with the window size, as the game does.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return this.screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this.minecraft, this.minecraft.getWindow().getGuiScaledWidth(), this.minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return this.hidden;
        }
    }
}
