// Stand-in for Minecraft's ServerLevelAccessor (host): a world on the server that mobs are spawned into.
package net.minecraft.world.level;

/**
 * No getLevel here, unlike the game's.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
