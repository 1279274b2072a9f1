package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * Infusion recipe: the item on the matrix's pedestal (the center) and the items on the pedestals
 * around it (the components, each taken by its own pedestal, in any order) become the result.
 * JSON: {"type": "thaumcraft:infusion", "research": key, "center": {"ingredient": ...},
 * "components": [{"ingredient": ...}, ...], "result": stack}.
 */
public class InfusionRecipe implements Recipe<InfusionRecipe.Input> {
    private final ResourceLocation id;
    private final String research;
    private final Ingredient center;
    private final List<Ingredient> components;
    private final ItemStack result;
    private final JsonObject definition;

    private InfusionRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.definition = json.deepCopy();
        this.research = GsonHelper.m_13851_(json, "research", "");
        this.center = ingredient(GsonHelper.m_13930_(json, "center"));
        List<Ingredient> components = new ArrayList<>();
        for (JsonElement component : GsonHelper.m_13933_(json, "components")) {
            if (!component.isJsonObject()) throw new JsonSyntaxException("An infusion component is an object holding its ingredient");
            components.add(ingredient(component.getAsJsonObject()));
        }
        this.components = List.copyOf(components);
        this.result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
    }

    private static Ingredient ingredient(JsonObject wrapper) {
        if (!wrapper.has("ingredient")) throw new JsonSyntaxException("Missing ingredient");
        return Ingredient.m_43917_(wrapper.get("ingredient"));
    }

    /** The research is known, the center fits and the pedestal items are exactly the components. */
    @Override public boolean m_5818_(Input input, Level level) {
        if (!research.isEmpty() && !input.researchKnown(research)) return false;
        if (input.center().m_41619_() || !center.test(input.center())) return false;
        List<ItemStack> offered = input.components().stream().filter(stack -> !stack.m_41619_()).toList();
        return offered.size() == components.size() && everyComponentTaken(offered);
    }

    /** A matching between components and offered items (each used once), found by augmenting paths. */
    private boolean everyComponentTaken(List<ItemStack> offered) {
        int[] takenBy = new int[offered.size()];
        Arrays.fill(takenBy, -1);
        for (int component = 0; component < components.size(); component++)
            if (!assign(component, offered, takenBy, new boolean[offered.size()])) return false;
        return true;
    }

    private boolean assign(int component, List<ItemStack> offered, int[] takenBy, boolean[] tried) {
        for (int item = 0; item < offered.size(); item++) {
            if (tried[item] || !components.get(component).test(offered.get(item))) continue;
            tried[item] = true;
            // The item is free, or its component can move to another item.
            if (takenBy[item] < 0 || assign(takenBy[item], offered, takenBy, tried)) {
                takenBy[item] = component;
                return true;
            }
        }
        return false;
    }

    @Override public ItemStack m_5874_(Input input, RegistryAccess registries) { return result.m_41777_(); } // assemble
    @Override public boolean m_8004_(int width, int height) { return true; } // canCraftInDimensions: no grid
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public RecipeSerializer<?> m_7707_() { return TCArcane.INFUSION_RECIPE_SERIALIZER.get(); } // getSerializer
    @Override public RecipeType<?> m_6671_() { return TCArcane.INFUSION_RECIPE_TYPE.get(); } // getType

    /**
     * What stands on the altar: the center (slot 0), the pedestal items (slots 1 and up), and which
     * research the crafter knows.
     */
    public static class Input implements Container {
        private ItemStack center;
        private final List<ItemStack> components;
        private final Predicate<String> researchKnown;

        public Input(ItemStack center, List<ItemStack> components, Predicate<String> researchKnown) {
            this.center = center;
            this.components = new ArrayList<>(components);
            this.researchKnown = researchKnown;
        }

        public ItemStack center() { return center; }
        public List<ItemStack> components() { return List.copyOf(components); }
        public boolean researchKnown(String research) { return researchKnown.test(research); }

        /** Copies of every stack, so whoever searches with it cannot change the altar's items. */
        public Input snapshot() { return new Input(center.m_41777_(), components.stream().map(ItemStack::m_41777_).toList(), researchKnown); }

        @Override public int m_6643_() { return 1 + components.size(); } // getContainerSize
        @Override public ItemStack m_8020_(int slot) { return slot == 0 ? center : components.get(slot - 1); } // getItem

        @Override public void m_6836_(int slot, ItemStack stack) { // setItem
            if (slot == 0) center = stack;
            else components.set(slot - 1, stack);
        }

        /** Nothing owns the input, so there is no one to tell. */
        @Override public void m_6596_() {} // setChanged
    }

    public static class Serializer implements RecipeSerializer<InfusionRecipe> {
        @Override public InfusionRecipe fromJson(ResourceLocation id, JsonObject json) { return new InfusionRecipe(id, json); }

        /** The client rebuilds the recipe from the same JSON, as arcane recipes do. */
        @Override public InfusionRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new InfusionRecipe(id, JsonParser.parseString(buffer.m_130136_(1048576)).getAsJsonObject()); }

        @Override public void toNetwork(FriendlyByteBuf buffer, InfusionRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1048576); }
    }
}
