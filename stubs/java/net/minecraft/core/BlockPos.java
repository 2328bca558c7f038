// Stand-in for Minecraft's BlockPos (host, not served).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }
}
