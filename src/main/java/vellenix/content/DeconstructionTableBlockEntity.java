/*
 * Runs a one-slot table on the server that uses up one accepted item per 40-tick cycle and may
 * roll a primal aspect from it. The rolled aspect is held as pending until a player who is viewing
 * the table claims it into their knowledge pool. tick drives the countdown and claim clears the
 * pending aspect. Inventory changes, claims and name changes call sync, which marks the entity
 * dirty and pushes the full saved tag to clients. While an aspect is pending, processing stalls.
 * Automation reaches the slot from every side except the top.
 */
package vellenix.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.client.ClientItemAspects;
import vellenix.research.KnowledgeSavedData;

public class DeconstructionTableBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    private Aspect pending;
    private int remaining;
    private String customName = "";

    /**
     * Last stack checked by acceptsCurrent, kept as a one-item copy, with the verdict that accepts
     * gave for it.
     */
    private ItemStack cachedCheckItem = ItemStack.EMPTY;
    private boolean cachedCheckAccepts;

    /**
     * Reuses the cached verdict while the slot stack matches the cached copy and resolves aspects
     * again otherwise. An empty slot resets the cache and returns false.
     */
    private boolean acceptsCurrent()
    {
        var stack = getItem(0);
        if (stack.isEmpty())
        {
            cachedCheckItem = ItemStack.EMPTY;
            cachedCheckAccepts = false;
            return false;
        }

        if (ItemStack.matches(stack, cachedCheckItem))
            return cachedCheckAccepts;

        cachedCheckItem = stack.copyWithCount(1);
        cachedCheckAccepts = accepts(stack);
        return cachedCheckAccepts;
    }

    /**
     * Three item-handler views: the DOWN wrapper serves every non-null side except UP, the UP
     * wrapper serves the top, and the unsided wrapper serves null. reviveCaps rebuilds all three
     * after invalidateCaps.
     */
    private LazyOptional<IItemHandler> sided = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
    private LazyOptional<IItemHandler> top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    private LazyOptional<IItemHandler> unsided = LazyOptional.of(() -> new InvWrapper(this));

    public DeconstructionTableBlockEntity(BlockPos pos, BlockState state)
    {
        super(TCArcane.DECONSTRUCTION_TABLE_ENTITY.get(), pos, state);
    }

    /**
     * Only stacks whose aspects resolve to a non-empty set qualify. Server-side placement and the
     * tick both rely on this check.
     */
    public static boolean accepts(ItemStack stack)
    {
        return !stack.isEmpty() && ItemStackAspects.resolve(stack).filter(aspects -> !aspects.isEmpty()).isPresent();
    }

    public Aspect pending()
    {
        return pending;
    }

    public int remaining()
    {
        return remaining;
    }

    /**
     * The cycle runs on the server only. With remaining at 0 and an accepted item, the first tick
     * sets 40 and drops it to 39. Each later tick counts down, and the tick that reaches 0 (the
     * 40th) uses up an item.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, DeconstructionTableBlockEntity blockEntity)
    {
        if (level.isClientSide)
            return;

        // If an aspect waits unclaimed or the slot holds nothing acceptable, progress resets.
        // Taking the item out mid-cycle therefore restarts it from 40 later.
        if (blockEntity.pending != null || !blockEntity.acceptsCurrent())
        {
            blockEntity.remaining = 0;
            return;
        }

        var started = blockEntity.remaining == 0;
        if (started)
            blockEntity.remaining = 40;

        // Clients are synced only when a cycle starts; the menu's data slot carries the countdown
        // in between.
        if (--blockEntity.remaining != 0)
        {
            if (started)
                blockEntity.sync();
            return;
        }

        // acceptsCurrent passed on this tick, which means a non-empty resolve was already found
        // for this stack.
        var input = ItemStackAspects.resolve(blockEntity.getItem(0)).orElseThrow();
        // Summed primals set the odds: nextInt(80) yields 0–79, so a total of 20 gives 20/80 = 25%
        // and a total of 80 or more always succeeds. The aspect is then chosen by a uniform index,
        // not weighted by amount.
        var primals = TCAspects.catalog().toPrimals(input, AspectCatalog.Reduction.SUM);
        if (level.random.nextInt(80) < primals.total() && !primals.isEmpty())
            blockEntity.pending = primals.aspects().get(level.random.nextInt(primals.size()));

        // One item is used up whether or not an aspect was rolled.
        blockEntity.items.get(0).shrink(1);
        blockEntity.sync();
    }

    /**
     * Succeeds only for an in-range player whose open menu belongs to this table. It adds one
     * point of the pending aspect to that player's pool, then clears and syncs. On failure the
     * pending aspect stays.
     */
    public boolean claim(ServerPlayer player)
    {
        if (pending == null || !stillValid(player) || !(player.containerMenu instanceof DeconstructionTableMenu menu) || menu.table() != this)
            return false;

        var aspect = pending;
        KnowledgeSavedData.get(player.server).update(player, player.getRandom()::nextInt, knowledge -> {
            knowledge.changePool(aspect, (short) 1);
            return true;
        });
        pending = null;
        sync();
        return true;
    }

    @Override
    public int getContainerSize()
    {
        return 1;
    }

    @Override
    public boolean isEmpty()
    {
        return items.get(0).isEmpty();
    }

    @Override
    public ItemStack getItem(int slot)
    {
        return slot == 0 ? items.get(0) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount)
    {
        var removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty())
            sync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot)
    {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack)
    {
        if (slot != 0)
            return;
        // Stores a copy capped at 64, so a 100-count stack is held as 64.
        items.set(0, stack.copyWithCount(Math.min(64, stack.getCount())));
        sync();
    }

    @Override
    public void clearContent()
    {
        // NonNullList.clear refills the slot with EMPTY instead of shrinking the list.
        items.clear();
        sync();
    }

    @Override
    public boolean stillValid(Player player)
    {
        // The entity must still be the one at its position, and the player must be within 8 blocks
        // of the block centre (64 is the squared distance).
        return level != null
            && level.getBlockEntity(worldPosition) == this
            && player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack)
    {
        // Rejects other slots, empty stacks, and tables that are unplaced or removed.
        if (slot != 0 || stack.isEmpty() || level == null || isRemoved())
            return false;

        // The client resolves aspects through ClientItemAspects.
        return level.isClientSide ? ClientItemAspects.resolve(stack).filter(result -> !result.amounts().isEmpty()).isPresent() : accepts(stack);
    }

    @Override
    public int[] getSlotsForFace(Direction face)
    {
        // The top face exposes no slots. Every other face exposes slot 0 for both insertion and
        // extraction.
        return face == Direction.UP ? new int[0] : new int[] {0};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction face)
    {
        return face != Direction.UP && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face)
    {
        return slot == 0 && face != Direction.UP;
    }

    public void setCustomName(String name)
    {
        customName = name;
        sync();
    }

    @Override
    public Component getDisplayName()
    {
        // An empty custom name means the translated default; only a non-empty name is saved.
        return customName.isEmpty() ? Component.translatable("block.thaumcraft.deconstruction_table") : Component.literal(customName);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player)
    {
        return new DeconstructionTableMenu(id, inventory, this);
    }

    /**
     * On the server, the block update makes clients receive getUpdatePacket. That packet carries
     * the full saved tag: items, pending aspect and name.
     */
    public void sync()
    {
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag)
    {
        super.saveAdditional(tag);
        ContainerHelper.saveAllItems(tag, items);
        // The pending aspect is stored by its tag. On load, an unknown or missing tag gives null.
        if (pending != null)
            tag.putString("Aspect", pending.tag());
        if (!customName.isEmpty())
            tag.putString("CustomName", customName);
    }

    @Override
    public void load(CompoundTag tag)
    {
        super.load(tag);
        items.clear();
        ContainerHelper.loadAllItems(tag, items);
        pending = TCAspects.catalog().find(tag.getString("Aspect")).orElse(null);
        customName = tag.getString("CustomName");
        // The countdown is not saved, so a reloaded table, or one updated from a packet, restarts
        // its cycle from zero.
        remaining = 0;
    }

    @Override
    public CompoundTag getUpdateTag()
    {
        return saveWithoutMetadata();
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side)
    {
        // Other capabilities, and any request to a removed entity, go to the default handling.
        if (capability != ForgeCapabilities.ITEM_HANDLER || isRemoved())
            return super.getCapability(capability, side);

        // A null side gets the unsided view, UP gets the top view, and every other side gets the
        // DOWN-sided view.
        return (side == null ? unsided : side == Direction.UP ? top : sided).cast();
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        sided.invalidate();
        top.invalidate();
        unsided.invalidate();
    }

    @Override
    public void reviveCaps()
    {
        super.reviveCaps();
        // The invalidated optionals stay invalid, so fresh ones are needed after revival.
        sided = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
        top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
        unsided = LazyOptional.of(() -> new InvWrapper(this));
    }
}
