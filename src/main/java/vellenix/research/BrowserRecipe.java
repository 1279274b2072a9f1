/*
 * An immutable recipe view. It holds a category kind, an id, a research name, input slots of
 * alternative stacks, an output stack, aspect amount maps, instability, xp and a dynamic flag.
 * sourceRecipeId recovers the underlying recipe id from the view id.
 */
package vellenix.research;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

public record BrowserRecipe(String kind, String id, String research, List<List<ItemStack>> inputs, ItemStack output, Map<String, Integer> aspectInputs, Map<String, Integer> aspectOutputs, int instability, int xp, boolean dynamic) {
    public BrowserRecipe {
        // Only these six kinds are accepted, so a new category must be added here or construction
        // throws.
        if (!Set.of("arcane", "crucible", "infusion", "infusion_enchantment", "aspect_combine", "item_aspects").contains(kind)) throw new IllegalArgumentException("Unknown browser category");
        // Each stack is passed through m_41777_ into unmodifiable lists, so the record never
        // shares the caller's lists.
        inputs = inputs.stream().map(slot -> slot.stream().map(ItemStack::m_41777_).toList()).toList();
        output = output.m_41777_();
        // Map.copyOf throws NullPointerException on null keys or values, and later changes to the
        // caller's map do not show here.
        aspectInputs = Map.copyOf(aspectInputs);
        aspectOutputs = Map.copyOf(aspectOutputs);
    }

    public ResourceLocation sourceRecipeId() {
        return switch (kind) {
            // Arcane and infusion ids drop their last '/' segment: "vellenix:altar/2" parses as
            // "vellenix:altar"; an id with no slash gives null.
            case "arcane", "infusion" -> { int slash = id.lastIndexOf('/'); yield slash < 0 ? null : ResourceLocation.m_135820_(id.substring(0, slash)); }
            // The whole id is parsed, then EnchantmentRecipeLevel.parse extracts the recipe; a
            // failure at either step gives null.
            case "infusion_enchantment" -> { var row = ResourceLocation.m_135820_(id); var parsed = row == null ? null : EnchantmentRecipeLevel.parse(row); yield parsed == null ? null : parsed.recipe(); }
            case "crucible" -> ResourceLocation.m_135820_(id);
            // aspect_combine and item_aspects have no source recipe.
            default -> null;
        };
    }

    public static Map<String, Integer> amounts(AspectAmounts amounts) {
        var out = new LinkedHashMap<String, Integer>();
        // Insertion order follows alphabetical(), keyed by each aspect's tag.
        for (Aspect aspect : amounts.alphabetical()) out.put(aspect.tag(), amounts.amount(aspect));
        return out;
    }

}
