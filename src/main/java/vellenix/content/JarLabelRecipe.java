/*
 * Matches a grid holding a label and an aspect-holding source in any two slots, and gives a copy
 * of the result tagged with the source's leading aspect. matches, assemble and the remainders step
 * each rebuild the same pairing through labelling, so they always agree on which slot is the
 * source. The recipe keeps a deep copy of its JSON. The serializer sends that copy as text, and
 * the receiving side parses it through the same constructor, so both sides build the recipe in the
 * same way.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;

/**
 * Writes a jar label: a grid holding a label and an essentia source (a phial) that holds at least
 * source_amount of one aspect, and nothing else, gives the result labelled with that aspect; the
 * source is handed back, not used up. A vanilla crafting recipe, so the crafting table and the
 * arcane workbench's normal path both find it. JSON: {"type": "thaumcraft:jar_label", "label":
 * ingredient, "source": ingredient, "result": stack, "source_amount": n (optional, 1)}.
 */
public class JarLabelRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final Ingredient label, source;
    private final ItemStack result;
    private final int sourceAmount;
    /**
     * Copied before any parsing, so what goes over the network is the recipe's own JSON text.
     */
    private final JsonObject definition;

    private JarLabelRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.definition = json.deepCopy();
        // Checked first, so a recipe lacking either key fails with this message.
        if (!json.has("label") || !json.has("source")) throw new JsonSyntaxException("A jar label recipe needs a label and a source");
        this.label = Ingredient.m_43917_(json.get("label"));
        this.source = Ingredient.m_43917_(json.get("source"));
        this.result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
        // Defaults to 1, so any source holding at least one of its leading aspect qualifies.
        this.sourceAmount = GsonHelper.m_13824_(json, "source_amount", 1);
    }

    /**
     * Records which slot held the source, so the remainders step can hand back exactly that slot.
     */
    private record Labelling(int sourceSlot, Aspect aspect) {}

    /** Exactly two filled slots; either may be the source, so both ways round are tried. */
    private Optional<Labelling> labelling(CraftingContainer grid) {
        List<Integer> filled = new ArrayList<>();
        // Uses the container's own size, so 2x2 and 3x3 grids are scanned alike.
        for (int slot = 0; slot < grid.m_6643_(); slot++) if (!grid.m_8020_(slot).m_41619_()) filled.add(slot);
        // A label, a phial and one stray item make three filled slots, and that never matches.
        if (filled.size() != 2) return Optional.empty();
        // With i = 0 the first filled slot is tried as the label; with i = 1 the roles swap. If
        // both items pass both ingredients, the first ordering that yields an aspect wins.
        for (int i = 0; i < 2; i++) {
            ItemStack labelStack = grid.m_8020_(filled.get(i)), sourceStack = grid.m_8020_(filled.get(1 - i));
            if (!label.test(labelStack) || !source.test(sourceStack)) continue;
            Optional<Aspect> aspect = aspect(sourceStack);
            // A source with no qualifying aspect falls through to the other ordering instead of
            // ending the search.
            if (aspect.isPresent()) return Optional.of(new Labelling(filled.get(1 - i), aspect.get()));
        }
        return Optional.empty();
    }

    /** The aspect the source holds most of, if that reaches source_amount; an item that stores none gives nothing. */
    private Optional<Aspect> aspect(ItemStack stack) {
        if (!(stack.m_41720_() instanceof StoredAspectItem container)) return Optional.empty();
        AspectAmounts stored = container.storedAspects(stack);
        // Only the first entry of byAmount is tested. With source_amount 4, a source whose first
        // entry is 8 of some aspect gives that aspect; a first entry of 3 gives nothing, and no
        // later entry is looked at.
        return stored.byAmount().stream().findFirst().filter(aspect -> stored.amount(aspect) >= sourceAmount);
    }

    @Override public boolean m_5818_(CraftingContainer grid, Level level) { return labelling(grid).isPresent(); } // matches

    /** The label names the aspect once, in the AspectNbt layout JarLabelItem reads; the rest of the result's tag stays. */
    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) { // assemble
        return labelling(grid).map(labelling -> {
            ItemStack labelled = result.m_41777_();
            // The aspect is always written with amount 1; the source's own amount only decides
            // whether the recipe matches.
            AspectNbt.write(labelled.m_41784_(), new AspectAmounts().add(labelling.aspect(), 1));
            return labelled;
        }).orElse(ItemStack.f_41583_);
    }

    /** The source comes back as it was; the workbench keeps a phial in its slot instead (ArcaneWorkbenchMenu). */
    @Override public NonNullList<ItemStack> m_7457_(CraftingContainer grid) { // getRemainingItems
        // Starts from the default remainders and then replaces the source slot's entry with a
        // one-item stack made from the source in the grid, so the source is handed back rather
        // than used up.
        NonNullList<ItemStack> remainders = CraftingRecipe.super.m_7457_(grid);
        labelling(grid).ifPresent(labelling -> remainders.set(labelling.sourceSlot(), grid.m_8020_(labelling.sourceSlot()).m_255036_(1)));
        return remainders;
    }

    /**
     * Any grid of two or more slots can hold the pair; a 1x1 grid never can.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; } // canCraftInDimensions
    /** The aspect comes from the grid, so no fixed result is reported (and the recipe gives no aspects to its result). */
    @Override public ItemStack m_8043_(RegistryAccess registries) { return ItemStack.f_41583_; } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public RecipeSerializer<?> m_7707_() { return TCArcane.JAR_LABEL_RECIPE_SERIALIZER.get(); } // getSerializer

    public static class Serializer implements RecipeSerializer<JarLabelRecipe> {
        @Override public JarLabelRecipe fromJson(ResourceLocation id, JsonObject json) { return new JarLabelRecipe(id, json); }

        /** The client rebuilds the recipe from the same JSON, as the other thaumcraft recipes do. */
        @Override public JarLabelRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new JarLabelRecipe(id, JsonParser.parseString(buffer.m_130136_(1048576)).getAsJsonObject()); }

        /**
         * Sends the unaltered JSON copy kept at construction.
         */
        @Override public void toNetwork(FriendlyByteBuf buffer, JarLabelRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1048576); }
    }
}
