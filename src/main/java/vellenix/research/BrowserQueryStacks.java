/*
 * Builds normalised NBT keys for item stacks so that stacks differing only in stripped data
 * compare equal, checks stacks for eligibility, and enumerates candidate stacks from the
 * registries.
 */
package vellenix.research;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.CastingWandItem;
import vellenix.content.StoredAspectItem;

public class BrowserQueryStacks {
    /**
     * For a CastingWandItem, a fresh stack carries only the rod, cap and a sceptre flag, so other
     * wand data never changes the key; other stacks go through key().
     */
    public static CompoundTag recipeKey(ItemStack stack) {
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            ItemStack key = new ItemStack(stack.m_41720_());
            CompoundTag tag = key.m_41784_();
            tag.m_128359_("rod", wand.rod(stack).tag);
            tag.m_128359_("cap", wand.cap(stack).tag);
            // The flag is written only when true, so a non-sceptre wand's key has no sceptre entry
            // at all.
            if (wand.isSceptre(stack)) tag.m_128379_("sceptre", true);
            return key.m_41739_(new CompoundTag());
        }
        return key(stack);
    }

    public static boolean eligible(ItemStack stack) {
        // An empty stack is never eligible; an untagged stack always is, and a tagged one only if
        // m_263179_ of its tag is at most 16,384.
        return !stack.m_41619_() && (!stack.m_41782_() || stack.m_41783_().m_263179_() <= 16_384);
    }

    public static CompoundTag key(ItemStack stack) {
        ItemStack identity = stack.m_255036_(1);
        CompoundTag key = identity.m_41739_(new CompoundTag());
        // Removals act on the nested "tag" compound of the serialised copy.
        CompoundTag tag = key.m_128469_("tag");
        // StoredAspectItem stacks keep Damage, RepairCost and display, so two of them differing
        // only there get different keys.
        if (!(stack.m_41720_() instanceof StoredAspectItem)) {
            tag.m_128473_("Damage");
            tag.m_128473_("RepairCost");
            tag.m_128473_("display");
        }
        if (stack.m_41720_() instanceof CastingWandItem) {
            // Wands drop these six entries, so wands differing only in them share a key.
            for (String name : List.of("aer", "terra", "ignis", "aqua", "ordo", "perditio")) tag.m_128473_(name);
        }
        // Dropping an emptied tag makes, for example, a sword whose tag held only Damage produce
        // the same key as an untagged sword.
        if (tag.m_128456_()) key.m_128473_("tag");
        return key;
    }

    public static void enumerate(Consumer<ItemStack> out) {
        // One default stack for each registered item except Items.f_41852_.
        for (Item item : ForgeRegistries.ITEMS.getValues()) if (item != Items.f_41852_) out.accept(new ItemStack(item));
        for (Potion potion : ForgeRegistries.POTIONS.getValues()) {
            if (potion == Potions.f_43598_) continue;
            // Each potion other than Potions.f_43598_ is applied to each of the four listed items,
            // so N such potions give 4N stacks.
            for (Item item : List.of(Items.f_42589_, Items.f_42736_, Items.f_42739_, Items.f_42738_)) out.accept(PotionUtils.m_43549_(new ItemStack(item), potion));
        }
    }
}
