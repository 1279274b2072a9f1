/*
 * Filters the recipes and aspects a recipe viewer gets, and gives a revision string the viewer can
 * compare to know when to ask again. recipe applies its tests in order: the recipe's own research,
 * then research bound to its source recipe, then aspect inputs, then aspect outputs, where only
 * item aspect rows are trimmed instead of dropped. revision watches the research snapshot and the
 * catalog by identity.
 */
package thaumcraft.api.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.research.BrowserRecipe;
import vellenix.research.ResearchDefinitions;

import thaumcraft.api.research.ResearchCategories;

/**
 * What recipe viewers may show of Thaumcraft on this client. Research that is switched off (a
 * pack's hidden research, or any other enablement filter) takes its recipes with it, and so do the
 * recipes a pack binds to such research; an aspect the catalog lacks is shown nowhere. revision()
 * changes whenever these answers can.
 */
public final class RecipeViewerProjection {
    /**
     * Last display snapshot seen, compared only with ==, so any new snapshot object counts as a
     * change.
     */
    private static Object seenResearch;
    private static AspectCatalog seenAspects;
    /**
     * Only ever increases; the first revision() call moves it to 1 unless both the snapshot and
     * the catalog are null.
     */
    private static int revision;

    private RecipeViewerProjection() {}

    public static boolean aspect(String tag) {
        return TCAspects.catalog().find(tag).isPresent();
    }

    /** Switching research off hides recipes, never items, so every item stack shows. */
    public static boolean item(ItemStack stack) {
        return !stack.m_41619_();
    }

    /**
     * Empty for a recipe whose research is off, or whose source recipe is bound to research that
     * is off, or which costs or makes an aspect the catalog lacks. An item's aspect row instead
     * just loses the aspects the catalog lacks.
     */
    public static Optional<BrowserRecipe> recipe(BrowserRecipe recipe) {
        // An empty research id means the recipe needs no research, so only named research can hide
        // it.
        if (!recipe.research().isEmpty() && !ResearchCategories.enabled(recipe.research())) return Optional.empty();
        ResearchDefinitions.Snapshot research = ResearchDefinitions.display();
        ResourceLocation source = recipe.sourceRecipeId();
        // Without a display snapshot or a source recipe id the binding test is skipped and the
        // recipe stays.
        if (research != null && source != null)
            for (Map.Entry<String, List<ResourceLocation>> binding : research.bindings().entrySet())
                if (binding.getValue().contains(source) && !ResearchCategories.enabled(binding.getKey())) return Optional.empty();
        // One unknown input aspect drops the recipe, whatever its kind.
        if (!recipe.aspectInputs().keySet().stream().allMatch(RecipeViewerProjection::aspect)) return Optional.empty();
        if (recipe.aspectOutputs().keySet().stream().allMatch(RecipeViewerProjection::aspect)) return Optional.of(recipe);
        // Only the item_aspects kind survives unknown outputs. Example: outputs aer=2 and
        // addon:lux=1, with addon:lux missing, leave an item_aspects row of aer=2.
        if (!recipe.kind().equals("item_aspects")) return Optional.empty();
        // The copy keeps the outputs' order and leaves the given recipe unchanged.
        Map<String, Integer> known = new LinkedHashMap<>(recipe.aspectOutputs());
        known.keySet().removeIf(tag -> !aspect(tag));
        return Optional.of(new BrowserRecipe(recipe.kind(), recipe.id(), recipe.research(), recipe.inputs(), recipe.output(),
                recipe.aspectInputs(), known, recipe.instability(), recipe.xp(), recipe.dynamic()));
    }

    /** Counts changes of the research the client displays and of the aspect catalog. */
    public static synchronized String revision() {
        // synchronized, so two callers cannot both see one change and bump the count twice.
        Object research = ResearchDefinitions.display();
        AspectCatalog aspects = TCAspects.catalog();
        // Compared by identity, so a rebuilt but equal snapshot still bumps the revision.
        if (research != seenResearch || aspects != seenAspects) {
            seenResearch = research;
            seenAspects = aspects;
            revision++;
        }
        return Integer.toString(revision);
    }
}
