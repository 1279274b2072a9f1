/*
 * Defines a finite fluid in which every state carries a QUANTA level, paired with a
 * FiniteFluidBlock that is supplied lazily. The fluid and its block convert into each other by
 * copying QUANTA, so a level placed as a block comes back unchanged as a fluid state. Height,
 * collision shape and the full check all derive from QUANTA divided by the block's capacity().
 * Flow direction is taken from the block's flowVector. Both suppliers are read only inside
 * methods, never during construction.
 */
package vellenix.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

public class FiniteFluxFluid extends Fluid {

    private final Supplier<FluidType> type;

    private final Supplier<? extends FiniteFluidBlock> block;

    FiniteFluxFluid(Supplier<FluidType> type, Supplier<? extends FiniteFluidBlock> block, int capacity) {
        this.type = type;
        this.block = block;
        // The default state starts at QUANTA = capacity, so it passes the full check in m_7444_
        // when capacity equals the block's capacity().
        m_76142_(f_76105_.m_61090_().m_61124_(FiniteFluidBlock.QUANTA, capacity));
    }

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
        // QUANTA is the only property added here, and every method below reads it.
        builder.m_61104_(FiniteFluidBlock.QUANTA);
    }

    @Override
    public FluidType getFluidType() {
        return type.get();
    }

    @Override
    public Item m_6859_() {
        // Only a fluid whose block is a LiquidDeathBlock returns its own bucket item; every other
        // one returns Items.f_41852_.
        return block.get() instanceof LiquidDeathBlock ? TCItems.LIQUID_DEATH_BUCKET.get() : Items.f_41852_;
    }

    @Override
    public int m_6718_(LevelReader level) {
        // Integer division of viscosity by 200, floored at 1: a viscosity of 1000 gives 5, while
        // anything below 400 gives 1.
        return Math.max(1, getFluidType().getViscosity() / 200);
    }

    @Override
    protected float m_6752_() {
        return 0;
    }

    @Override
    public int m_7430_(FluidState fluidState) {
        return fluidState.m_61143_(FiniteFluidBlock.QUANTA);
    }

    @Override
    public boolean m_7444_(FluidState fluidState) {
        // Full means QUANTA equals the block's capacity(); with a capacity of 8, only QUANTA 8
        // qualifies.
        return m_7430_(fluidState) == block.get().capacity();
    }

    @Override
    protected BlockState m_5804_(FluidState fluidState) {
        return block.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, m_7430_(fluidState));
    }

    /// Flux goo is never displaced by water; otherwise only a different, denser fluid replaces this one.
    @Override
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        if (block.get() instanceof FluxGooBlock && fluid.m_6212_(Fluids.f_76193_)) return false;
        // Otherwise the incoming fluid must be a different fluid and strictly denser, so equal
        // density never replaces this one, and the direction argument is ignored.
        return fluid != this && fluid.getFluidType().getDensity() > getFluidType().getDensity();
    }

    @Override
    public float m_7427_(FluidState fluidState) {
        // The float cast avoids integer division: QUANTA 3 of capacity 8 gives 0.375, not 0.
        return m_7430_(fluidState) / (float) block.get().capacity();
    }

    @Override
    public float m_6098_(FluidState fluidState, BlockGetter blockGetter, BlockPos blockPos) {
        return m_7427_(fluidState);
    }

    @Override
    public VoxelShape m_7999_(FluidState fluidState, BlockGetter blockGetter, BlockPos blockPos) {
        float height = m_7427_(fluidState);
        // Gases fill from the top of the block down
        return getFluidType().isLighterThanAir()
            ? Shapes.m_83048_(0, 1 - height, 0, 1, 1, 1)
            : Shapes.m_83048_(0, 0, 0, 1, height, 1);
    }

    @Override
    protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState fluidState) {
        // Flow direction comes from the block, so the block and the fluid share one definition of
        // where the fluid moves.
        return block.get().flowVector(level, pos);
    }

}
