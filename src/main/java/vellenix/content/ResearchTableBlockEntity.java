/*
 * Backs the master part of a research table: a two-slot inventory (scribing tools in slot 0,
 * research notes in slot 1), a set of bonus aspect tags rebuilt on a tick countdown, and the
 * server-side handling of player research actions. On a ServerLevel, tick hands the bonus
 * recalculation to a background executor with copied inputs and a seed, then applies the result
 * back on the server thread. act checks the player and open menu, builds a ResearchTableActions
 * state from the slots and bonuses, and commits the knowledge change against a revision before
 * writing slots, bonuses and consumed materials. The batching flag keeps each multi-step edit down
 * to one changed() call.
 */
package vellenix.content;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchTableActions;
import vellenix.research.ResearchTableBonuses;
import vellenix.research.ScanRules;

import thaumcraft.api.IScribeTools;

public class ResearchTableBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Item tag for ink materials, counted and consumed by DUPLICATE.
     */
    private static final TagKey<Item> INKS = ItemTags.create(ResourceLocation.parse("thaumcraft:inks"));
    /**
     * Insertion-ordered, so bonuses are saved in the order they were added; outside callers only
     * get a copy through bonuses().
     */
    private final Set<String> bonuses = new LinkedHashSet<>();
    /**
     * Countdown advanced each tick by ResearchTableBonuses.nextCounter; a recalculation starts
     * only when it reaches 0, and loading clamps it to 0..601.
     */
    private int nextRecalc;
    /**
     * While true, slot edits skip changed(), so the code that set it must call changed() once
     * after clearing it.
     */
    private boolean batching;
    /**
     * Set when a background recalculation starts and cleared when its result returns, so at most
     * one runs at a time per table.
     */
    private boolean recalcInFlight;
    /**
     * Slot 0 takes whatever ScribingToolsItem.accepts allows, and slot 1 takes only
     * ResearchNotesItem items.
     */
    public final ItemStackHandler items = new ItemStackHandler(2) {
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0 ? ScribingToolsItem.accepts(stack) : stack.m_41720_() instanceof ResearchNotesItem; }
        @Override protected void onContentsChanged(int slot) { if (!batching) changed(); }
    };
    // External automation view (hoppers/pipes), only on the master part; a finished
    // Research Discovery is never insertable into the notes slot by automation.
    private final IItemHandler automation = new IItemHandler() {
        // Automation sees the slots only on the master part while m_58901_() is false; otherwise
        // reads return an empty stack and inserts and extracts do nothing.
        private boolean accessible() { return owner() && !m_58901_(); }
        @Override public int getSlots() { return 2; }
        @Override public ItemStack getStackInSlot(int slot) { return accessible() ? items.getStackInSlot(slot) : ItemStack.f_41583_; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            // Slot 1 also refuses the DISCOVERY item, while slot 0 applies only the inventory's
            // own check.
            return accessible() && items.isItemValid(slot, stack) && (slot == 0 || !stack.m_150930_((Item) TCItems.DISCOVERY.get()));
        }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A refused stack comes back whole, which tells the caller nothing was inserted.
            return isItemValid(slot, stack) ? items.insertItem(slot, stack, simulate) : stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return accessible() ? items.extractItem(slot, amount, simulate) : ItemStack.f_41583_;
        }
    };
    /**
     * Replaced in reviveCaps because invalidateCaps invalidates this instance.
     */
    private LazyOptional<IItemHandler> inventoryCapability = LazyOptional.of(() -> automation);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // Other parts fall through to super, so pipes attached there get no item handler from this
        // table.
        if (capability == ForgeCapabilities.ITEM_HANDLER && owner() && !m_58901_()) return inventoryCapability.cast();
        return super.getCapability(capability, side);
    }
    @Override public void invalidateCaps() { super.invalidateCaps(); inventoryCapability.invalidate(); }
    @Override public void reviveCaps() { super.reviveCaps(); inventoryCapability = LazyOptional.of(() -> automation); }

    /**
     * PLACE and ERASE share one call; ERASE passes a null aspect.
     */
    public enum Action { PLACE, ERASE, COMBINE, DUPLICATE, SYNTHESIZE }

    public ResearchTableBlockEntity(BlockPos position, BlockState state) {
        super((BlockEntityType<?>) TCTables.TABLE_ENTITY.get(), position, state);
    }

    public Set<String> bonuses() { return Set.copyOf(bonuses); }
    /**
     * True only when the block state's PART property is MASTER.
     */
    public boolean owner() { return m_58900_().m_61143_(TableBlock.PART) == TableBlock.Part.MASTER; }

    /**
     * Requires the same level, a live master entity that is still the one registered at its
     * position, and an m_20275_ distance of at most 64 from the block centre.
     */
    public boolean valid(Player player) {
        return f_58857_ != null && player.m_9236_() == f_58857_ && !m_58901_() && owner()
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_()+0.5, f_58858_.m_123342_()+0.5, f_58858_.m_123343_()+0.5) <= 64;
    }

    public static void tick(Level level, BlockPos position, BlockState state, ResearchTableBlockEntity table) {
        // Clients and non-master parts never recalculate.
        if (level.f_46443_ || !table.owner()) return;
        table.nextRecalc = ResearchTableBonuses.nextCounter(table.nextRecalc);
        // The counter still advances while a recalculation is pending, but no new one starts until
        // the flag clears.
        if (table.nextRecalc != 0 || table.recalcInFlight) return;
        if (level instanceof ServerLevel serverLevel) {
            // The worker gets a copy of the bonuses and an environment snapshot, so it never reads
            // live table or level state.
            Set<String> existing = Set.copyOf(table.bonuses);
            ResearchTableBonuses.Environment env = ResearchTableEnvironment.snapshot(serverLevel, position);
            List<String> order = TCAspects.catalog().all().stream().map(aspect -> aspect.tag()).toList();
            // The seed is drawn on the server thread and the worker builds its own RandomSource
            // from it, keeping the level's random source on one thread.
            long seed = level.f_46441_.m_188505_();
            table.recalcInFlight = true;
            CompletableFuture.supplyAsync(() -> ResearchTableBonuses.recalculate(
                    existing, env, order, RandomSource.m_216335_(seed)::m_188503_), Util.m_183991_())
                    .whenComplete((computed, error) -> serverLevel.m_7654_().execute(() -> {
                        table.recalcInFlight = false;
                        // The flag is cleared before any check, so a failed or discarded run still
                        // lets the next countdown start a new one; results are dropped if the
                        // table was removed or moved to another level.
                        if (error != null || computed == null || table.m_58901_() || table.f_58857_ != serverLevel)
                            return;
                        // An unchanged set sends no update.
                        if (!table.bonuses.equals(computed)) {
                            table.bonuses.clear();
                            table.bonuses.addAll(computed);
                            table.changed();
                        }
                    }));
            return;
        }
        // Non-server path: recalculates inline using the level's own random source.
        Set<String> existing = table.bonuses;
        Set<String> next = ResearchTableBonuses.recalculate(existing, new ResearchTableEnvironment(level, position), TCAspects.catalog().all().stream().map(aspect -> aspect.tag()).toList(), level.f_46441_::m_188503_);
        if (!table.bonuses.equals(next)) {
            table.bonuses.clear();
            table.bonuses.addAll(next);
            table.changed();
        }
    }

    /**
     * Marks the entity dirty and, on the server, calls m_7260_ with identical old and new states
     * and flag 2.
     */
    private void changed() { m_6596_(); if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2); }

    /**
     * Server-only; empties both slots, clears bonuses and resets the countdown as one batch, then
     * sends a single update.
     */
    public void dropContents() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        batching = true;
        try {
            for (int slot = 0; slot < 2; slot++) {
                ItemStack stack = items.getStackInSlot(slot);
                // The slot is emptied before its stack is spawned, so the inventory no longer
                // holds the dropped stack.
                items.setStackInSlot(slot, ItemStack.f_41583_);
                Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(), stack);
            }
            bonuses.clear();
            nextRecalc = 0;
        } finally {
            batching = false;
        }
        changed();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag inventory = new ListTag();
        for (int slot = 0; slot < 2; slot++) {
            // Empty slots are not written, so loading leaves them empty.
            if (!items.getStackInSlot(slot).m_41619_()) {
                // The stack's own count is stored as a byte, so keep the true count separately.
                ItemStack stack = items.getStackInSlot(slot);
                CompoundTag row = stack.m_41739_(new CompoundTag());
                row.m_128344_("Slot", (byte) slot);
                // A stack of 200, for example, keeps 200 here even though a byte cannot hold that
                // value.
                row.m_128405_("FullCount", stack.m_41613_());
                inventory.add(row);
            }
        }
        tag.m_128365_("Inventory", inventory); tag.m_128405_("nextRecalc", nextRecalc);
        ListTag list = new ListTag();
        for (String bonus : bonuses) { CompoundTag row = new CompoundTag(); row.m_128359_("tag", bonus); list.add(row); }
        tag.m_128365_("bonusAspects", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Loading runs in batching mode so restoring slots does not mark the entity dirty or send
        // updates.
        super.m_142466_(tag); batching = true;
        try {
            // Both slots are cleared first, so a slot with no saved row ends up empty.
            items.setStackInSlot(0, ItemStack.f_41583_); items.setStackInSlot(1, ItemStack.f_41583_);
            ListTag inventory = tag.m_128437_("Inventory", 10);
            // At most two rows are read; the slot byte is read unsigned and anything at or above 2
            // is skipped.
            for (int i = 0; i < Math.min(2, inventory.size()); i++) {
                CompoundTag row = inventory.m_128728_(i); int slot = Byte.toUnsignedInt(row.m_128445_("Slot"));
                if (slot < 2) {
                    // Read the stack with a count of one, then restore the full saved count.
                    CompoundTag normalized = row.m_6426_();
                    // Rows without FullCount keep their stored Count and are read as is.
                    if (row.m_128425_("FullCount", 3)) normalized.m_128344_("Count", (byte) 1);
                    ItemStack stack = ItemStack.m_41712_(normalized);
                    // A negative FullCount becomes 0.
                    if (row.m_128425_("FullCount", 3)) stack.m_41764_(Math.max(0, row.m_128451_("FullCount")));
                    items.setStackInSlot(slot, stack);
                }
            }
            // Out-of-range counters are clamped, e.g. 900 becomes 601 and -5 becomes 0.
            nextRecalc = Math.max(0, Math.min(601, tag.m_128451_("nextRecalc"))); bonuses.clear();
            ListTag list = tag.m_128437_("bonusAspects", 10);
            // Tags the aspect catalog cannot find are dropped on load.
            for (int i = 0; i < list.size(); i++) { String aspect = list.m_128728_(i).m_128461_("tag"); if (TCAspects.catalog().find(aspect).isPresent()) bonuses.add(aspect); }
        } finally { batching = false; }
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * Covers a box from one block before the master in x and z to two blocks past it, and two
     * blocks high.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_.m_7918_(-1,0,-1), f_58858_.m_7918_(2,2,2)); }
    @Override public Component m_5446_() { return Component.m_237115_("container.thaumcraft.research_table"); }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return new ResearchTableMenu(id, inventory, this); }

    /**
     * Returns false on any rejection; table slots, bonuses and the player's inventory are changed
     * only after the knowledge change is accepted.
     */
    public boolean act(ServerPlayer player, Action action, int q, int r, @Nullable String first, @Nullable String second) {
        if (!valid(player) || !(player.f_36096_ instanceof ResearchTableMenu menu) || menu.table() != this) return false;
        KnowledgeSavedData holder = KnowledgeSavedData.get(player.m_20194_());
        // The revision is read before the snapshot and passed to replace, so the commit fails if
        // the knowledge changed after it was read.
        long revision = holder.revision(player.m_20148_());
        Optional<PlayerKnowledge> known = holder.snapshot(player.m_20148_());
        if (known.isEmpty()) return false;
        ItemStack noteStack = items.getStackInSlot(1);
        // Anything other than research notes in slot 1 is treated as having no note.
        ResearchNoteNbt.ReadResult read = noteStack.m_41720_() instanceof ResearchNotesItem
                ? ResearchNoteNbt.read(noteStack.m_41783_(), TCAspects.catalog())
                : new ResearchNoteNbt.ReadResult(Optional.empty(), List.of());
        // Note count is 0 when no note was parsed, even if slot 1 holds items.
        ResearchTableActions.State state = new ResearchTableActions.State(read.note(), read.note().isPresent() ? noteStack.m_41613_() : 0, ScribingToolsItem.ink(items.getStackInSlot(0)), bonuses);
        ResearchTableActions actions = new ResearchTableActions(TCAspects.catalog(), ResearchCatalogs.catalog(), ResearchCatalogs::enabled);
        ResearchTableActions.Result result = switch (action) {
            case PLACE, ERASE -> actions.place(state, known.orElseThrow(), new ResearchHex(q,r), action == Action.ERASE ? null : first, f_58857_.f_46441_::m_188501_);
            case SYNTHESIZE -> actions.synthesize(state, known.orElseThrow(), first, TCConfig.SERVER.aspectPoolSoftCap.get());
            case COMBINE -> actions.combine(state, known.orElseThrow(), first, second, TCConfig.SERVER.aspectPoolSoftCap.get());
            // DUPLICATE gets the totals of matching paper (Items.f_42516_) and INKS items across
            // the player's f_35974_ stacks.
            case DUPLICATE -> actions.duplicate(state, known.orElseThrow(), count(player, stack -> stack.m_150930_(Items.f_42516_)), count(player, stack -> stack.m_204117_(INKS)));
        };
        if (!result.accepted()) return false;
        ResearchTableActions.Change change = result.change().orElseThrow();
        // Without a new note in the change, the current note stack is kept as a copy.
        ItemStack nextNote = noteStack.m_41777_();
        if (change.table().note().isPresent()) {
            nextNote = ResearchNotesItem.create(change.table().note().orElseThrow());
            // The old tag is copied onto the new stack before the note is written, so other tag
            // entries survive while note data is overwritten.
            if (noteStack.m_41782_()) nextNote.m_41751_(noteStack.m_41783_().m_6426_());
            ResearchNoteNbt.write(nextNote.m_41784_(), change.table().note().orElseThrow());
            nextNote.m_41764_(change.table().noteCount());
        }
        ItemStack tools = items.getStackInSlot(0).m_41777_();
        // Ink is set on a copy of the tools, and only when the item implements IScribeTools.
        if (tools.m_41720_() instanceof IScribeTools scribe) scribe.setInk(tools, change.table().ink());
        // Commit the knowledge change first; the table and the inventory are only
        // touched once the saved data has accepted it for this revision.
        if (!holder.replace(player, revision, change.knowledge(), null)) return false;
        // Apply slots, bonuses and consumed materials as one batch with a single update.
        batching = true;
        // Materials are taken from the player only after the slot writes in this same batch.
        try {
            items.setStackInSlot(0, tools);
            items.setStackInSlot(1, nextNote);
            bonuses.clear();
            bonuses.addAll(change.table().bonuses());
            consume(player, stack -> stack.m_150930_(Items.f_42516_), change.paper());
            consume(player, stack -> stack.m_204117_(INKS), change.inkSac());
        } finally {
            batching = false;
        }
        changed();
        // The player inventory is marked changed and the menu's m_38946_ is called so both reflect
        // the consumed items and new slots.
        player.m_150109_().m_6596_();
        menu.m_38946_();
        // Plays the orb sound at the player with the pitch the change supplied.
        change.orbPitch().ifPresent(pitch -> f_58857_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.2F, pitch));
        // The learn sound plays at the table when research completes now and on every accepted
        // duplicate.
        if (change.completedNow() || action == Action.DUPLICATE) f_58857_.m_5594_(null, f_58858_, TCSounds.LEARN.get(), SoundSource.BLOCKS, 1, 1);
        // A reward is reported to the player as a successful scan carrying one reward entry.
        change.reward().ifPresent(reward -> TCNetwork.send(player, new ScanFeedbackPacket(ScanRules.Status.SUCCESS, "", List.of(new ScanFeedbackPacket.Reward(reward.aspect().tag(), reward.gained(), reward.discovery())))));
        return true;
    }

    private static int count(Player player, Predicate<ItemStack> material) {
        // Sums stack counts over the player's f_35974_ stacks that match the predicate.
        int total = 0; for (ItemStack stack : player.m_150109_().f_35974_) if (material.test(stack)) total += stack.m_41613_(); return total;
    }
    private static void consume(Player player, Predicate<ItemStack> material, int count) {
        // Takes from matching stacks in order until the amount is met, e.g. 5 from stacks of 3 and
        // 4 leaves 0 and 2; if fewer exist, it removes what is there.
        for (ItemStack stack : player.m_150109_().f_35974_) { if (count <= 0) break; if (material.test(stack)) { int removed = Math.min(count, stack.m_41613_()); stack.m_41774_(removed); count -= removed; } }
    }
    /**
     * Sends the same packet getUpdatePacket builds.
     */
    @Override public Packet m_58483_() { return (Packet) getUpdatePacket(); }
}
