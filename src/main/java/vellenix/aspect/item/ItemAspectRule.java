/*
 * Describes one aspect rule: the item ids or "*" it covers, an optional required tag, aspect
 * quantities, a generated flag and an NBT predicate. The compact constructor removes duplicate
 * items and turns a null nbt into ItemNbtPredicate.EMPTY. It rejects an empty item list, malformed
 * ids, and a wildcard that is not alone or has no tag. matches needs the item, the tag and the NBT
 * to pass together, and amounts turns quantities into catalog aspects.
 */
package vellenix.aspect.item;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.GeneratedAspectLimit;
import vellenix.aspect.recipe.InferenceLimits;

public record ItemAspectRule(
        List<String> items,
        String requiredTag,
        List<ItemAspectRule.Quantity> aspects,
        boolean generated,
        ItemNbtPredicate nbt) {

    public ItemAspectRule(List<String> items, String requiredTag, List<Quantity> aspects, boolean generated) {
        this(items, requiredTag, aspects, generated, ItemNbtPredicate.EMPTY);
    }

    public ItemAspectRule(List<String> items, String requiredTag, List<Quantity> aspects) {
        this(items, requiredTag, aspects, false);
    }

    public ItemAspectRule {
        // LinkedHashSet removes repeated ids but keeps the order in which they first appear.
        items = List.copyOf(new LinkedHashSet<>(items));
        aspects = List.copyOf(aspects);
        if (nbt == null) nbt = ItemNbtPredicate.EMPTY;

        if (items.isEmpty()) throw new IllegalArgumentException("Empty item membership");

        items.forEach(id -> {
            if (!id.equals("*")) checkId(id);
        });

        if (items.contains("*")) {
            // For example, ["*", "a:b"] throws, and so does ["*"] with a null tag.
            if (items.size() != 1 || requiredTag == null) {
                throw new IllegalArgumentException("Wildcard membership requires exactly one tag");
            }
        }

        if (requiredTag != null) checkId(requiredTag);
    }

    public boolean matches(String item, Predicate<String> hasTag) {
        return matches(item, hasTag, null);
    }

    public boolean matches(String item, Predicate<String> hasTag, CompoundTag tag) {
        return (items.contains(item) || items.contains("*"))
                && (requiredTag == null || hasTag.test(requiredTag))
                && nbt.matches(tag);
    }

    public AspectAmounts amounts(AspectCatalog catalog) {
        return amounts(catalog, InferenceLimits.server());
    }

    public AspectAmounts amounts(AspectCatalog catalog, InferenceLimits limits) {
        var result = new AspectAmounts();
        // Names the catalog cannot find are skipped, and repeated names are combined through
        // merge.
        aspects.forEach(quantity -> catalog.find(quantity.aspect())
                .ifPresent(aspect -> result.merge(aspect, quantity.amount())));

        return generated ? GeneratedAspectLimit.apply(result, catalog, limits) : result;
    }

    private static void checkId(String id) {
        // For example, "minecraft:stone" passes, while "Minecraft:Stone" fails because of the
        // capitals.
        if (!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid resource id: " + id);
        }
    }

    public record Quantity(String aspect, int amount) {
        public Quantity {
            // Amounts from 0 to 10000 inclusive are accepted.
            if (aspect == null || !aspect.matches("[a-z0-9_:./-]+") || amount < 0 || amount > 10_000) {
                throw new IllegalArgumentException("Invalid aspect quantity");
            }
        }
    }
}
