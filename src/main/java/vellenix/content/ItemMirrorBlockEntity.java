/*
 * Pairs two mirror endpoints so that items thrown into or inserted into one are queued on the
 * other and released over time. Link state lives in destination, targetIdentity and linked.
 * target() finds the partner either by identity through MirrorEndpoints or by the block at
 * destination, and valid, restoreLink and invalidateLink keep both sides consistent. transport and
 * the item handler push stacks into the partner's output queue and raise instability, while tick
 * hands one random queued stack to transferOutput when the delay allows and slowly drains
 * instability. An endpoint is either a placed block or mounted on a MobileHost, which then
 * supplies position, change notification and output handling.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;

import thaumcraft.api.LiveBlockEntity;
import thaumcraft.api.devices.DeviceExtensions;
import thaumcraft.api.transport.MirrorEndpoints;
import thaumcraft.api.transport.MirrorOutputRoutes;

public class ItemMirrorBlockEntity extends BlockEntity implements DeviceExtensions.Host {
    /**
     * Extension store kept in step with this block entity: saved, loaded, unloaded, invalidated
     * and revived alongside it.
     */
    private final DeviceExtensions.Store extensions = new DeviceExtensions.Store(this, "Items");
    /**
     * Random for a fresh instance but replaced on load when the tag holds MirrorIdentity, so a
     * saved mirror keeps the identity that partners store in their targetIdentity.
     */
    private UUID identity = UUID.randomUUID();
    /**
     * When non-null, target() resolves the partner only through the endpoint registry by this id
     * and ignores destination's block lookup.
     */
    private UUID targetIdentity;
    /**
     * Null for a placed block; once set by mount, location, liveness, change notification, output
     * and transfer effects all go through the host.
     */
    private MirrorEndpoints.MobileHost mobile;
    private GlobalPos destination = GlobalPos.m_122643_(Level.f_46428_, BlockPos.f_121853_);
    /**
     * Only this side's flag: valid additionally requires the partner to be linked and to point
     * back here.
     */
    private boolean linked;
    /**
     * Kept within 0..Integer.MAX_VALUE by addInstability; raised by transfers, it stretches the
     * output delay in tick and decays every 20 ticks.
     */
    private int instability;
    /**
     * Ticks between link checks in tick: reset to 40 while the link is valid, otherwise grown by
     * 20 per failed check until it reaches 600.
     */
    private int interval = 40;
    /**
     * Tick counter, incremented once per processed tick during the link check; drives the 20-tick
     * cadences, the output delay and the start-up wait.
     */
    private long count;
    /**
     * Stacks delivered by the partner and waiting to be released; a queued stack may exceed its
     * max size because enqueue stores whole stacks, so tick offers at most one max-size portion at
     * a time.
     */
    private final ArrayList<ItemStack> output = new ArrayList<>();
    private final IItemHandler handler = new MirrorHandlerDelegate(this);
    /**
     * Recreated in reviveCaps because invalidateCaps invalidates this instance.
     */
    private LazyOptional<IItemHandler> items = LazyOptional.of(() -> handler);

    public DeviceExtensions.Store extensions() { return extensions; }

    public ItemMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ITEM_MIRROR_ENTITY.get(), pos, state);
    }

    public Direction facing() { return m_58900_().m_61143_(ItemMirrorBlock.FACING); }
    public GlobalPos destination() { return destination; }
    public boolean linked() { return linked; }
    public int instability() { return instability; }
    /**
     * Returns copies, so callers cannot change the queue through the list.
     */
    public List<ItemStack> queuedItems() { return output.stream().map(ItemStack::m_41777_).toList(); }
    /**
     * The dimension is always this block entity's level; the position is the mount's rounded
     * position when mounted, otherwise the block position.
     */
    public GlobalPos location() {
        return GlobalPos.m_122643_(f_58857_.m_46472_(),
                mobile == null ? f_58858_ : BlockPos.m_274446_(mobile.position()));
    }
    public UUID identity() { return identity; }
    public UUID targetIdentity() { return targetIdentity; }
    public boolean endpointLive() { return mobile == null ? LiveBlockEntity.server(this) : mobile.valid(); }

    /** Binds both linked endpoints to each other by identity before this mirror moves. */
    public void prepareMovement() {
        // Identities are exchanged only when both sides are currently linked, and the partner is
        // re-registered too so either end can be resolved by id after the move.
        ItemMirrorBlockEntity other = target();
        if (other != null && linked && other.linked) {
            targetIdentity = other.identity;
            other.targetIdentity = identity;
            other.changed();
            other.registerEndpoint();
        }
        // This endpoint registers even when no linked partner was found.
        registerEndpoint();
    }

    private void registerEndpoint() {
        // Only server-side instances enter the registry.
        if (f_58857_ instanceof ServerLevel server) {
            MirrorEndpoints.get(server.m_7654_()).register(this, location());
        }
    }

    public void mount(ServerLevel level, MirrorEndpoints.MobileHost host) {
        // The level is set before the host is stored and registered, so location() reports the new
        // dimension and the host's position.
        m_142339_(level);
        mobile = host;
        registerEndpoint();
    }

    @Override public void onLoad() { super.onLoad(); registerEndpoint(); }
    /**
     * Removal and chunk unload both drop the registry entry; onLoad adds it back.
     */
    @Override public void m_7651_() {
        if (f_58857_ instanceof ServerLevel server) MirrorEndpoints.get(server.m_7654_()).unregister(this);
        super.m_7651_();
    }
    @Override public void onChunkUnloaded() {
        extensions.unload();
        if (f_58857_ instanceof ServerLevel server) MirrorEndpoints.get(server.m_7654_()).unregister(this);
        super.onChunkUnloaded();
    }
    @Override public void m_6596_() {
        // A mounted mirror routes change notifications to its host instead of the superclass.
        if (mobile != null) mobile.changed(this); else super.m_6596_();
    }

    ItemMirrorBlockEntity target() {
        // Null on the client or without a destination; an id-based link never falls back to the
        // destination position.
        if (!(f_58857_ instanceof ServerLevel server) || destination == null) return null;
        if (targetIdentity != null) {
            return MirrorEndpoints.get(server.m_7654_()).resolve(server.m_7654_(), targetIdentity);
        }
        ServerLevel world = server.m_7654_().m_129880_(destination.m_122640_());
        // The partner is looked up only when its dimension exists and m_46805_ accepts the
        // position, and only if the block entity there is a mirror.
        if (world == null || !world.m_46805_(destination.m_122646_())) return null;
        return world.m_7702_(destination.m_122646_()) instanceof ItemMirrorBlockEntity mirror ? mirror : null;
    }

    /** Points this endpoint at a destination but does not complete the bidirectional link. */
    public void remember(GlobalPos target) { destination = target; targetIdentity = null; linked = false; changed(); }
    /**
     * Also records the partner's identity so target() resolves by id; linked still starts false
     * until restoreLink completes the pair.
     */
    public void remember(GlobalPos target, UUID id) { destination = target; targetIdentity = id; linked = false; changed(); }

    public boolean valid(boolean invalidate) {
        if (!linked) return false;
        ItemMirrorBlockEntity other = target();
        // The partner must be linked and point back, by identity when it holds a targetIdentity,
        // otherwise by its destination equalling this location.
        boolean valid = other != null && other.linked
                && (other.targetIdentity != null
                ? identity.equals(other.targetIdentity)
                : location().equals(other.destination));
        // With invalidate, the own flag is cleared only when the partner was found or the link is
        // position-based; an id-based link whose partner is merely unresolvable keeps its flag.
        if (!valid && invalidate && (other != null || targetIdentity == null)) { linked = false; changed(); }
        return valid;
    }

    /** Points the target back at this endpoint and marks both sides linked. */
    public boolean restoreLink() {
        // A position-based link with an unresolvable partner drops its own flag, while an id-based
        // one waits for the partner to reappear.
        ItemMirrorBlockEntity other = target();
        if (other == null) {
            if (linked && targetIdentity == null) { linked = false; changed(); }
            return false;
        }
        // Nothing changes when the partner already links back validly; valid(true) here may also
        // clear the partner's own stale flag first.
        if (other.valid(true)) return false;
        other.destination = location();
        // Identities are exchanged when this side already uses one or is mobile; otherwise the
        // partner's id is cleared so both ends resolve by position.
        if (targetIdentity != null || mobile != null) {
            targetIdentity = other.identity;
            other.targetIdentity = identity;
        } else {
            other.targetIdentity = null;
        }
        other.linked = true;
        other.changed();
        linked = true;
        changed();
        return true;
    }

    public void invalidateLink() {
        // Clears only the partner's linked flag, never this side's, using the same id-or-position
        // lookup as target().
        if (!(f_58857_ instanceof ServerLevel server) || destination == null) return;
        if (targetIdentity != null) {
            ItemMirrorBlockEntity other = target();
            if (other != null) { other.linked = false; other.changed(); }
            return;
        }
        ServerLevel world = server.m_7654_().m_129880_(destination.m_122640_());
        if (world != null && world.m_46805_(destination.m_122646_())
                && world.m_7702_(destination.m_122646_()) instanceof ItemMirrorBlockEntity other) {
            other.linked = false;
            other.changed();
        }
    }

    public boolean transport(ItemEntity item) {
        // Rejects client calls, dead or empty item entities and invalid links; the check may also
        // clear this side's flag.
        if (f_58857_ == null || f_58857_.f_46443_ || !item.m_6084_()
                || item.m_32055_().m_41619_() || !valid(true)) return false;
        ItemMirrorBlockEntity other = target();
        if (other == null) return false;
        // The whole stack goes to the partner's queue and this side's instability rises by its
        // count, e.g. 16 items add 16, before the entity is discarded.
        other.enqueue(item.m_32055_());
        addInstability(item.m_32055_().m_41613_());
        item.m_146870_();
        transferEvent();
        return true;
    }

    public ItemStack insertOutput(ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        // A dead endpoint returns an untouched copy; a live one accepts the entire stack, and
        // simulate only skips the enqueue.
        if (!endpointLive()) return stack.m_41777_();
        if (!simulate) enqueue(stack);
        return ItemStack.f_41583_;
    }

    private void enqueue(ItemStack stack) {
        if (stack.m_41619_()) return;
        // Stored as a copy so the caller's stack stays independent of the queue.
        output.add(stack.m_41777_());
        m_6596_();
    }

    /** Drops all queued mirror output into the world and clears the queue. */
    public void dropQueuedItems() {
        // Server only; items drop at the block centre even when mounted.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (ItemStack stack : output) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                    f_58858_.m_123343_() + 0.5, stack);
        }
        output.clear();
        m_6596_();
    }

    private void addInstability(int amount) {
        // Summed as a long and clamped, so large gains cannot overflow and drains stop at zero: 3
        // plus -5 gives 0.
        instability = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) instability + amount));
        changed();
    }

    public boolean spawnItem(ItemStack stack) {
        if (!(f_58857_ instanceof ServerLevel world) || stack.m_41619_()) return false;
        // A mounted endpoint spawns 0.3 behind its host position along the outward direction and
        // moves outward at 0.15; an invalid host spawns nothing.
        if (mobile != null) {
            if (!mobile.valid()) return false;
            Vec3 direction = mobile.outward();
            Vec3 at = mobile.position().m_82546_(direction.m_82490_(0.3));
            ItemEntity item = new ItemEntity(world, at.f_82479_, at.f_82480_,
                    at.f_82481_, stack.m_41777_());
            item.m_20256_(direction.m_82490_(0.15));
            item.m_287199_(20);
            return world.m_7967_(item);
        }

        // A placed mirror spawns 0.3 from the block centre against its facing and launches the
        // item along the facing at 0.15 per axis.
        Direction face = facing();
        ItemEntity item = new ItemEntity(world, f_58858_.m_123341_() + 0.5 - face.m_122429_() * 0.3,
                f_58858_.m_123342_() + 0.5 - face.m_122430_() * 0.3,
                f_58858_.m_123343_() + 0.5 - face.m_122431_() * 0.3, stack.m_41777_());
        item.m_20334_(face.m_122429_() * 0.15f, face.m_122430_() * 0.15f,
                face.m_122431_() * 0.15f);
        item.m_287199_(20);
        return world.m_7967_(item);
    }

    public void transferEvent() {
        // Hosts handle their own effect; placed mirrors on the server send block event 1, which
        // m_7531_ turns into the client transfer effect.
        if (mobile != null) { mobile.transfer(); return; }
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, 0);
    }

    /** Offers output to an output route first, then the mobile host, then spawns a single item. */
    public int transferOutput(ItemStack offered) {
        // For placed mirrors a present route result, even 0, is final.
        if (mobile == null) {
            OptionalInt routed = MirrorOutputRoutes.transfer(this, offered);
            if (routed.isPresent()) return routed.getAsInt();
        }
        if (mobile != null) {
            int accepted = mobile.transferOutput(offered.m_41777_());
            // A negative host answer falls through to spawning.
            if (accepted >= 0) return accepted;
        }
        // The fallback spawns one item, so tick then removes at most one from the queue.
        return !offered.m_41619_() && spawnItem(offered.m_255036_(1)) ? 1 : 0;
    }

    public void tick() {
        // Server only; a mounted mirror with an invalid host skips the whole tick, including the
        // counter.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (mobile != null) {
            if (!mobile.valid()) return;
            // Re-registers every 20 ticks so the registry follows the host's movements.
            if (count % 20 == 0) registerEndpoint();
        }

        // Output runs every delay squared ticks: instability 120 gives delay 2 and a try every 4th
        // tick, and below 50 it runs every tick once count exceeds 20.
        long delay = instability / 50;
        if ((delay == 0 || count % (delay * delay) == 0) && count > 20 && !output.isEmpty()) {
            int index = f_58857_.f_46441_.m_188503_(output.size());
            ItemStack stack = output.get(index);
            int offered = Math.min(stack.m_41613_(), stack.m_41741_());
            int accepted = transferOutput(stack.m_255036_(offered));
            // A route or host reporting more than offered, or a negative amount, breaks the queue
            // accounting, so it fails loudly.
            if (accepted < 0 || accepted > offered) {
                throw new IllegalStateException("Invalid mirror output amount: " + accepted);
            }
            if (accepted > 0) {
                stack.m_41774_(accepted);
                if (stack.m_41619_()) output.remove(index);
                // Released items also add instability at this receiving end.
                addInstability(accepted);
                transferEvent();
                m_6596_();
            }
        }

        // Every 20 ticks instability drops by 1, then up to 5 ordo vis is drained: at 10 it falls
        // to 9, and 5 drained leaves 4 here and takes 5 from the partner.
        if (instability > 0 && count % 20 == 0) {
            addInstability(-1);
            if (instability > 0) {
                int drained = VisNetwork.drain(f_58857_, location().m_122646_(),
                        TCAspects.catalog().require("ordo"), Math.min(5, instability));
                if (drained > 0) {
                    addInstability(-drained);
                    ItemMirrorBlockEntity other = target();
                    if (other != null) other.addInstability(-drained);
                }
            }
        }

        // The link is checked when the counter is a multiple of interval; a failing link backs off
        // and retries restoreLink.
        if (count++ % interval == 0) {
            if (valid(false)) interval = 40;
            else {
                if (interval < 10 * 60) interval += 20;
                restoreLink();
            }
        }
    }

    private void changed() {
        m_6596_();
        // Placed server mirrors also call m_7260_ with flag 2 so clients receive the link fields
        // in m_5995_'s tag.
        if (mobile == null && f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    /**
     * Shared by saving and the client update tag; queued items are never sent to clients.
     */
    private void saveLink(CompoundTag tag) {
        tag.m_128379_("linked", linked);
        tag.m_128405_("instability", instability);
        if (destination != null) ItemMirrorItem.writeDestination(tag, destination, "");
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        extensions.save(tag);
        saveLink(tag);
        tag.m_128362_("MirrorIdentity", identity);
        if (targetIdentity != null) tag.m_128362_("MirrorTargetIdentity", targetIdentity);
        ListTag list = new ListTag();
        // Empty stacks are skipped.
        for (ItemStack stack : output) if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        destination = ItemMirrorItem.readDestination(tag);
        // Without a readable destination the mirror always loads unlinked.
        linked = destination != null && tag.m_128471_("linked");
        // An absent identity keeps the random one from construction.
        if (tag.m_128403_("MirrorIdentity")) identity = tag.m_128342_("MirrorIdentity");
        targetIdentity = tag.m_128403_("MirrorTargetIdentity")
                ? tag.m_128342_("MirrorTargetIdentity") : null;
        instability = Math.max(0, tag.m_128451_("instability"));
        output.clear();
        // Type 10 selects compound entries; stacks that read back empty are dropped.
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) output.add(stack);
        }
        extensions.load(tag);
    }

    /**
     * Carries only link fields and instability.
     */
    @Override public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        saveLink(tag);
        return tag;
    }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    @Override public boolean m_7531_(int id, int value) {
        // Event 1 plays the transfer effect on the client; it is reported handled on either side.
        if (id == 1) {
            if (f_58857_ != null && f_58857_.f_46443_) ClientFocusEffects.mirrorTransfer(f_58857_, f_58858_, facing());
            return true;
        }
        return super.m_7531_(id, value);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The handler is exposed only while m_58901_ is false.
        return cap == ForgeCapabilities.ITEM_HANDLER && !m_58901_() ? items.cast()
                : super.getCapability(cap, side);
    }
    @Override public void invalidateCaps() {
        super.invalidateCaps();
        extensions.invalidate();
        items.invalidate();
    }
    @Override public void reviveCaps() { super.reviveCaps(); extensions.revive(); items = LazyOptional.of(() -> handler); }

    /**
     * One virtual slot that always reads empty and never yields items; inserts go straight into
     * the partner's queue.
     */
    private static class MirrorHandlerDelegate implements IItemHandler {
        private final ItemMirrorBlockEntity owner;
        MirrorHandlerDelegate(ItemMirrorBlockEntity owner) { this.owner = owner; }
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return ItemStack.f_41583_; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.f_41583_; }
        @Override public int getSlotLimit(int slot) { return 64; }
        /**
         * Checks only that a partner resolves, while insertItem also needs valid(false), so an
         * item can pass this check yet be rejected on insert.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0 && owner.target() != null; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (slot != 0 || stack.m_41619_()) return stack;
            ItemMirrorBlockEntity target = owner.target();
            if (target == null || !owner.valid(false)) return stack;
            // Forwards at most 64 per call and returns the rest: 100 items send 64 and return 36,
            // and a simulated call returns the same 36 without enqueuing.
            int amount = Math.min(64, stack.m_41613_());
            if (!simulate) {
                target.enqueue(stack.m_255036_(amount));
                owner.addInstability(amount);
                owner.transferEvent();
            }
            return stack.m_255036_(stack.m_41613_() - amount);
        }
    }
}
