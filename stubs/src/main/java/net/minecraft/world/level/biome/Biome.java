// Stand-in for Minecraft's Biome (host): only the type; biomes are told apart by their keys.
package net.minecraft.world.level.biome;

public class Biome {
}
