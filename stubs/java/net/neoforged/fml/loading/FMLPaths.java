// Stand-in for FML's FMLPaths (host, not served): the game and config folders under a run folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
    }

    public Path get() {
        return this.path;
    }
}
