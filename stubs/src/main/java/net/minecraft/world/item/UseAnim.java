// Stand-in for Minecraft's UseAnim (host): how a held item shows while it is being used; nothing is drawn here.
package net.minecraft.world.item;

/**
 * Holds three of the game's values; the game also has DRINK, BLOCK, BOW, SPEAR and CROSSBOW, among
 * others.
 */
public enum UseAnim { NONE, EAT, BRUSH }
