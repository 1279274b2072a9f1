/*
 * Parses an infusion recipe from JSON and turns it, for a given center, into a Plan that the
 * matrix carries out. The constructor fills either the enchantment fields or the center and result
 * fields, never both, and whether enchantment is null decides every later branch. m_5818_ checks
 * research, center and a component assignment. plan and enchantmentPlacement compute the cost with
 * checked arithmetic, so an oversized cost throws. Input carries the altar's items into the recipe
 * search, and Serializer sends the stored JSON so the client rebuilds the same recipe.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * Infusion recipe: the item on the pedestal below the matrix (the center) and the items on the
 * pedestals around it (the components, each on its own pedestal, in any order) become the result,
 * paid for with essentia drawn from jars nearby.
 * JSON: {"type": "thaumcraft:infusion", "research": key, "center": ingredient,
 * "components": [ingredient, ...], "aspects": {aspect: amount}, "instability": n, "result": stack}.
 * An ingredient is InfusionIngredient's object ({"ingredient": ..., optional "damage", "nbt",
 * "exact"}). The result may instead be {"patch": "<snbt>"}: the center itself, with the patch
 * merged over its tag. An enchantment recipe has "enchantment": id and "base_xp": n instead of a
 * center and a result; it raises that enchantment on the center one level at a time, each level
 * costing its number times the aspects and base_xp.
 */
public class InfusionRecipe implements Recipe<InfusionRecipe.Input> {
    /** What one infusion takes and gives: essentia in the order it is drawn, experience levels for enchanting. */
    public record Plan(List<InfusionIngredient> components, Map<Aspect, Integer> essentia, int instability, ItemStack result, int experience) {}

    private final ResourceLocation id;
    /**
     * Copied so that later changes to the caller's object never reach what is sent to clients or
     * shown to viewers.
     */
    private final JsonObject definition;
    /**
     * An empty string means no research is required.
     */
    private final String research;
    /**
     * Null for an enchantment recipe; acceptsCenter never reads it in that case.
     */
    private final InfusionIngredient center;
    private final List<InfusionIngredient> components;
    private final Map<Aspect, Integer> aspects;
    private final int instability;
    private final ItemStack result;
    /**
     * Set only when the result is a patch, and then result is empty; otherwise patch is null.
     */
    private final CompoundTag patch;
    private final Enchantment enchantment;
    private final int baseExperience;

    private InfusionRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.definition = json.deepCopy();
        this.research = GsonHelper.m_13851_(json, "research", "");
        List<InfusionIngredient> components = new ArrayList<>();
        for (JsonElement component : GsonHelper.m_13933_(json, "components")) {
            // One element that is not an object fails the whole recipe.
            if (!component.isJsonObject()) throw new JsonSyntaxException("An infusion component is an object holding its ingredient");
            components.add(new InfusionIngredient(component.getAsJsonObject()));
        }
        // Stored immutable, and plan hands out this same list for plain recipes.
        this.components = List.copyOf(components);
        LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();
        // A missing aspects key reads as an empty object, so the recipe costs no essentia.
        for (Map.Entry<String, JsonElement> entry : GsonHelper.m_13841_(json, "aspects", new JsonObject()).entrySet()) {
            // Zero is allowed here; the matrix drops zero amounts when the infusion starts.
            int amount = entry.getValue().getAsInt();
            if (amount < 0) throw new JsonSyntaxException("Negative infusion essentia for " + entry.getKey());
            // Summed rather than replaced, so two keys that the catalog resolves to one aspect add
            // their amounts together.
            aspects.merge(TCAspects.catalog().require(entry.getKey()), amount, Integer::sum);
        }
        this.aspects = Collections.unmodifiableMap(aspects);
        // May be negative; the matrix clamps recipe plus symmetry at zero.
        this.instability = GsonHelper.m_13824_(json, "instability", 0);
        // The enchantment branch returns early, leaving center null, result empty and patch null.
        if (json.has("enchantment")) {
            ResourceLocation enchantmentId = ResourceLocation.parse(GsonHelper.m_13906_(json, "enchantment"));
            this.enchantment = ForgeRegistries.ENCHANTMENTS.getValue(enchantmentId);
            if (enchantment == null) throw new JsonSyntaxException("Unknown enchantment " + enchantmentId);
            // Defaults to zero, so an enchantment costs no experience unless base_xp is given.
            this.baseExperience = GsonHelper.m_13824_(json, "base_xp", 0);
            this.center = null;
            this.result = ItemStack.f_41583_;
            this.patch = null;
            return;
        }
        this.enchantment = null;
        this.baseExperience = 0;
        this.center = new InfusionIngredient(GsonHelper.m_13930_(json, "center"));
        JsonObject result = GsonHelper.m_13930_(json, "result");
        // A result object with a patch key is read only as a patch, and any other keys in it are
        // ignored.
        if (result.has("patch")) {
            try {
                this.patch = TagParser.m_129359_(GsonHelper.m_13906_(result, "patch"));
            } catch (CommandSyntaxException failure) {
                throw new JsonSyntaxException("Invalid infusion result patch", failure);
            }
            this.result = ItemStack.f_41583_;
        } else {
            this.patch = null;
            this.result = ShapedRecipe.m_151274_(result);
        }
    }

    public boolean enchantmentRecipe() { return enchantment != null; }

    /** The recipe as its JSON defines it, for recipe viewers; a copy. */
    public JsonObject displayDefinition() { return definition.deepCopy(); }

    /** The enchantment an enchantment recipe raises; empty for a plain recipe. */
    public Optional<Enchantment> enchantment() { return Optional.ofNullable(enchantment); }

    /** Whether the item can stand on the center pedestal: it fits the center, or it can take the next level of the enchantment. */
    public boolean acceptsCenter(ItemStack center) {
        if (center.m_41619_()) return false;
        if (enchantment == null) return this.center.matches(center);
        // The enchantment must apply to the item, and the item must still be below the top level,
        // so an item already at the top level is refused.
        return enchantment.m_6081_(center) && center.getEnchantmentLevel(enchantment) < enchantment.m_6586_();
    }

    /**
     * The infusion of this center. An enchantment recipe takes it one level up. Throws
     * IllegalArgumentException for a center the recipe does not accept, ArithmeticException when a
     * cost does not fit an int.
     */
    public Plan plan(ItemStack center) {
        if (!acceptsCenter(center)) throw new IllegalArgumentException("The infusion does not take " + center);
        if (enchantment == null)
            return new Plan(components, aspects, instability, resultFor(center), 0);
        int level = center.getEnchantmentLevel(enchantment);
        // Priced as one step. From level 2, the factor is levelSum(3) - levelSum(2) = 6 - 3 = 3,
        // so the cost is three times the aspects and the base experience.
        Plan step = enchantmentPlacement(level, level + 1).orElseThrow(() -> new IllegalArgumentException("No level after " + level));
        ItemStack enchanted = center.m_255036_(1);
        // Enchantments already on the item are read into an ordered map and kept; only this
        // enchantment's entry is set to the new level before they are written back.
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>(EnchantmentHelper.m_44831_(enchanted));
        enchantments.put(enchantment, level + 1);
        EnchantmentHelper.m_44865_(enchantments, enchanted);
        return new Plan(step.components(), step.essentia(), step.instability(), enchanted, step.experience());
    }

    /**
     * An enchantment recipe's price for raising a level from before to after: every level passed
     * costs its number times the aspects and the base experience, so 0 to 2 costs three times.
     * Empty for a plain recipe or for levels outside 0 to the enchantment's maximum. The result is
     * left empty: it depends on the center.
     */
    public Optional<Plan> enchantmentPlacement(int before, int after) {
        // A start of zero is allowed, so 0 to 1 is the price of a first level.
        if (enchantment == null || before < 0 || after <= before || after > enchantment.m_6586_()) return Optional.empty();
        // Checked subtraction. An overflowing total throws ArithmeticException, which
        // craftingStart treats as no infusion.
        int factor = Math.subtractExact(levelSum(after), levelSum(before));
        LinkedHashMap<Aspect, Integer> essentia = new LinkedHashMap<>();
        // Every aspect is scaled in recipe order, which keeps the drawing order.
        aspects.forEach((aspect, amount) -> essentia.put(aspect, Math.multiplyExact(amount, factor)));
        return Optional.of(new Plan(components, Collections.unmodifiableMap(essentia), instability, ItemStack.f_41583_,
                Math.multiplyExact(baseExperience, factor)));
    }

    /** 1 + 2 + ... + level. */
    private static int levelSum(int level) { return Math.toIntExact((long) level * (level + 1) / 2); }

    private ItemStack resultFor(ItemStack center) {
        // A fixed result is copied, so each plan gets its own stack.
        if (patch == null) return result.m_41777_();
        ItemStack patched = center.m_255036_(1);
        // The merge works only at the top level: each patch key replaces the center's whole value
        // for that key. A center with {Damage: 5, display: {Name: n}} and a patch {display: {Lore:
        // l}} keeps Damage, and display becomes just {Lore: l}.
        CompoundTag merged = patched.m_41782_() ? patched.m_41783_().m_6426_() : new CompoundTag();
        // Each value is copied, so the stored patch is never shared with a result.
        for (String key : patch.m_128431_()) merged.m_128365_(key, patch.m_128423_(key).m_6426_());
        patched.m_41751_(merged);
        return patched;
    }

    /** The research is known, the center is taken and the pedestal items are exactly the components. */
    @Override public boolean m_5818_(Input input, Level level) {
        // A blank research key skips the knowledge check.
        if (!research.isEmpty() && !input.researchKnown(research)) return false;
        if (!acceptsCenter(input.center())) return false;
        // Empty stacks are filtered out first, so an empty pedestal never counts as an extra item.
        List<ItemStack> offered = input.components().stream().filter(stack -> !stack.m_41619_()).toList();
        return InfusionMatching.assignment(offered, components, false) != null;
    }

    /** The result for the input's center; empty when the center is not taken. */
    @Override public ItemStack m_5874_(Input input, RegistryAccess registries) { // assemble
        // A rejected center gives an empty result instead of letting plan throw.
        return acceptsCenter(input.center()) ? plan(input.center()).result() : ItemStack.f_41583_;
    }
    @Override public boolean m_8004_(int width, int height) { return true; } // canCraftInDimensions: no grid
    /** Only a plain result is fixed; a patched or enchanted one depends on the center. */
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
            // The list is copied, so changes through m_6836_ never reach the caller's list, and
            // later changes to the caller's list never reach this one.
            this.components = new ArrayList<>(components);
            this.researchKnown = researchKnown;
        }

        public ItemStack center() { return center; }
        /**
         * An immutable copy; writes go only through m_6836_.
         */
        public List<ItemStack> components() { return List.copyOf(components); }
        public boolean researchKnown(String research) { return researchKnown.test(research); }

        /** Copies of every stack, so whoever searches with it cannot change the altar's items. */
        public Input snapshot() { return new Input(center.m_41777_(), components.stream().map(ItemStack::m_41777_).toList(), researchKnown); }

        @Override public int m_6643_() { return 1 + components.size(); } // getContainerSize
        /**
         * Slot 0 is the center and slot n is component n - 1. A slot past the end throws from the
         * list.
         */
        @Override public ItemStack m_8020_(int slot) { return slot == 0 ? center : components.get(slot - 1); } // getItem

        @Override public void m_6836_(int slot, ItemStack stack) { // setItem
            if (slot == 0) center = stack;
            else components.set(slot - 1, stack);
        }

        /** Nothing owns the input, so there is no one to tell. */
        @Override public void m_6596_() {} // setChanged

        @Override public boolean m_7983_() { return center.m_41619_() && components.stream().allMatch(ItemStack::m_41619_); } // isEmpty
        /**
         * A non-positive amount returns empty and leaves the stack untouched.
         */
        @Override public ItemStack m_7407_(int slot, int amount) { return amount > 0 ? m_8020_(slot).m_41620_(amount) : ItemStack.f_41583_; } // removeItem

        @Override public ItemStack m_8016_(int slot) { // removeItemNoUpdate
            ItemStack taken = m_8020_(slot);
            m_6836_(slot, ItemStack.f_41583_);
            return taken;
        }

        @Override public boolean m_6542_(Player player) { return true; } // stillValid
        /**
         * Slots are emptied, not removed, so the container size stays the same.
         */
        @Override public void m_6211_() { center = ItemStack.f_41583_; Collections.fill(components, ItemStack.f_41583_); } // clearContent
    }

    public static class Serializer implements RecipeSerializer<InfusionRecipe> {
        @Override public InfusionRecipe fromJson(ResourceLocation id, JsonObject json) { return new InfusionRecipe(id, json); }

        /** The client rebuilds the recipe from the same JSON, as arcane recipes do. */
        @Override public InfusionRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new InfusionRecipe(id, JsonParser.parseString(buffer.m_130136_(1048576)).getAsJsonObject()); }

        /**
         * Writes the stored JSON copy, so the client parses exactly what the server loaded.
         */
        @Override public void toNetwork(FriendlyByteBuf buffer, InfusionRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1048576); }
    }
}
