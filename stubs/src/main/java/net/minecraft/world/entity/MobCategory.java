// Stand-in for Minecraft's MobCategory (host): the spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * Unlike the game's enum, these carry no spawn caps or despawn distances.
 */
public enum MobCategory { MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC }
