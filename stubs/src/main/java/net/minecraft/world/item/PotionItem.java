// Stand-in for Minecraft's PotionItem (host): the drinkable, splash and lingering potions (the game's splash and lingering classes extend it); what a potion holds is in its stack's tag.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) { super(properties); }
}
