// Stand-in for Minecraft's MoverType (host): what moves an entity.
package net.minecraft.world.entity;

/**
 * Only SELF of the game's mover types is here.
 */
public enum MoverType { SELF }
