// Stand-in for Minecraft's PickaxeItem (host): the pickaxes; here only their kind matters, so the tier and attack values are taken and go unused.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super(properties); }
}
