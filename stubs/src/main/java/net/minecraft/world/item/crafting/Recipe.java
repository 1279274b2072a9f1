// Stand-in for Minecraft's Recipe (host): a loaded recipe, known by its id and type, with its slots and its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * In the game these members are abstract, so the compiler makes each recipe supply them; here both
 * names have defaults that only call each other, so a recipe must override one name of each pair,
 * or a call recurses until the stack overflows.
 */
public interface Recipe<C extends Container> {
    // A recipe overrides either the SRG or the official name of each member; each forwards to the
    // other, so a call under either name reaches the same code. The host calls the SRG names.
    default boolean m_5818_(C container, Level level) { return matches(container, level); } // matches
    default boolean matches(C container, Level level) { return m_5818_(container, level); }
    default ItemStack m_5874_(C container, RegistryAccess registries) { return assemble(container, registries); } // assemble
    default ItemStack assemble(C container, RegistryAccess registries) { return m_5874_(container, registries); }
    default boolean m_8004_(int width, int height) { return canCraftInDimensions(width, height); } // canCraftInDimensions
    default boolean canCraftInDimensions(int width, int height) { return m_8004_(width, height); }
    /** Empty for a recipe whose result does not come from one fixed stack. */
    default ItemStack m_8043_(RegistryAccess registries) { return getResultItem(registries); } // getResultItem
    default ItemStack getResultItem(RegistryAccess registries) { return m_8043_(registries); }
    default ResourceLocation m_6423_() { return getId(); } // getId
    default ResourceLocation getId() { return m_6423_(); }
    default RecipeSerializer<?> m_7707_() { return getSerializer(); } // getSerializer
    default RecipeSerializer<?> getSerializer() { return m_7707_(); }
    default RecipeType<?> m_6671_() { return getType(); } // getType
    default RecipeType<?> getType() { return m_6671_(); }
    /** Special recipes are left out of the recipe book. */
    default boolean isSpecial() { return false; }

    /** getRemainingItems: what each slot leaves behind once crafted (a bucket for a milk bucket); empty for the rest. */
    default NonNullList<ItemStack> m_7457_(C container) {
        NonNullList<ItemStack> remainders = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int slot = 0; slot < remainders.size(); slot++) {
            net.minecraft.world.item.Item remainder = container.m_8020_(slot).m_41720_().m_41469_();
            if (remainder != null) remainders.set(slot, new ItemStack(remainder));
        }
        return remainders;
    }

    /** A recipe that names no fixed slots has none. */
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); } // getIngredients
}
