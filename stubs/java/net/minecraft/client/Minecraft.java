// Stand-in for Minecraft's client (host, not served): the player, connection, window, HUD
// options and the main-thread task queue that the example host drains.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public Window getWindow() {
        return this.window;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    /** Null: the integrated server has no server list entry. */
    public ServerData getCurrentServer() {
        return null;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public boolean hasTasks() {
        return !this.tasks.isEmpty();
    }

    public void runTasks() {
        for (Runnable task = this.tasks.poll(); task != null; task = this.tasks.poll()) {
            task.run();
        }
    }

    public static class Options {
        public final KeyMapping keyPlayerList = new KeyMapping();
    }

    public static class KeyMapping {
        private boolean down;

        public boolean isDown() {
            return this.down;
        }

        public void setDown(boolean down) {
            this.down = down;
        }
    }

    public static class Window {
        public int width = 640;
        public int height = 360;

        /**
         * The set width and height come back as is, with no GUI scale divided out as the game
         * does.
         */
        public int getGuiScaledWidth() {
            return this.width;
        }

        public int getGuiScaledHeight() {
            return this.height;
        }
    }
}
