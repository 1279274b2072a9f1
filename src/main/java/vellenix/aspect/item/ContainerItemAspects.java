/*
 * Collects the aspects stored inside a filled essentia container and returns them as extra aspects
 * with an empty intrinsic part. A stack qualifies only if its item is a StoredAspectItem and is
 * also a jar, a phial, or in the essentia_containers tag. Amounts of zero or less are dropped, and
 * a stack with nothing left gives null rather than an empty split.
 */
package vellenix.aspect.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.content.EssentiaJarItem;
import vellenix.content.EssentiaPhialItem;
import vellenix.content.StoredAspectItem;

final class ContainerItemAspects {
    private static final TagKey<Item> CONTAINERS = ItemTags.create(ResourceLocation.parse("thaumcraft:essentia_containers"));

    private ContainerItemAspects() {
    }

    static StackAspectBonuses.Split filled(ItemStack stack) {
        var item = stack.m_41720_();

        if (!(item instanceof StoredAspectItem stored)
                || !(item instanceof EssentiaJarItem
                    || item instanceof EssentiaPhialItem
                    || stack.m_204117_(CONTAINERS))) {
            return null;
        }

        var contents = new AspectAmounts();
        stored.storedAspects(stack).view().forEach((aspect, amount) -> {
            if (amount > 0) contents.add(aspect, amount);
        });

        return contents.isEmpty() ? null : new StackAspectBonuses.Split(new AspectAmounts(), contents);
    }
}
