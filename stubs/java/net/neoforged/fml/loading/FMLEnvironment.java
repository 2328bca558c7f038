// Stand-in for FML's FMLEnvironment (host, not served): the dist, set by the example host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }
}
