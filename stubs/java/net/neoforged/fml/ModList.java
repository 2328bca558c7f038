// Stand-in for FML's ModList (host, not served): the mods loaded, as the example host sets them.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * FML's ModList has no add or remove, so only this stub's host can change the loaded mods.
     */
    public void add(String modId, String version) {
        this.mods.put(modId, new ModContainer(new ModContainer.ModInfo(version)));
    }

    public void remove(String modId) {
        this.mods.remove(modId);
    }

    public boolean isLoaded(String modId) {
        return this.mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(this.mods.get(modId));
    }
}
