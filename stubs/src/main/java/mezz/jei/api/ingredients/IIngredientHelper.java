// Stand-in for JEI's IIngredientHelper (host): names, ids and copies of one ingredient type's values.
package mezz.jei.api.ingredients;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import mezz.jei.api.ingredients.subtypes.UidContext;

public interface IIngredientHelper<V> {
    IIngredientType<V> getIngredientType();
    String getDisplayName(V ingredient);
    String getUniqueId(V ingredient, UidContext context);
    ResourceLocation getResourceLocation(V ingredient);
    V copyIngredient(V ingredient);
    String getErrorInfo(V ingredient);

    /** The mod a value belongs to: its id's namespace unless the helper knows better. */
    default String getDisplayModId(V ingredient) { return getResourceLocation(ingredient).m_135827_(); }
    /** How many of the value there are; JEI counts one unless told. */
    default long getAmount(V ingredient) { return 1; }
    /** The value as lookups compare it; the plain copy unless the helper drops parts. */
    default V normalizeIngredient(V ingredient) { return copyIngredient(ingredient); }
    default boolean isValidIngredient(V ingredient) { return true; }
    /** What cheat mode gives for the value; nothing unless the helper says. */
    default ItemStack getCheatItemStack(V ingredient) { return ItemStack.f_41583_; }
}
