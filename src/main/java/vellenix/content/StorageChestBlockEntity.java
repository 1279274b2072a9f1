/*
 * Holds a chest inventory sized by its StorageChestBlock and keeps the block's OPEN property
 * matching the viewer count. On the server, tick runs every 20 game ticks while f_59605_ is null.
 * In a VOID_CHEST block it lowers damage on void tools by one. Every 40 ticks it hands devices
 * that need repair to DeviceVisRepair, which pays from VisNetwork at the chest. repairCredit
 * carries partial repair state and is saved under RepairCredit.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chest sized by its block that mends void tools in a void chest and repairs devices from vis. */
public class StorageChestBlockEntity extends ChestBlockEntity {

    public static final TagKey<Item> VOID_TOOLS =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.parse("thaumcraft:void_tools"));

    private CompoundTag repairCredit = new CompoundTag();

    public StorageChestBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.STORAGE_CHEST_ENTITY.get(), pos, state);
        // The item list is sized through m_6643_, which reads this entity's block state for the
        // capacity.
        this.m_6520_(NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_));
    }

    @Override
    public int m_6643_() {
        // Assumes the entity sits on a StorageChestBlock; any other block makes this cast throw
        // ClassCastException.
        return ((StorageChestBlock) this.m_58900_().m_60734_()).capacity();
    }

    @Override
    protected Component m_6820_() {
        return this.m_58900_().m_60734_().m_49954_();
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new StorageChestMenu(id, inventory, this);
    }

    @Override
    protected void m_142151_(Level level, BlockPos pos, BlockState state, int oldCount, int newCount) {
        super.m_142151_(level, pos, state, oldCount, newCount);
        boolean open = state.m_61143_(StorageChestBlock.OPEN);
        // Writes only on a real change, so no identical state is resent. Flag 2 sends the update
        // to clients.
        if (open != newCount > 0) {
            level.m_7731_(pos, state.m_61124_(StorageChestBlock.OPEN, newCount > 0), 2);
        }
    }

    static void tick(Level level, BlockPos pos, BlockState state, StorageChestBlockEntity tile) {
        long time = level.m_46467_();
        if (time % 20L != 0L || tile.f_59605_ != null) {
            return;
        }
        // Resets OPEN when it is still set but no player has the chest open.
        if (state.m_61143_(StorageChestBlock.OPEN) && ChestBlockEntity.m_59086_(level, pos) == 0) {
            level.m_7731_(pos, state.m_61124_(StorageChestBlock.OPEN, false), 2);
        }
        boolean voidChest = state.m_60713_(TCArcane.VOID_CHEST.get());
        boolean dirty = false;
        for (ItemStack stack : tile.m_7086_()) {
            // Stacks for which m_41768_ is false need neither repair path.
            if (!stack.m_41768_()) {
                continue;
            }
            if (voidChest && stack.m_204117_(VOID_TOOLS)) {
                // One point per 20-tick pass, so 100 damage takes 2000 ticks.
                stack.m_41721_(stack.m_41773_() - 1);
                dirty = true;
            }
            // Passes already fall on multiples of 20, so this runs on every other pass.
            if (time % 40L == 0L && DeviceVisRepair.needsRepair(stack)) {
                dirty |= DeviceVisRepair.repair(stack, level, null,
                        tile.repairCredit, (aspect, amount) -> {
                            // Marks the entity changed as soon as any vis is drawn, even if repair
                            // reports no change.
                            int drawn = VisNetwork.drain(level, pos, aspect, amount);
                            if (drawn > 0) {
                                tile.m_6596_();
                            }
                            return drawn;
                        });
            }
        }
        if (dirty) {
            tile.m_6596_();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("RepairCredit", this.repairCredit.m_6426_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.repairCredit = tag.m_128469_("RepairCredit");
    }
}
