// Stand-in for FML's ModContainer (host, not served): a loaded mod and its version.
package net.neoforged.fml;

public record ModContainer(ModInfo getModInfo) {
    public record ModInfo(String getVersion) {
    }
}
