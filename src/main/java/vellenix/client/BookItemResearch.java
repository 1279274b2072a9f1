/*
 * Scans the bundled research pages entry by entry and then the catalog's icons, returning the
 * first linkable research key that shows the item, and caches the answer per Item. The cache is
 * dropped whenever the bundled pages object changes or ClientLiveBookRecipes.generation() moves,
 * since either can change which page shows an item.
 */
package vellenix.client;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.research.LiveBookRecipes;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPages;

/**
 * The research an item link in book text leads to: the first enabled entry (not a mirror or a
 * tutorial) whose pages make or show the item, else the first whose icon shows it. Items are
 * compared by item alone, so results are kept per item until the pages or the recipes change.
 */
public final class BookItemResearch {
    /**
     * Also holds "" for items no research documents, so misses are not scanned again.
     */
    private static final Map<Item, String> CACHE = new HashMap<>();
    private static ResearchPages pages;
    /**
     * -1 forces a clear on the first call, since generation() starts at 0 and only increases.
     */
    private static long recipes = -1;

    private BookItemResearch() {
    }

    /** "" when no research documents the item. */
    public static String first(ItemStack stack) {
        if (stack.m_41619_()) return "";
        // Pages are compared by identity, so a new ResearchPages instance clears the cache even
        // when its contents are equal.
        if (pages != ResearchPages.bundled() || recipes != ClientLiveBookRecipes.generation()) {
            CACHE.clear();
            pages = ResearchPages.bundled();
            recipes = ClientLiveBookRecipes.generation();
        }
        return CACHE.computeIfAbsent(stack.m_41720_(), BookItemResearch::find);
    }

    private static String find(Item item) {
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        // Live recipe outputs, then the page's item list, then the page's output stack.
        for (Map.Entry<String, List<ResearchPage>> entry : pages.entries().entrySet()) {
            Optional<ResearchDefinition> research = catalog.find(entry.getKey());
            if (research.isEmpty() || !linkable(research.get())) continue;
            for (ResearchPage page : entry.getValue()) {
                // Only page types LiveBookRecipes supports are asked for live options, so other
                // pages go straight to their items list and output.
                if (LiveBookRecipes.supported(page.type())
                        && ClientLiveBookRecipes.get(page).stream().anyMatch(option -> option.output().m_150930_(item)))
                    return entry.getKey();
                if (page.properties().has("items"))
                    for (JsonElement value : page.properties().getAsJsonArray("items"))
                        if (BookComponents.item(value).m_150930_(item)) return entry.getKey();
                if (page.output().filter(stack -> shows(stack, item)).isPresent()) return entry.getKey();
            }
        }
        // Icons are consulted only after no entry's pages match, so a page match in a later entry
        // wins over an icon in an earlier one.
        for (ResearchDefinition research : catalog.all())
            if (linkable(research) && research.display().iconItem().filter(stack -> shows(stack, item)).isPresent())
                return research.key();
        return "";
    }

    private static boolean linkable(ResearchDefinition research) {
        return !research.mirror() && !research.tutorial() && ResearchCatalogs.enabled(research);
    }

    // Any variant the book cycles through for the stack counts.
    private static boolean shows(ResearchDefinition.Stack stack, Item item) {
        // With a display entry every variant counts; without one, only the stack resolved at 0 is
        // compared.
        Optional<ResearchDisplayItems.Entry> entry = ResearchDisplayItems.bundled().find(stack);
        if (entry.isPresent()) return entry.get().variants().stream().anyMatch(variant -> variant.m_150930_(item));
        return ResearchDisplayItems.bundled().resolve(stack, 0).filter(shown -> shown.m_150930_(item)).isPresent();
    }
}
