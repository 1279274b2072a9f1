// Stand-in for AE2's AEItemKey (host): an item with its tag, as the network stores it; equal keys are the same item and tag.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEItemKey extends AEKey {
    private final Item item;
    private final CompoundTag tag;

    private AEItemKey(Item item, CompoundTag tag) { this.item = item; this.tag = tag; }

    /** Null for an empty stack, which is no key. */
    public static AEItemKey of(ItemStack stack) { return stack.m_41619_() ? null : new AEItemKey(stack.m_41720_(), stack.m_41783_() == null ? null : stack.m_41783_().m_6426_()); }

    /** One item of the key. */
    public ItemStack toStack() {
        ItemStack stack = new ItemStack(item);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    @Override public Component getDisplayName() { return toStack().m_41786_(); }
    @Override public String getModId() { return ForgeRegistries.ITEMS.getKey(item).m_135827_(); }
    @Override public boolean equals(Object other) { return other instanceof AEItemKey key && key.item == item && Objects.equals(key.tag, tag); }
    @Override public int hashCode() { return 31 * item.hashCode() + Objects.hashCode(tag); }
}
