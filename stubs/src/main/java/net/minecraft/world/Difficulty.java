// Stand-in for Minecraft's Difficulty (host): a world's difficulty.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
