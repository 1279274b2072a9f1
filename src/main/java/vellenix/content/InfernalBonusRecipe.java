/*
 * A data-driven bonus drop for the infernal furnace. The constructor parses ingredient, result,
 * base_count and legacy_order, and keeps a deep copy of the JSON. find picks a single matching
 * recipe for an input, and roll decides on each smelt whether the bonus drops, improved by
 * bellows. Network sync sends the stored JSON as a string, and the client parses it with the same
 * constructor, so both sides go through one parsing path.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * An infernal furnace bonus: an item the ingredient matches may throw out base_count of the result
 * beside what it smelts into. JSON: {"type": "thaumcraft:infernal_bonus", "ingredient": ingredient,
 * "result": stack (its item and tag; the count is base_count), "base_count": n, "legacy_order": n
 * (optional; the lower wins where several match)}.
 */
public class InfernalBonusRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final int baseCount;
    private final int legacyOrder;
    private final JsonObject definition;

    private InfernalBonusRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        // A deep copy, so toNetwork sends exactly what was loaded, whatever later happens to the
        // caller's object.
        this.definition = json.deepCopy();
        // Checked first, so a missing ingredient fails with this message rather than inside
        // ingredient parsing.
        if (!json.has("ingredient")) throw new JsonSyntaxException("An infernal bonus needs an ingredient");
        this.ingredient = Ingredient.m_43917_(json.get("ingredient"));
        // Only the item and tag are used from the result; its count is replaced by baseCount every
        // time a stack is handed out.
        this.result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
        this.baseCount = GsonHelper.m_13824_(json, "base_count", 1);
        // Zero or negative values are rejected at load, so every bonus gives at least one item.
        if (baseCount <= 0) throw new JsonSyntaxException("The base_count of an infernal bonus must be positive");
        // Recipes without a legacy_order sort after all recipes that have one.
        this.legacyOrder = GsonHelper.m_13824_(json, "legacy_order", Integer.MAX_VALUE);
    }

    /** The bonus for smelting the item: of those matching it, the lowest legacy_order, then the first by id. */
    public static Optional<InfernalBonusRecipe> find(Level level, ItemStack input) {
        // An empty stack never gets a bonus.
        if (input.m_41619_()) return Optional.empty();
        // Ties on legacy_order fall back to comparing ids as strings; for example, two matches at
        // order 5 with ids a:x and a:y give a:x.
        return level.m_7465_().m_44013_(TCArcane.INFERNAL_BONUS_RECIPE_TYPE.get()).stream()
                .filter(recipe -> recipe.ingredient.test(input))
                .min(Comparator.comparingInt((InfernalBonusRecipe recipe) -> recipe.legacyOrder).thenComparing(recipe -> recipe.id.toString()));
    }

    /**
     * One chance in four, and one more for each bellows (three make it certain), of base_count of
     * the result; otherwise nothing.
     */
    public ItemStack roll(int bellows, RandomSource random) {
        // The draw is 0 to 3. With no bellows only 0 passes (1 in 4); with two bellows 0, 1 and 2
        // pass (3 in 4); with three or more, every draw passes. Negative counts act as zero.
        return random.m_188503_(4) < 1 + Math.max(0, bellows) ? result.m_255036_(baseCount) : ItemStack.f_41583_;
    }

    /** The item to smelt sits in slot 0. */
    @Override public boolean m_5818_(Container input, Level level) { return ingredient.test(input.m_8020_(0)); } // matches
    @Override public ItemStack m_5874_(Container input, RegistryAccess registries) { return result.m_255036_(baseCount); } // assemble
    @Override public boolean m_8004_(int width, int height) { return true; } // canCraftInDimensions: no grid
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_255036_(baseCount); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public RecipeSerializer<?> m_7707_() { return TCArcane.INFERNAL_BONUS_RECIPE_SERIALIZER.get(); } // getSerializer
    @Override public RecipeType<?> m_6671_() { return TCArcane.INFERNAL_BONUS_RECIPE_TYPE.get(); } // getType

    public static class Serializer implements RecipeSerializer<InfernalBonusRecipe> {
        @Override public InfernalBonusRecipe fromJson(ResourceLocation id, JsonObject json) { return new InfernalBonusRecipe(id, json); }

        /** The client rebuilds the recipe from the same JSON, as crucible recipes do. */
        @Override public InfernalBonusRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new InfernalBonusRecipe(id, JsonParser.parseString(buffer.m_130136_(1048576)).getAsJsonObject()); }

        @Override public void toNetwork(FriendlyByteBuf buffer, InfernalBonusRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1048576); }
    }
}
