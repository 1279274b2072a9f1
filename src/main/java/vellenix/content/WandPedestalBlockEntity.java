/*
 * Keeps a single item in slot 0. On each server tick it asks the nearest AuraNodeBlockEntity
 * within a cube 8 blocks out to charge that item, and records the node's position and the last
 * aspect's colour for the beam. A relay block entity can charge the item instead through
 * chargeFromRelay. Every change marks the entity and sends a block update, and the item and drain
 * data travel in the update tag, so the client copy sees both.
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

import vellenix.aspect.Aspect;

/**
 * Holds one wand or vis amulet (slot 0) and charges it: from the nearest aura node within 8
 * blocks, drawn as a beam to the node while vis flows, or from a workbench charger standing on it.
 */
public class WandPedestalBlockEntity extends BlockEntity implements Container {
    /**
     * Half-width of the search cube: offsets run from -8 to 8 on each axis, a 17 by 17 by 17 box
     * of 4913 positions scanned each tick while charging.
     */
    private static final int NODE_RANGE = 8;

    /**
     * Starts as ItemStack.f_41583_ and returns to it whenever m_6211_ or m_8016_ empties the slot.
     */
    private ItemStack item = ItemStack.f_41583_;
    /** The node vis came from this tick, null when none did; the colour is the last aspect's. */
    private BlockPos drainPosition;
    /**
     * Keeps its last value after drainPosition goes null; it is saved only while a drain position
     * exists.
     */
    private int drainColor;

    public WandPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.WAND_PEDESTAL_ENTITY.get(), pos, state);
    }

    public BlockPos drainPosition() { return drainPosition; }
    public int drainColor() { return drainColor; }

    @Override public int m_6643_() { return 1; }
    @Override public int m_6893_() { return 1; }
    @Override public boolean m_7983_() { return item.m_41619_(); }
    @Override public void m_6211_() { item = ItemStack.f_41583_; }
    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; }
    /**
     * Only slot 0 exists, and it takes what VisCharging.accepts allows; the block's use handler
     * checks this before placing an item.
     */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot == 0 && VisCharging.accepts(stack); }

    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0) return;
        item = stack;
        // The slot holds the very stack passed in, not a copy, and a count above the limit of 1
        // from m_6893_ is set down to 1 on that same object.
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Any positive amount takes the whole slot, because it holds at most one item; zero or less
     * takes nothing and leaves the slot as it is.
     */
    @Override public ItemStack m_7407_(int slot, int amount) { return amount <= 0 ? ItemStack.f_41583_ : m_8016_(slot); }

    @Override public ItemStack m_8016_(int slot) {
        if (slot != 0) return ItemStack.f_41583_;
        ItemStack taken = item;
        item = ItemStack.f_41583_;
        m_6596_();
        return taken;
    }

    @Override public boolean m_6542_(Player player) {
        // The slot stays valid only while this entity is still the one stored at its position and
        // the player's m_20275_ to the block centre is at most 64.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    /** A workbench charger on top fills the item through its own per-tick budget. */
    public void chargeFromRelay(VisRelayBlockEntity relay) {
        // Marks the entity only when VisCharging.charge reports a change, so an idle relay causes
        // no block updates.
        if (VisCharging.charge(item, relay)) m_6596_();
    }

    /** Server ticker: a held item with room draws from the nearest aura node in range. */
    public void tick() {
        // This guard repeats the ticker's: with no level, or with f_46443_ set, nothing happens.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        BlockPos drained = null;
        // When VisCharging.needsCharge is false, the 4913-position search is skipped and drained
        // stays null, which ends any beam below.
        if (VisCharging.needsCharge(item)) {
            AuraNodeBlockEntity node = nearestNode();
            // A null result, from finding no node or from charge itself, records no drain and
            // leaves drainColor unchanged.
            Aspect last = node == null ? null : node.charge(item);
            if (last != null) {
                drained = node.m_58899_();
                drainColor = last.color();
            }
        }
        // changed is true when a drain starts, moves to another node or ends; null to null counts
        // as no change, and positions compare by equals.
        boolean changed = drained == null ? drainPosition != null : !drained.equals(drainPosition);
        drainPosition = drained;
        // An ongoing drain marks the entity on every tick as well, because the held item was
        // charged; a pedestal with no drain and no change sends nothing.
        if (changed || drained != null) m_6596_();
    }

    private AuraNodeBlockEntity nearestNode() {
        AuraNodeBlockEntity nearest = null;
        // Scans every position in the cube and keeps the entity with the smallest m_123331_ to the
        // pedestal; on a tie the one found first stays, because the test is a strict less-than.
        for (BlockPos pos : BlockPos.m_121940_(f_58858_.m_7918_(-NODE_RANGE, -NODE_RANGE, -NODE_RANGE), f_58858_.m_7918_(NODE_RANGE, NODE_RANGE, NODE_RANGE)))
            if (f_58857_.m_7702_(pos) instanceof AuraNodeBlockEntity node
                    && (nearest == null || pos.m_123331_(f_58858_) < nearest.m_58899_().m_123331_(f_58858_))) nearest = node;
        return nearest;
    }

    @Override public void m_6596_() {
        super.m_6596_();
        // On the server, each change also calls m_7260_ with m_58900_() as both states and flags
        // 3, which sends clients the packet from m_58483_.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty slot writes no Item key, and m_142466_ reads a missing key back as the empty
        // stack.
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        if (drainPosition != null) {
            // The drain is stored as one long from m_121878_ and restored with BlockPos.m_122022_;
            // the colour is written only alongside it.
            tag.m_128356_("drain", drainPosition.m_121878_());
            tag.m_128405_("drainColor", drainColor);
        }
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
        // A missing drain key restores null, so a pedestal saved without a beam loads without one.
        drainPosition = tag.m_128441_("drain") ? BlockPos.m_122022_(tag.m_128454_("drain")) : null;
        drainColor = tag.m_128451_("drainColor");
    }

    /**
     * The update tag is the full saved data from m_187482_, so the client receives the item and
     * the drain together.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
