/*
 * Builds a new AspectCalculationData from the synced files and the server's inference limits,
 * wraps it in an empty ItemAspectCache, and resolves a list of recipe outputs so the cache holds
 * them before first use. Outputs come from two sources: the extracted crafting data, whose output
 * ids are looked up in the Forge item registry, and every recipe in the client's RecipeManager
 * except the type skipped below. The Result carries the calculation, the filled cache and the
 * number of entries it holds.
 */
package vellenix.aspect.sync;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemTagLookup;
import vellenix.aspect.recipe.RecipeAspectData;

/** Builds the client's aspect calculation from synchronized inputs, off the client thread. */
public final class LocalAspectPreparation {
    /** prewarmed: how many distinct recipe outputs the cache already holds. */
    public record Result(AspectCalculationData calculation, ItemAspectCache cache, int prewarmed) {}

    private LocalAspectPreparation() {}

    /**
     * The calculation comes from the server's files and inference limits alone, exactly as the
     * server's own (including its runtime crafting file, if it has one), so the client shows what
     * the server computes. The client's recipes decide no value; they choose what is worked out
     * ahead: the outputs of its crafting recipes, as extracted, and the results of its other
     * recipes as the game makes them.
     */
    public static Result prepareAuthoritative(Map<String, String> files, RecipeManager recipes, RegistryAccess registries,
                                              RecipeAspectData crafting, InferenceSettings settings, ItemTagLookup tags) {
        var calculation = new AspectCalculationData(new AspectDataSet(files), TCAspects.catalog(), tags, settings.limits());
        var cache = new ItemAspectCache(calculation);
        var outputs = new ArrayList<ItemStack>();
        crafting.recipes().forEach(recipe -> outputs.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(recipe.output().item())))));
        for (var recipe : recipes.m_44051_())
            if (recipe.m_6671_() != RecipeType.f_44107_) outputs.add(recipe.m_8043_(registries));
        for (var stack : outputs)
            if (!stack.m_41619_()) cache.resolve(stack);
        // The cache started empty, so its size is the number of distinct outputs resolved.
        return new Result(calculation, cache, cache.size());
    }
}
