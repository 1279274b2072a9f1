// Stand-in for Minecraft's Enchantment (host): an enchantment type.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
