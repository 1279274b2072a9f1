/*
 * Finds the book page that shows how a stack is made. Entries are scanned in the page map's order,
 * skipping research the player does not know. Each page's output and recipe tree are tested
 * against the caller's stack predicate.
 */
package vellenix.research;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/** Links from a stack to the book page that shows how it is made: pages naming it as their output. */
public class ResearchRecipeLinks {
    /** A page of a research entry, by its index in the entry's page list. */
    public record Target(String research, int sourcePage) {}

    private final ResearchPages pages;
    private final ResearchPageRecipes recipes;

    public ResearchRecipeLinks(ResearchPages pages, ResearchPageRecipes recipes) {
        this.pages = pages;
        this.recipes = recipes;
    }

    /**
     * The first page, in book order, of research the player knows that shows a matching stack as
     * what it makes: the page's output, a shown item, or the output of a display recipe it references.
     */
    public Optional<Target> findCompleted(Predicate<ResearchDefinition.Stack> matches, Predicate<String> known) {
        for (Map.Entry<String, List<ResearchPage>> entry : pages.entries().entrySet()) {
            if (!known.test(entry.getKey())) continue;
            List<ResearchPage> list = entry.getValue();
            for (int index = 0; index < list.size(); index++) {
                ResearchPage page = list.get(index);
                // The returned index is the page's position in its entry's list, counting from 0.
                if (page.output().filter(matches).isPresent() || shows(page.recipe(), matches))
                    return Optional.of(new Target(entry.getKey(), index));
            }
        }
        return Optional.empty();
    }

    private boolean shows(ResearchPage.Recipe recipe, Predicate<ResearchDefinition.Stack> matches) {
        // Each display key is resolved through recipes.require, which throws for a key it lacks,
        // so this relies on the pages having passed ResearchPageRecipes.validate; only Compound
        // outputs can match.
        if (recipe instanceof ResearchPage.Reference reference && reference.source().equals("display"))
            return reference.keys().stream().anyMatch(key -> recipes.require(key).definition() instanceof ResearchPageRecipes.Compound compound
                    && compound.output().filter(matches).isPresent());
        if (recipe instanceof ResearchPage.Item item) return matches.test(item.stack());
        if (recipe instanceof ResearchPage.Sequence sequence) return sequence.elements().stream().anyMatch(element -> shows(element, matches));
        if (recipe instanceof ResearchPage.Ore ore) return ore.elements().stream().anyMatch(element -> shows(element, matches));
        // Recipe kinds other than display references, items, sequences and ore lists never count
        // as showing the stack.
        return false;
    }
}
