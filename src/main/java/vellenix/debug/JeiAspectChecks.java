/*
 * Turns every registered item, in sorted id order, into a typed item-stack ingredient and hands
 * that list to a JeiAspectIndex. It then drives the index to completion in one unbounded advance.
 * Each catalog aspect is compiled into a "!tag" predicate and run twice, once through the index
 * and once over the same ingredient list. The two resulting id lists must be equal. The first
 * failure is reported and returns 0, and a full pass returns 1.
 */
package vellenix.debug;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.client.search.AspectExpression;
import vellenix.compat.jei.JeiAspectIndex;

/**
 * Behind "verify_jei_aspects": JEI's aspect search ("!ignis") filters through an index that groups
 * ingredients by aspect profile. Over every registered item, with the server's aspects standing in
 * for the client's, the index must pick for each aspect exactly the items a plain item-by-item
 * filter picks, in the same order.
 */
class JeiAspectChecks {
    private JeiAspectChecks() {
    }

    static int verify(CommandSourceStack source) {
        // Sorting the registry keys fixes the ingredient order, so the comparison below checks
        // that the index keeps input order and not only the set of matches.
        List<ITypedIngredient<?>> ingredients = ForgeRegistries.ITEMS.getKeys().stream().sorted()
            .map(ForgeRegistries.ITEMS::getValue).filter(item -> item != Items.f_41852_)
            .<ITypedIngredient<?>>map(item -> ingredient(new ItemStack(item))).toList();
        // The index reads aspects through the same values function as the plain filter, so any
        // difference can only come from how the index groups and filters.
        JeiAspectIndex index = new JeiAspectIndex(ingredients.stream(), JeiAspectChecks::values);
        // The mixin finishes the index in one call for API requests; the same budget must finish it here.
        index.advance(Long.MAX_VALUE);
        // This stops before any query runs, so an unfinished index is never reported as a
        // per-aspect mismatch.
        if (!index.complete()) {
            source.m_81352_(Component.m_237113_("JEI aspect check failed: the index did not finish in one unbounded step"));
            return 0;
        }
        AspectCatalog catalog = TCAspects.catalog();
        for (Aspect aspect : catalog.all()) {
            String query = "!" + aspect.tag();
            // The name resolver gives a one-element list for a name the catalog knows and an empty
            // list otherwise.
            Predicate<AspectExpression.Values> predicate = AspectExpression.compile(query,
                name -> catalog.find(name).map(List::of).orElse(List.of()));
            // compile signals failure with the INVALID sentinel, which is compared by identity.
            if (predicate == AspectExpression.INVALID) {
                source.m_81352_(Component.m_237113_("JEI aspect check failed: " + query + " does not compile"));
                return 0;
            }
            List<ResourceLocation> indexed = index.filter(predicate).map(JeiAspectChecks::id).toList();
            List<ResourceLocation> plain = ingredients.stream()
                .filter(ingredient -> {
                    // A stack without aspects yields null and is excluded, which is the same rule
                    // the index applies.
                    AspectExpression.Values values = values(ingredient.getItemStack().orElseThrow());
                    return values != null && predicate.test(values);
                }).map(JeiAspectChecks::id).toList();
            // List.equals checks both membership and order, and the message shows both full lists.
            if (!indexed.equals(plain)) {
                source.m_81352_(Component.m_237113_("JEI aspect check failed: " + query + " finds " + indexed
                    + " through the index but " + plain + " item by item"));
                return 0;
            }
        }
        int items = ingredients.size();
        int aspects = catalog.all().size();
        source.m_288197_(() -> Component.m_237113_("JEI aspect checks passed: " + items + " items searched for each of "
            + aspects + " aspects, alike through the index and item by item."), false);
        return 1;
    }

    /** As ClientAspectSearch.values: null for a stack without aspects, which no search finds. */
    private static AspectExpression.Values values(ItemStack stack) {
        return ItemStackAspects.resolve(stack).map(AspectExpression.Values::of).orElse(null);
    }

    /**
     * The wrapper returns the stack for getIngredient, which is what getItemStack() later reads
     * back in the plain filter and in id().
     */
    private static ITypedIngredient<ItemStack> ingredient(ItemStack stack) {
        return new ITypedIngredient<>() {
            @Override public IIngredientType<ItemStack> getType() { return VanillaTypes.ITEM_STACK; }
            @Override public ItemStack getIngredient() { return stack; }
        };
    }

    /**
     * orElseThrow relies on every ingredient being an item stack, which holds because ingredient()
     * builds nothing else.
     */
    private static ResourceLocation id(ITypedIngredient<?> ingredient) {
        return ForgeRegistries.ITEMS.getKey(Objects.requireNonNull(ingredient.getItemStack().orElseThrow()).m_41720_());
    }
}
