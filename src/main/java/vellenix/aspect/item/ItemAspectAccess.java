/*
 * Groups the data sources the item aspect code reads behind one interface, so that ItemAspectCache
 * and the resolvers it drives can be given any set of sources. The sources are overrides, the
 * aspect catalog, the direct and equipment resolvers, the base session, legacy identities, spawn
 * eggs, potion keys and recipe-derived amounts. SERVER forwards each method to a static accessor
 * on every call, so it returns whatever those accessors hold at that moment instead of a value
 * captured once.
 */
package vellenix.aspect.item;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;

public interface ItemAspectAccess {
    /**
     * Defaults to AspectOverrides.EMPTY, so an implementation without editor data has no overrides
     * and ItemAspectCache adds no override NBT to its keys.
     */
    default AspectOverrides overrides() { return AspectOverrides.EMPTY; }
    AspectCatalog catalog();
    ItemAspectResolver direct();
    ItemAspectResolver equipment();
    ItemBaseAspectSession baseSession();
    LegacyItemIdentity identity();
    Map<String, RecipeAspectData.Key> spawnEggs();
    Optional<RecipeAspectData.Key> potionKey(ItemStack stack);
    AspectAmounts recipeObject(RecipeAspectData.Key key);

    /**
     * Holds no state of its own; every method delegates, so it can be shared freely.
     */
    ItemAspectAccess SERVER = new ItemAspectAccess() {
        @Override
        public AspectOverrides overrides() { return EditorResources.overrides(); }

        @Override
        public AspectCatalog catalog() {
            return TCAspects.catalog();
        }

        @Override
        public ItemAspectResolver direct() {
            return ItemAspects.directResolver();
        }

        @Override
        public ItemAspectResolver equipment() {
            return ItemStackAspects.equipmentResolver();
        }

        @Override
        public ItemBaseAspectSession baseSession() {
            return ItemAspects.baseSession();
        }

        @Override
        public LegacyItemIdentity identity() {
            return LegacyItemMappings.identity();
        }

        @Override
        public Map<String, RecipeAspectData.Key> spawnEggs() {
            return LegacyItemMappings.spawnEggs();
        }

        @Override
        public Optional<RecipeAspectData.Key> potionKey(ItemStack stack) {
            return PotionAspects.key(stack);
        }

        @Override
        public AspectAmounts recipeObject(RecipeAspectData.Key key) {
            return RecipeAspects.object(key);
        }
    };

}
