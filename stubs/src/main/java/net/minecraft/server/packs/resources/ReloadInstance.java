// Stand-in for Minecraft's ReloadInstance (host): a running resource reload; only passes through the initial screen's setup.
package net.minecraft.server.packs.resources;

/**
 * Empty here, where the game's ReloadInstance reports progress and completion.
 */
public interface ReloadInstance {
}
