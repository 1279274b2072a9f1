// Stand-in for Minecraft's CommandBuildContext (host): what argument types look registry entries up in while the command tree is built; the stand-in's registries are global, so it carries nothing.
package net.minecraft.commands;

public final class CommandBuildContext {
}
