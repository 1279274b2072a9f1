/*
 * Keeps one static Viewer slot that a running recipe viewer fills and clears, and routes the
 * book's lookups through it. Each method copies the field to a local before testing it, so the
 * slot being cleared between the null check and the call cannot lead to a null dereference. show
 * and hint also need enabled(), while modName does not, so mod labels appear even with research
 * lookups switched off.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import vellenix.config.TCConfig;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;

/**
 * The research book's bridge to a recipe viewer. A viewer (JEI) installs itself in viewer while
 * it runs; without one, every lookup answers that nothing was shown.
 */
public final class BookRecipeViewer {
    /** What the book asks of a recipe viewer. */
    public interface Viewer {
        /** Shows the recipes the key asks for, of the item or else of the research; true when shown. */
        boolean show(String research, ItemStack item, InputConstants.Key key);

        /** The line telling which keys look research up. */
        Component hint();

        Optional<Component> modName(String modId);
    }

    /** Set by the viewer while it runs, null otherwise. */
    public static Viewer viewer;

    private BookRecipeViewer() {}

    /** Research lookups need JEI and the client's jei.research_queries option. */
    public static boolean enabled() {
        // Read on every call, so changing the option takes effect on the next lookup.
        return ModList.get().isLoaded("jei") && TCConfig.CLIENT.jeiResearch.get();
    }

    public static boolean show(String research, ItemStack item, InputConstants.Key key) {
        Viewer current = viewer;
        // The viewer is asked only after both checks pass; otherwise the answer is false.
        return current != null && enabled() && current.show(research, item, key);
    }

    public static Optional<Component> hint() {
        Viewer current = viewer;
        return current != null && enabled() ? Optional.of(current.hint()) : Optional.empty();
    }

    /** The viewer's label for a mod, when it shows mod names at all. */
    public static Optional<Component> modName(String modId) {
        Viewer current = viewer;
        return current == null ? Optional.empty() : current.modName(modId);
    }

    /**
     * The mod a research comes from, named only when it differs from the mod of the category it
     * is shown in, since the category tab already names that one.
     */
    public static Optional<Component> researchModName(ResearchDefinition research, String category) {
        // Only a category with this key and the research's mod id counts; an unknown category key
        // therefore always names the mod when the viewer has a label for it.
        boolean sameMod = ResearchCatalogs.bundled().categories().stream()
                .anyMatch(entry -> entry.key().equals(category) && entry.modId().equals(research.modId()));
        return sameMod ? Optional.empty() : modName(research.modId());
    }
}
