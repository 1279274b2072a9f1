// Stand-in for JEI's IRecipeLookup (host): the visible recipes of one category.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<R> {
    Stream<R> get();
}
