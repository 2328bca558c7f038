// Stand-in for Minecraft's Permissions (host, not served): operator levels 2, 3 and 4.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    public static final Permission COMMANDS_ADMIN = new Permission(3);
    public static final Permission COMMANDS_OWNER = new Permission(4);

    private Permissions() {
    }

    public record Permission(int level) {
    }

    public record PermissionSet(int level) {
        public boolean hasPermission(Permission permission) {
            return this.level >= permission.level();
        }
    }
}
