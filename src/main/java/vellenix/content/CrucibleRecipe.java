/*
 * Parses a crucible recipe from JSON and tests a crucible's state against it. The constructor
 * builds the catalyst, the result and strictly positive aspect costs, and keeps the raw JSON. The
 * serializer sends that JSON, and the client parses it with the same constructor, so both sides
 * apply the same checks. Matching reads an Input: a one-slot container for the catalyst plus the
 * essentia and a research test. remainder gives the crucible what stays after paying.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Crucible recipe: a catalyst thrown into essentia that holds at least the costs becomes the
 * result. JSON: {"type": "thaumcraft:crucible", "research": key, "catalyst": ingredient,
 * "aspects": {tag: amount}, "result": stack, optional "legacy_order": int}.
 */
public class CrucibleRecipe implements Recipe<CrucibleRecipe.Input> {
    private final ResourceLocation id;
    private final String research;
    private final Ingredient catalyst;
    private final AspectAmounts costs;
    private final ItemStack result;
    private final int legacyOrder;
    /**
     * Kept only so toNetwork can resend the recipe's source text.
     */
    private final JsonObject definition;

    private CrucibleRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        // Deep-copied before any field is read, so the kept JSON is exactly what was parsed.
        this.definition = json.deepCopy();
        // A missing research key becomes the empty string, which matches treats as needing no
        // research.
        this.research = GsonHelper.m_13851_(json, "research", "");
        // Checked first so a missing catalyst fails with this message rather than inside
        // ingredient parsing.
        if (!json.has("catalyst")) throw new JsonSyntaxException("A crucible recipe needs a catalyst");
        this.catalyst = Ingredient.m_43917_(json.get("catalyst"));
        this.result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
        AspectAmounts costs = new AspectAmounts();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : GsonHelper.m_13930_(json, "aspects").entrySet()) {
            // getAsInt throws on a non-numeric value; zero and negative amounts are rejected, so
            // every cost is at least 1.
            int amount = entry.getValue().getAsInt();
            if (amount <= 0) throw new JsonSyntaxException("Crucible cost of " + entry.getKey() + " must be positive");
            // An aspect tag unknown to the catalog fails the load through require.
            costs.add(TCAspects.catalog().require(entry.getKey()), amount);
        }
        // An empty aspects object is an error, so every recipe consumes some essentia.
        if (costs.isEmpty()) throw new JsonSyntaxException("A crucible recipe costs at least one aspect");
        this.costs = costs;
        // Without legacy_order the recipe gets Integer.MAX_VALUE and sorts after every numbered
        // one.
        this.legacyOrder = GsonHelper.m_13824_(json, "legacy_order", Integer.MAX_VALUE);
    }

    /** The stack matches the catalyst; an empty hand never does. */
    public boolean catalystMatches(ItemStack stack) { return !stack.m_41619_() && catalyst.test(stack); }

    /** The item thrown in to start the recipe. */
    public Ingredient catalyst() { return catalyst; }

    /** The research that unlocks the recipe; "" when it needs none. */
    public String research() { return research; }

    /** What the recipe takes from the crucible, as a copy. */
    public AspectAmounts costs() { return costs.copy(); }

    /** The place in the original mod's recipe order, which recipe choices follow; a recipe without one comes last. */
    public int legacyOrder() { return legacyOrder; }

    /** The stock left once the costs are paid from it; empty when it does not cover every cost. */
    public Optional<AspectAmounts> remainder(AspectAmounts stock) {
        // Works on a copy, so a failed check leaves stock untouched. Example: stock 10 of an
        // aspect and cost 4 gives 6 left; cost 12 gives empty.
        AspectAmounts left = stock.copy();
        for (Aspect aspect : costs.aspects()) {
            // Stops at the first aspect that falls short; the partial payments on the copy are
            // thrown away.
            if (left.amount(aspect) < costs.amount(aspect)) return Optional.empty();
            left.remove(aspect, costs.amount(aspect));
        }
        return Optional.of(left);
    }

    /** The catalyst matches, the research is known and the essentia covers every cost. */
    @Override public boolean m_5818_(Input input, Level level) {
        // && binds tighter than ||, so research fails the match only when the recipe names some
        // and the crafter lacks it.
        if (!catalystMatches(input.m_8020_(0)) || !research.isEmpty() && !input.researchKnown(research)) return false;
        // The same cover test as remainder, without building the leftover.
        for (Aspect aspect : costs.aspects()) if (input.aspects().amount(aspect) < costs.amount(aspect)) return false;
        return true;
    }

    @Override public ItemStack m_5874_(Input input, RegistryAccess registries) { return result.m_41777_(); } // assemble
    @Override public boolean m_8004_(int width, int height) { return true; } // canCraftInDimensions: no grid
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public RecipeSerializer<?> m_7707_() { return TCArcane.CRUCIBLE_RECIPE_SERIALIZER.get(); } // getSerializer
    @Override public RecipeType<?> m_6671_() { return TCArcane.CRUCIBLE_RECIPE_TYPE.get(); } // getType

    /** What is in the crucible: the catalyst (slot 0), the essentia, and which research the crafter knows. */
    public static class Input implements Container {
        /**
         * The only slot; not final because setItem and the remove methods replace it.
         */
        private ItemStack catalyst;
        /**
         * The constructor stores the caller's object itself, so aspects() returns that same
         * object.
         */
        private final AspectAmounts aspects;
        /**
         * Called by matches only when the recipe names a research key.
         */
        private final Predicate<String> researchKnown;

        public Input(ItemStack catalyst, AspectAmounts aspects, Predicate<String> researchKnown) {
            this.catalyst = catalyst;
            this.aspects = aspects;
            this.researchKnown = researchKnown;
        }

        public AspectAmounts aspects() { return aspects; }
        public boolean researchKnown(String research) { return researchKnown.test(research); }

        @Override public int m_6643_() { return 1; } // getContainerSize
        /**
         * Every slot other than 0 reads as the empty stack.
         */
        @Override public ItemStack m_8020_(int slot) { return slot == 0 ? catalyst : ItemStack.f_41583_; } // getItem

        @Override public void m_6836_(int slot, ItemStack stack) { // setItem
            // Writing outside slot 0 throws, while reads and removals there just yield the empty
            // stack.
            if (slot != 0) throw new IndexOutOfBoundsException("The crucible input has one slot, not " + slot);
            catalyst = stack;
        }

        /** Nothing owns the input, so there is no one to tell. */
        @Override public void m_6596_() {} // setChanged

        @Override public boolean m_7983_() { return catalyst.m_41619_(); } // isEmpty
        /**
         * Takes up to amount from the held stack; any other slot, or an amount of zero or less,
         * yields the empty stack.
         */
        @Override public ItemStack m_7407_(int slot, int amount) { return slot == 0 && amount > 0 ? catalyst.m_41620_(amount) : ItemStack.f_41583_; } // removeItem

        @Override public ItemStack m_8016_(int slot) { // removeItemNoUpdate
            if (slot != 0) return ItemStack.f_41583_;
            // Hands over the held stack itself and leaves the slot empty.
            ItemStack taken = catalyst;
            catalyst = ItemStack.f_41583_;
            return taken;
        }

        @Override public boolean m_6542_(Player player) { return true; } // stillValid
        @Override public void m_6211_() { catalyst = ItemStack.f_41583_; } // clearContent
    }

    /**
     * JSON is the only form on both paths; no field is encoded on its own.
     */
    public static class Serializer implements RecipeSerializer<CrucibleRecipe> {
        @Override public CrucibleRecipe fromJson(ResourceLocation id, JsonObject json) { return new CrucibleRecipe(id, json); }

        /** The client rebuilds the recipe from the same JSON, as arcane recipes do. */
        @Override public CrucibleRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new CrucibleRecipe(id, JsonParser.parseString(buffer.m_130136_(1048576)).getAsJsonObject()); }

        /**
         * Writes the kept JSON text with the same length limit, 1048576, that fromNetwork reads
         * with.
         */
        @Override public void toNetwork(FriendlyByteBuf buffer, CrucibleRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1048576); }
    }
}
