// Stand-in for JEI's ISubtypeRegistration (host): items whose stacks JEI lists apart by part of their data.
package mezz.jei.api.registration;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;

public interface ISubtypeRegistration {
    void registerSubtypeInterpreter(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter);
}
