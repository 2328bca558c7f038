// Stand-in for Minecraft's CommandBuildContext (host, not served): carries nothing here.
package net.minecraft.commands;

public class CommandBuildContext {
}
