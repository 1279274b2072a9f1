/*
 * Single-slot container behind the pedestal. Every change goes through m_6836_ or m_8016_, and
 * both call m_6596_. On the server that call also sends a block update, so clients receive the
 * item through the update tag and packet. The item is saved under "Item", and the whole save tag
 * doubles as the update tag.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one item (slot 0): an infusion altar's center two blocks below the matrix, or one of the
 * components around it.
 */
public class ArcanePedestalBlockEntity extends BlockEntity implements Container {
    private ItemStack item = ItemStack.f_41583_;

    public ArcanePedestalBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ARCANE_PEDESTAL_ENTITY.get(), pos, state);
    }

    @Override public int m_6643_() { return 1; }
    @Override public int m_6893_() { return 1; }
    /**
     * Any slot other than 0 reads as empty, matching the container size of 1.
     */
    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; }
    @Override public boolean m_7983_() { return item.m_41619_(); }

    /**
     * Keeps the stack it is given whole: hands and automation (by m_6893_) put items on one at a
     * time, but an infusion's result may be several.
     */
    @Override public void m_6836_(int slot, ItemStack stack) {
        // Writes to any other slot are ignored.
        if (slot != 0) return;
        item = stack;
        m_6596_();
    }

    @Override public ItemStack m_7407_(int slot, int amount) {
        // Any positive amount removes the whole stack, so a multi-item result comes out at once.
        if (slot != 0 || amount <= 0 || item.m_41619_()) return ItemStack.f_41583_;
        return m_8016_(slot);
    }

    @Override public ItemStack m_8016_(int slot) {
        if (slot != 0) return ItemStack.f_41583_;
        ItemStack taken = item;
        item = ItemStack.f_41583_;
        m_6596_();
        return taken;
    }

    /**
     * Clearing reuses m_8016_, so it also marks the entity changed and notifies clients.
     */
    @Override public void m_6211_() { m_8016_(0); }

    /** Usable while this is still the pedestal at its position and the player is within 8 blocks. */
    @Override public boolean m_6542_(Player player) {
        // 64.0 is 8 squared, compared against the squared distance to the block centre.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    /** On the server the clients get the new item through the update tag. */
    @Override public void m_6596_() {
        super.m_6596_();
        // Skipped on the client and before a level is set.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }

    /**
     * The update tag is the full save, so clients see exactly what is stored.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }

    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
