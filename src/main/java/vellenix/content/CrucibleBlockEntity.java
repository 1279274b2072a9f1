/*
 * Holds the crucible's essentia and drives it on each server tick. While the block below is a heat
 * source, melt draws aspects from one item entity inside the block. add stores what fits under
 * CAPACITY and hands the rest to spill as flux goo. distil then moves one unit at a time into the
 * alembic stack above. One ticks counter feeds both timers. Every change goes through changed,
 * which marks the entity and sends a block update, so clients receive the update tag built from
 * the saved contents.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;

/**
 * A crucible over heat (CrucibleHeat) melts the items lying in it into essentia, one item at a
 * time, by the item's aspects, and gives that essentia off a unit at a time into the alembics
 * stacked on top of it. Essentia past CAPACITY turns into flux goo beside the crucible.
 */
public class CrucibleBlockEntity extends BlockEntity implements RevealedAspectContainer {
    /**
     * Cap on the total of all aspects together, not on each one; add clamps every aspect against
     * whatever room is left in that total.
     */
    public static final int CAPACITY = 100;
    /** Ticks between two items melting; each bellows beside the crucible takes off 4. */
    static final int MELT_INTERVAL = 20;
    private static final int MELT_STEP_PER_BELLOWS = 4;
    /** Ticks between two units rising into the alembics. */
    static final int DISTIL_INTERVAL = 5;
    /**
     * Fixed order of the four horizontal neighbours; bellows walks it as is and spill shuffles a
     * copy of it.
     */
    private static final List<Direction> SIDES = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    /**
     * Replaced wholesale on load; distil takes units out of it and add puts them in.
     */
    private AspectAmounts contents = new AspectAmounts();
    /**
     * Counts server ticks, also while cold, and is never saved; both timers are taken as
     * remainders of it.
     */
    private int ticks;

    public CrucibleBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.CRUCIBLE_ENTITY.get(), pos, state); }

    @Override public AspectAmounts revealedAspects() { return contents.copy(); }

    /**
     * Heat comes only from the block directly below and only from the tag CrucibleHeat checks; the
     * first test guards the state lookup of that position.
     */
    private boolean heated() {
        BlockPos below = f_58858_.m_7495_();
        return f_58857_.m_46805_(below) && CrucibleHeat.heated(f_58857_.m_8055_(below));
    }

    /** Blocks of CrucibleBlock.BELLOWS on the four sides. */
    private int bellows() {
        int count = 0;
        for (Direction side : SIDES) if (f_58857_.m_8055_(f_58858_.m_121945_(side)).m_204336_(CrucibleBlock.BELLOWS)) count++;
        return count;
    }

    /** Server side; nothing happens while cold. */
    public void tick() {
        // Returns before counting on the client or before a level is set, so only the server
        // advances the timers.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        ticks++;
        // A cold crucible keeps counting, so the first melt after heating may come sooner than a
        // full interval.
        if (!heated()) return;
        // Melt interval is 20 minus 4 per bellows: 20 with none, 12 with two, 4 with four.
        // Math.max keeps the divisor at least 1, so the remainder never divides by zero.
        if (ticks % Math.max(1, MELT_INTERVAL - MELT_STEP_PER_BELLOWS * bellows()) == 0) melt();
        // Every fifth heated tick; the crucible is marked changed only when a unit actually left.
        if (ticks % DISTIL_INTERVAL == 0 && distil(f_58857_, f_58858_, contents)) changed();
    }

    /** Melts one item of the first stack in the crucible that has aspects; others stay where they lie. */
    private void melt() {
        // The inside of the block and what rests on its rim.
        AABB inside = new AABB(f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(),
                f_58858_.m_123341_() + 1, f_58858_.m_123342_() + 1.25, f_58858_.m_123343_() + 1);
        // Item entities come in whatever order the level returns them; the first one with aspects
        // is the only one melted this call.
        for (ItemEntity item : f_58857_.m_45976_(ItemEntity.class, inside)) {
            ItemStack stack = item.m_32055_();
            if (stack.m_41619_()) continue;
            // Aspects are resolved for a single item of the stack, not for the whole stack, so a
            // stack melts one item per call.
            Optional<AspectAmounts> aspects = ItemStackAspects.resolve(stack.m_255036_(1));
            // Items with no aspects, or an empty set, are left lying untouched and the next entity
            // is tried.
            if (aspects.isEmpty() || aspects.get().isEmpty()) continue;
            // The item is taken only after aspects were found; an emptied entity is discarded so
            // no empty stack stays in the world.
            stack.m_41774_(1);
            if (stack.m_41619_()) item.m_146870_();
            add(aspects.get());
            return;
        }
    }

    /** Takes in what fits and spills the rest as flux. */
    private void add(AspectAmounts aspects) {
        int overflow = 0;
        for (Aspect aspect : aspects.aspects()) {
            int amount = aspects.amount(aspect);
            // Room is measured against the running total, so aspects later in the list overflow
            // first. Example: total 95, then 8 of one aspect gives 5 added and 3 overflow.
            int added = (int) Math.max(0, Math.min(amount, CAPACITY - contents.total()));
            if (added > 0) contents.add(aspect, added);
            overflow += amount - added;
        }
        // Runs even when nothing fitted, so a full crucible still sends an update.
        changed();
        if (overflow > 0) spill(overflow);
    }

    /**
     * Each quantum goes into flux goo on a side of the crucible, in random order: into air, or
     * onto goo that is not yet full. What finds no room there is lost.
     */
    private void spill(int quanta) {
        FiniteFluidBlock goo = TCArcane.FLUX_GOO.get();
        List<Direction> sides = new ArrayList<>(SIDES);
        // Fisher–Yates shuffle on the level's random: index i swaps with one of 0..i, making every
        // side order equally likely. The inner set returns the old value, which lets one line swap
        // two entries.
        for (int i = sides.size() - 1; i > 0; i--) sides.set(i, sides.set(f_58857_.f_46441_.m_188503_(i + 1), sides.get(i)));
        for (Direction side : sides) {
            if (quanta <= 0) return;
            BlockPos at = f_58858_.m_121945_(side);
            BlockState there = f_58857_.m_8055_(at);
            // held is the goo's quanta, 0 for air, or -1 for any other block, which is skipped.
            int held = there.m_60713_(goo) ? there.m_61143_(FiniteFluidBlock.QUANTA) : there.m_60795_() ? 0 : -1;
            if (held < 0 || held >= goo.capacity()) continue;
            // Fills up to the goo's capacity. Example: capacity 8, 5 held and 6 quanta left gives
            // 3 added and 3 carried to the next side.
            int added = Math.min(quanta, goo.capacity() - held);
            // Flag 3 updates neighbours and sends the new state to clients.
            f_58857_.m_7731_(at, goo.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, held + added), 3);
            quanta -= added;
        }
    }

    /**
     * One unit of the contents into the lowest alembic of the stack above pos that takes it, trying
     * the aspects in the order they came in; false when none took any. The alchemical furnace
     * distils the same way.
     */
    static boolean distil(Level level, BlockPos pos, AspectAmounts contents) {
        // Aspects are tried in the order contents lists them. For each one, the loop climbs from
        // the block above pos until it reaches a block that is not an alembic.
        for (Aspect aspect : contents.aspects()) {
            for (BlockPos at = pos.m_7494_(); level.m_7702_(at) instanceof AlembicBlockEntity alembic; at = at.m_7494_()) {
                // A return of 0 counts as the unit taken in full. Otherwise the unit stays in
                // contents and the next alembic up is tried.
                if (alembic.addToContainer(aspect, 1) == 0) {
                    contents.remove(aspect, 1);
                    return true;
                }
            }
        }
        // Also false when contents is empty or no alembic sits directly above pos.
        return false;
    }

    private void changed() {
        // Marks the entity for saving. On the server it also sends a flag-2 block update, so
        // clients fetch the new contents through the update packet.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        AspectNbt.write(tag, contents);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Contents are replaced, not merged, by what the tag holds, read against the aspect
        // catalog.
        contents = AspectNbt.read(tag, TCAspects.catalog()).amounts();
    }

    /**
     * The update tag is the full saved data, so clients see exactly the stored contents.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
