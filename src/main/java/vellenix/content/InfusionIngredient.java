/*
 * Describes one infusion-recipe ingredient parsed from JSON: a vanilla ingredient plus an optional
 * damage value, a required NBT subset and an exact flag. matches checks the required tag first,
 * then, unless exact, shared legacy crafting categories, and finally the ingredient test and
 * damage. The expected items' category bits are cached and rebuilt when the category epoch
 * changes. Static helpers compare a central item against its expected stack.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

public class InfusionIngredient {
    private final JsonObject definition;
    private final Ingredient ingredient;
    private final CompoundTag requiredTag;
    private final int damage;
    private final boolean exact;
    private volatile int cachedCategoryEpoch;
    private volatile BitSet cachedCategoryBits;

    public InfusionIngredient(JsonObject json) {
        // The definition is stored as a deep copy and handed out as a copy, so callers cannot
        // alter it.
        definition = json.deepCopy();
        ingredient = Ingredient.m_43917_(json.get("ingredient"));
        damage = GsonHelper.m_13824_(json, "damage", 0);
        exact = GsonHelper.m_13855_(json, "exact", false);
        // -1 and 32767 both mean any damage, while the default 0 requires metadata 0.
        if (damage < -1) throw new IllegalArgumentException("Invalid infusion ingredient damage");
        try {
            requiredTag = json.has("nbt") ? TagParser.m_129359_(GsonHelper.m_13906_(json, "nbt")) : null;
        } catch (CommandSyntaxException failure) {
            throw new IllegalArgumentException("Invalid infusion ingredient NBT", failure);
        }
    }

    public JsonObject definition() { return definition.deepCopy(); }

    public List<ItemStack> displayStacks() {
        // Explicit display entries that fail matches are dropped without an error.
        if (definition.has("display")) {
            ArrayList<ItemStack> result = new ArrayList<>();
            for (JsonElement element : definition.getAsJsonArray("display")) {
                JsonObject json = element.getAsJsonObject();
                ItemStack stack = ShapedRecipe.m_151274_(json);
                if (json.has("nbt")) {
                    try {
                        stack.m_41751_(TagParser.m_129359_(GsonHelper.m_13906_(json, "nbt")));
                    } catch (CommandSyntaxException failure) {
                        throw new IllegalArgumentException("Invalid infusion display NBT", failure);
                    }
                }
                if (matches(stack)) result.add(stack);
            }
            return List.copyOf(result);
        }
        return Arrays.stream(ingredient.m_43908_()).map(stack -> {
            ItemStack copy = stack.m_41777_();
            if (requiredTag != null) copy.m_41751_(requiredTag.m_6426_());
            // Damage is written only for positive, non-wildcard values on damageable items.
            if (damage > 0 && damage != 32767 && copy.m_41763_()) copy.m_41721_(damage);
            return copy;
        }).toList();
    }

    public boolean matches(ItemStack offered) {
        if (offered.m_41619_() || !matchesRequiredTag(offered)) return false;
        // A non-exact ingredient accepts any item that shares a category with one of its expected
        // items. That path skips the ingredient test, the damage check and the stack-size limit.
        if (!exact) {
            BitSet offeredBits = LegacyCraftingCategories.bitsFor(offered.m_41720_());
            if (!offeredBits.isEmpty() && offeredBits.intersects(categoryBits())) return true;
        }
        return offered.m_41613_() <= offered.m_41741_() && ingredient.test(offered)
                && (damage < 0 || damage == 32767 || metadata(offered) == damage);
    }

    private boolean matchesRequiredTag(ItemStack stack) {
        if (craftingTagsMatch(stack.m_41783_(), requiredTag)) return true;
        // For wands, a copy of the tag is filled with the wand's rod and cap where those keys are
        // missing. Required rod or cap keys can then match wands whose tag omits them.
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            CompoundTag parts = stack.m_41782_() ? stack.m_41783_().m_6426_() : new CompoundTag();
            if (!parts.m_128441_("rod")) parts.m_128359_("rod", wand.rod(stack).tag);
            if (!parts.m_128441_("cap")) parts.m_128359_("cap", wand.cap(stack).tag);
            return craftingTagsMatch(parts, requiredTag);
        }
        return false;
    }

    private BitSet categoryBits() {
        int epoch = LegacyCraftingCategories.tagEpoch();
        BitSet bits = cachedCategoryBits;
        // Cached bits are reused only while the epoch they were built for is still current.
        if (bits != null && cachedCategoryEpoch == epoch) return bits;
        BitSet computed = new BitSet(LegacyCraftingCategories.categories().size());
        for (ItemStack expected : ingredient.m_43908_()) if (!expected.m_41619_())
            computed.or(LegacyCraftingCategories.bitsFor(expected.m_41720_()));
        cachedCategoryBits = computed;
        cachedCategoryEpoch = epoch;
        return computed;
    }

    public static boolean centerMatches(ItemStack actual, ItemStack expected) {
        if (actual.m_41619_() || expected.m_41619_()) return false;
        if (actual.m_41720_() != expected.m_41720_() || actual.m_41613_() > actual.m_41741_()) return false;
        // When both items are damageable, wear is ignored: metadata is not compared and Damage is
        // removed from copies of both tags. An expected tag holding only Damage then requires
        // nothing, so {Damage:5} matches {Damage:0}.
        boolean ignoreWear = actual.m_41763_() && expected.m_41763_();
        if (!ignoreWear && metadata(actual) != metadata(expected)) return false;
        CompoundTag required = expected.m_41782_() ? expected.m_41783_().m_6426_() : null;
        CompoundTag offered = actual.m_41782_() ? actual.m_41783_().m_6426_() : null;
        if (ignoreWear) {
            if (required != null) required.m_128473_("Damage");
            if (offered != null) offered.m_128473_("Damage");
            if (required != null && required.m_128456_()) required = null;
        }
        return craftingTagsMatch(offered, required);
    }

    public static boolean craftingTagsMatch(CompoundTag offered, CompoundTag required) {
        if (required == null) return true;
        if (offered == null) return false;
        // Each key in required must equal the offered value, and extra offered keys are ignored. A
        // null required matches anything.
        for (String key : required.m_128431_()) if (!required.m_128423_(key).equals(offered.m_128423_(key))) return false;
        return true;
    }

    private static int metadata(ItemStack stack) {
        // Mirror items report their legacy metadata, and all other items use their damage value.
        return stack.m_41720_() instanceof ItemMirrorItem ? ItemMirrorItem.legacyMetadata(stack) : stack.m_41773_();
    }
}
