/*
 * Builds one immutable page description per research. create reads a ResearchDefinition, turning
 * hidden parents and item, tag and creature triggers into lists, and the compact constructor
 * copies every input. The category lays its slots out from these lists, and signature flattens
 * them all into text so two recipes can be compared by what they show.
 */
package vellenix.compat.jei;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import vellenix.research.ResearchClues;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;

/**
 * One research as a recipe: what leads to it (its parents, any one of its alternative parents,
 * and the items, creatures and aspects whose scan reveals it) and the aspects it costs.
 */
public record JeiResearchRecipe(String key, List<String> parents, List<String> parentsAny, List<List<ItemStack>> items,
                                List<String> entities, List<String> aspects, Map<String, Integer> cost) {
    public JeiResearchRecipe {
        // Copies keep later changes to the caller's lists out of the page; List.copyOf also
        // refuses null elements.
        parents = List.copyOf(parents);
        parentsAny = List.copyOf(parentsAny);
        // Each stack is copied, so the page shares no ItemStack with the lists it was built from.
        items = items.stream().map(group -> group.stream().map(ItemStack::m_41777_).toList()).toList();
        entities = List.copyOf(entities);
        aspects = List.copyOf(aspects);
        // A TreeMap orders the cost by aspect key, so the cost slots and the signature do not
        // depend on the order of the map passed in.
        cost = new TreeMap<>(cost);
    }

    /**
     * Hidden parents are parents too. An item trigger shows the variants the book shows for it; a
     * trigger naming a tag shows the tag's items; a trigger nothing shows is left out.
     */
    public static JeiResearchRecipe create(ResearchDefinition research) {
        List<String> parents = new ArrayList<>(research.parents());
        // Hidden parents come after the visible ones, and any already listed are skipped.
        research.hiddenParents().stream().filter(parent -> !parents.contains(parent)).forEach(parents::add);
        List<List<ItemStack>> items = new ArrayList<>();
        for (ResearchDefinition.Stack trigger : research.triggers().items().orElse(List.of())) {
            List<ItemStack> shown;
            // An ore trigger is turned into a tag ingredient through its JSON form {"tag": ...},
            // and all of that tag's items are shown.
            if (trigger.ore().isPresent()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag", ResearchClues.materialTag(trigger.ore().get()));
                shown = List.of(Ingredient.m_43917_(tag).m_43908_());
            } else {
                // A trigger without an ore shows the display entry's variants if there is one.
                // Otherwise it shows the single stack resolved at index 0, or nothing.
                shown = ResearchDisplayItems.bundled().find(trigger).map(ResearchDisplayItems.Entry::variants)
                        .orElseGet(() -> ResearchDisplayItems.bundled().resolve(trigger, 0).stream().toList());
            }
            // Empty groups are dropped, so every kept group has a first stack.
            if (!shown.isEmpty()) items.add(shown);
        }
        return new JeiResearchRecipe(research.key(), parents, research.parentsAny(), items,
                research.triggers().entities().orElse(List.of()), research.triggers().aspects().orElse(List.of()), research.aspects());
    }

    /** Everything the page shows, so two recipes with one signature show the same. */
    public String signature() {
        // The lists and the sorted map are added through their text forms.
        StringBuilder text = new StringBuilder(key).append('|').append(parents).append(parentsAny).append(entities).append(aspects).append(cost);
        for (List<ItemStack> group : items) {
            text.append('|');
            // Each stack is written out as NBT, so stacks that differ only in count or tag give
            // different signatures.
            for (ItemStack stack : group) text.append(stack.m_41739_(new CompoundTag()));
        }
        return text.toString();
    }
}
