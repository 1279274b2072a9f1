// Stand-in for KubeJS's ReplacementMatch (host): which items a script's replaceInput/replaceOutput looks for.
package dev.latvian.mods.kubejs.recipe;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ReplacementMatch {
    boolean contains(ItemStack stack);
}
