// Stand-in for Minecraft's MobSpawnType (host): why a mob is being spawned.
package net.minecraft.world.entity;

/**
 * Only three of the game's spawn reasons are here.
 */
public enum MobSpawnType { NATURAL, SPAWNER, EVENT }
