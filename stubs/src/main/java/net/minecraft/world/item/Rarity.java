// Stand-in for Minecraft's Rarity (host): how rare an item shows.
package net.minecraft.world.item;

/**
 * The game's enum also has EPIC, and each rarity carries a text colour; here there are three bare
 * values.
 */
public enum Rarity { COMMON, UNCOMMON, RARE }
