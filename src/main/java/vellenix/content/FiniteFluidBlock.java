/*
 * Implements a block-based fluid whose quanta are kept as they move. Any change to one of its
 * blocks schedules a block tick after tickDelay. That tick runs flow, which first moves quanta up
 * or down by density and then spreads what is left over the block and its four horizontal
 * neighbours. Subclasses choose capacity, density and viscosity in the constructor and may allow
 * building over the fluid through liquidMaterial. density(state) ranks the fluid against air,
 * other fluids and solids, and flowVector turns differences with neighbouring blocks into a
 * horizontal direction.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

/**
 * A fluid that keeps its amount: each block holds 1 to capacity() quanta, and flowing only moves
 * quanta between blocks, never makes new ones. Liquids (positive density) fall and then even out
 * sideways; gases (density 0 or less) rise instead.
 */
public abstract class FiniteFluidBlock extends Block {
    /** Shared by every finite fluid; a block of capacity 4 uses only 1 to 4. */
    public static final IntegerProperty QUANTA = IntegerProperty.m_61631_("quanta", 1, 8);

    /**
     * Horizontal neighbours only; vertical movement is handled on its own.
     */
    private static final List<Direction> SIDES = List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private final int capacity;
    private final int density;
    /** Ticks between flow steps, from viscosity the way FiniteFluxFluid derives its own delay. */
    private final int tickDelay;

    /** Viscosity defaults to water's 1000, a flow step every 5 ticks. */
    protected FiniteFluidBlock(BlockBehaviour.Properties properties, int capacity, int density) {
        this(properties, density, 1000, capacity);
    }

    protected FiniteFluidBlock(BlockBehaviour.Properties properties, int density, int viscosity, int capacity) {
        super(properties);
        // The allowed range matches QUANTA's 1 to 8.
        if (capacity < 1 || capacity > 8) throw new IllegalArgumentException("Finite fluid capacity must be 1 to 8, not " + capacity);
        this.capacity = capacity;
        this.density = density;
        // Viscosity 3000 gives 15 ticks; anything below 400 gives 1.
        this.tickDelay = Math.max(1, viscosity / 200);
        // A placed block is full.
        m_49959_(this.f_49792_.m_61090_().m_61124_(QUANTA, capacity));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(QUANTA); } // createBlockStateDefinition

    public int capacity() {
        return capacity;
    }

    /** Liquids can be built over like water; other finite fluids only where they say so. */
    public boolean liquidMaterial() {
        return false;
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // Whether a player may place a block into this fluid.
        return liquidMaterial();
    }

    /**
     * How dense what fills a block is: a finite fluid's own density, 0 for air, a fluid's type
     * density, and for anything solid Integer.MAX_VALUE, so it is never displaced.
     */
    protected int density(BlockState state) {
        if (state.m_60734_() instanceof FiniteFluidBlock fluid) return fluid.density;
        if (state.m_60795_()) return 0;
        // A block holding a fluid state ranks by its fluid type's density.
        if (!state.m_60819_().m_76178_()) return state.m_60819_().m_76152_().getFluidType().getDensity();
        return Integer.MAX_VALUE;
    }

    /** A liquid may enter air or a lighter fluid, pushing it out; a gas only enters air. */
    private boolean canEnter(BlockState state) {
        // Its own blocks are merged by quanta, not entered.
        if (state.m_60713_(this)) return false;
        if (state.m_60795_()) return true;
        // Gases have density 0 or less, so they fail this and enter only air.
        return density > 0 && density(state) < density;
    }

    private int quanta(BlockState state) {
        return state.m_60713_(this) ? state.m_61143_(QUANTA) : 0;
    }

    private void setQuanta(ServerLevel level, BlockPos pos, int quanta) {
        // Zero or fewer quanta turns the block into air; flag 3 updates both neighbours and
        // clients.
        level.m_7731_(pos, quanta <= 0 ? Blocks.f_50016_.m_49966_() : m_49966_().m_61124_(QUANTA, quanta), 3);
    }

    /**
     * One flow step. The block first falls (or, as a gas, rises) into the block beyond as far as
     * that takes it; what is left then evens out with the four sides it can enter. The larger
     * shares stay where most quanta already were, so a settled pool writes nothing.
     */
    public void flow(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(this)) return;
        int quanta = state.m_61143_(QUANTA);

        // Liquids look down and gases look up.
        BlockPos next = pos.m_121945_(density > 0 ? Direction.DOWN : Direction.UP);
        // Nothing moves past the build height limits.
        if (!level.m_151570_(next)) {
            BlockState beyond = level.m_8055_(next);
            if (beyond.m_60713_(this)) {
                // This fills the block beyond up to capacity. With capacity 8, 3 quanta here over
                // 6 there moves 2 and leaves 1 here.
                int moved = Math.min(capacity - beyond.m_61143_(QUANTA), quanta);
                if (moved > 0) {
                    setQuanta(level, next, beyond.m_61143_(QUANTA) + moved);
                    quanta -= moved;
                    setQuanta(level, pos, quanta);
                    if (quanta == 0) return;
                }
            } else if (canEnter(beyond)) {
                // Entering moves the whole state, quanta included, and leaves air behind; whatever
                // filled the target is overwritten.
                level.m_7731_(next, state, 3);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                return;
            }
        }

        // One quantum cannot be split, so it stays where it is.
        if (quanta < 2) return;
        List<BlockPos> cells = new ArrayList<>();
        cells.add(pos);
        for (Direction side : SIDES) {
            BlockPos beside = pos.m_121945_(side);
            BlockState there = level.m_8055_(beside);
            if (there.m_60713_(this) || canEnter(there)) cells.add(beside);
        }
        // With no side to spread to, nothing changes.
        if (cells.size() == 1) return;
        int total = 0;
        int[] before = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) total += before[i] = quanta(level.m_8055_(cells.get(i)));
        // A total of 7 over 3 cells gives each 2, with 1 extra.
        int share = total / cells.size(), extra = total % cells.size();
        // Ties keep this block first, then the sides in the order found.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) order.add(i);
        // Take this block at 5 and sides at 2 and 0: the ranking is 5, 2, 0, and the extra quantum
        // goes to the top. That gives 3, 2, 2, so only this block and the empty side are written.
        order.sort(Comparator.comparingInt((Integer i) -> -before[i]).thenComparingInt(i -> i));
        int[] after = new int[cells.size()];
        for (int rank = 0; rank < order.size(); rank++) after[order.get(rank)] = share + (rank < extra ? 1 : 0);
        for (int i = 0; i < cells.size(); i++) {
            // A side that gets nothing is left as it was, whatever filled it.
            if (after[i] != before[i] && (after[i] > 0 || before[i] > 0)) setQuanta(level, cells.get(i), after[i]);
        }
    }

    /** Where the fluid at the position pushes: towards the sides holding fewer quanta, one unit long. */
    public Vec3 flowVector(BlockGetter level, BlockPos pos) {
        int own = quanta(level.m_8055_(pos));
        double x = 0, z = 0;
        for (Direction side : SIDES) {
            BlockState there = level.m_8055_(pos.m_121945_(side));
            if (!there.m_60713_(this) && !canEnter(there)) continue;
            // A side with 2 fewer quanta adds a weight of 2 toward it; sides that cannot be
            // entered count for nothing.
            int difference = own - quanta(there);
            x += side.m_122429_() * difference;
            z += side.m_122431_() * difference;
        }
        double length = Math.sqrt(x * x + z * z);
        // Balanced neighbours give the zero vector instead of a division by zero.
        return length == 0 ? Vec3.f_82478_ : new Vec3(x / length, 0, z / length);
    }

    /** Every change to a block of this fluid (placed, grown, thinned) makes it flow again after the delay. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Ticks are scheduled only by changes, so a block whose flow step wrote nothing stays idle
        // until something around it changes.
        level.m_186460_(pos, this, tickDelay);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        flow(level, pos, random);
    }
}
