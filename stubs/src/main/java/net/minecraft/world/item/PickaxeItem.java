// Stand-in for Minecraft's PickaxeItem (host): the pickaxes; here only their kind matters, so a pickaxe is an item made as a pickaxe.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    /**
     * The game's constructor also takes a tier, an attack damage bonus and an attack speed; this
     * one takes properties alone.
     */
    public PickaxeItem(Item.Properties properties) { super(properties); }
}
