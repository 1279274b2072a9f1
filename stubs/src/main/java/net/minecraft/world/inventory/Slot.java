// Stand-in for Minecraft's Slot (host): a slot of a menu; the mod only passes it along so far.
package net.minecraft.world.inventory;

public class Slot {}
