// Stand-in for Minecraft's ServerData (host, not served): a server list entry.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
}
