// Stand-in for JEI's IModPlugin (host): a plugin JEI finds by @JeiPlugin and calls in its registration order.
package mezz.jei.api;

import net.minecraft.resources.ResourceLocation;

import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

/**
 * Only these hooks are declared; JEI's IModPlugin also has others, such as registerGuiHandlers and
 * registerVanillaCategoryExtensions, which a plugin cannot override against this stub.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();
    default void registerItemSubtypes(ISubtypeRegistration registration) {}
    default void registerIngredients(IModIngredientRegistration registration) {}
    default void registerCategories(IRecipeCategoryRegistration registration) {}
    default void registerRecipes(IRecipeRegistration registration) {}
    default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {}
    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {}
    default void registerAdvanced(IAdvancedRegistration registration) {}
    default void onRuntimeAvailable(IJeiRuntime runtime) {}
    default void onRuntimeUnavailable() {}
}
