/*
 * Cuts a generated aspect list down to a maximum number of distinct aspects, and then caps each
 * remaining amount. The default type and amount limits come from the server inference limits. When
 * there are too many types, aspects are dropped one at a time, lowest weighted amount first.
 */
package vellenix.aspect.recipe;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Limits generated aspect lists by number of aspect types and by amount. */
public class GeneratedAspectLimit {
    public static AspectAmounts apply(AspectAmounts source, AspectCatalog catalog) {
        return apply(source, catalog, InferenceLimits.server());
    }

    public static AspectAmounts apply(AspectAmounts source, AspectCatalog catalog,
            InferenceLimits limits) {
        // Types are trimmed first and amounts capped after, so trimming compares the uncapped
        // amounts.
        var result = limitTypes(source, catalog, limits.types());
        var capped = new AspectAmounts();
        result.view().forEach((a, n) -> capped.add(a, Math.min(n, limits.maximum())));
        return capped;
    }

    public static AspectAmounts limitTypes(AspectAmounts source, AspectCatalog catalog,
            int maximumTypes) {
        // Within the limit, the source itself is returned, not a copy.
        if (source.size() <= maximumTypes) {
            return source;
        }
        var result = source.copy();
        while (result.size() > maximumTypes) {
            Aspect lowest = null;
            float weight = Float.POSITIVE_INFINITY;
            for (var aspect : result.aspects()) {
                float   candidate = result.amount(aspect);
                // Weight is the amount, scaled down by 0.9 for primals and up by 1.1 per compound
                // component and 1.05 per compound grandchild. So a primal at 4 (3.6) is dropped
                // before a compound at 4 built from one compound and primals (4.4).
                if (aspect.isPrimal()) {
                    candidate *= .9f;
                } else {
                    for (String component : aspect.components()) {
                        Aspect child = catalog.require(component);
                        if (!child.isPrimal()) {
                            candidate *= 1.1f;
                            for (String grandchild : child.components()) {
                                if (!catalog.require(grandchild).isPrimal()) {
                                    candidate *= 1.05f;
                                }
                            }
                        }
                    }
                }
                // The comparison is strict, so on a tie the first aspect in iteration order is
                // removed.
                if (candidate < weight) {
                    weight = candidate;
                    lowest = aspect;
                }
            }
            result.remove(lowest);
        }
        return result;
    }
}
