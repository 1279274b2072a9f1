/*
 * Stores an arcane workbench's items in eleven slots: 0–8 are the crafting grid, 10 holds the
 * wand, and 9 always stays empty. The same storage serves the menu and, through a sided wrapper,
 * automation, which can only reach the wand slot. Every change marks the block dirty and, on the
 * server, sends a block update so clients see the new contents.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public class ArcaneWorkbenchBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    /**
     * Slot indices 0–8 are read by the menu's grid, 10 by its wand slot; 9 is never handed out or
     * filled.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(11, ItemStack.f_41583_);
    private LazyOptional<IItemHandler> automation = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));

    public ArcaneWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) TCArcane.ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return 11;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Slot 9 always reads as empty, whatever the list holds.
        return slot == 9 ? ItemStack.f_41583_ : items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Removing from slot 9 yields nothing and does not mark the block changed.
        if (slot == 9) return ItemStack.f_41583_;
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        // Only a removal that actually took items marks the block changed.
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Writes to slot 9 are dropped silently, so it can never hold a stack.
        if (slot == 9) return;
        items.set(slot, stack);
        // The stack is stored first and then trimmed in place, so an oversized stack is clamped to
        // the container limit.
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while this exact entity is still registered at its position and the player's
        // distance measure to the block centre is at most 64.0.
        return f_58857_ != null
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    public boolean m_7013_(int slot, ItemStack stack) {
        // The grid takes any item, slot 9 takes nothing, and slot 10 takes only a valid wand.
        return slot < 9 || slot == 10 && validWand(stack);
    }

    public static boolean validWand(ItemStack stack) {
        // A valid wand is a CastingWandItem that is neither a staff nor a virtual conduit.
        return stack.m_41720_() instanceof CastingWandItem casting
                && !casting.isStaff(stack)
                && !casting.isVirtualConduit(stack);
    }

    public int[] m_7071_(Direction direction) {
        // Every side exposes slot 10 alone, so automation can never touch the crafting grid.
        return new int[]{10};
    }

    public boolean m_7155_(int slot, ItemStack stack, Direction direction) {
        return slot == 10 && validWand(stack);
    }

    public boolean m_7157_(int slot, ItemStack stack, Direction direction) {
        return slot == 10;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        // Slot 9 is forced empty after loading, so saved data cannot leave an item there.
        items.set(9, ItemStack.f_41583_);
    }

    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // Only the server sends the update, with the same state as old and new and flag 2.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    public Component m_5446_() {
        return Component.m_237115_("container.arcaneworkbench");
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new ArcaneWorkbenchMenu(id, inventory, this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction direction) {
        // The handler is returned only while m_58901_() is false; otherwise the lookup falls
        // through to the parent.
        if (capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_()) return automation.cast();
        return super.getCapability(capability, direction);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        automation.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh optional is built because the old one was invalidated and stays unusable.
        automation = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    }

    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
