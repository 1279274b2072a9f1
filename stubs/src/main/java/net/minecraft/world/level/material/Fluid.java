// Stand-in for Minecraft's Fluid (host): a fluid type with its fluid states; how it flows is its own.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> f_76105_; // stateDefinition
    private FluidState defaultState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        m_7180_(builder);
        f_76105_ = builder.create(FluidState::new);
        defaultState = f_76105_.m_61090_();
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {} // createFluidStateDefinition
    protected final void m_76142_(FluidState state) { defaultState = state; } // registerDefaultState
    public final FluidState m_76145_() { return defaultState; } // defaultFluidState

    /** Forge: the fluid's type, which holds its density, viscosity and the like. */
    public abstract FluidType getFluidType();

    public abstract Item m_6859_(); // getBucket
    public boolean m_6212_(Fluid other) { return other == this; } // isSame
    public abstract int m_6718_(LevelReader level); // getTickDelay
    protected abstract float m_6752_(); // getExplosionResistance
    public abstract int m_7430_(FluidState state); // getAmount
    public abstract boolean m_7444_(FluidState state); // isSource
    protected abstract BlockState m_5804_(FluidState state); // createLegacyBlock
    protected abstract boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction); // canBeReplacedWith
    public abstract float m_7427_(FluidState state); // getOwnHeight
    public abstract float m_6098_(FluidState state, BlockGetter level, BlockPos pos); // getHeight
    public abstract VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos); // getShape
    protected abstract Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state); // getFlow

    // Host side: the state reaches its fluid's protected members through this.
    BlockState legacyBlock(FluidState state) { return m_5804_(state); }
}
