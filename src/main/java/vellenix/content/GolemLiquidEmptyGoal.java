/*
 * Runs as a one-shot goal: when the host is working, at home, on a work-delay tick and carrying a
 * fluid the home still needs, it pours as much as the home fluid handler accepts and keeps the
 * rest. Continuation always fails, so all the work happens in the start step.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/// Pours the carried fluid into the home fluid handler once the host is at home.
public class GolemLiquidEmptyGoal extends Goal {
    private final GolemWorkHost host;

    public GolemLiquidEmptyGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return host.workEnabled()
                && !host.fluid().isEmpty()
                && host.mob().f_19797_ % Math.max(1, host.workDelay()) == 0
                && GolemHomeReturn.directlyAtHome(host)
                && GolemLiquidSources.needed(host).contains(host.fluid().getFluid());
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
        host.mob().m_21573_().m_26573_();
        BlockPos pos = host.homeInventory();
        IFluidHandler handler = GolemLiquidSources.at(level, pos, host.homeFacing());
        if (handler == null) return;
        // The fill is offered a copy, which is then shrunk by the accepted amount and stored back,
        // so a partial fill leaves the remainder carried.
        FluidStack remaining = host.fluid().copy();
        int filled = handler.fill(remaining, IFluidHandler.FluidAction.EXECUTE);
        remaining.shrink(filled);
        host.fluid(remaining);
        host.watchingFluid(false);
        // Volume scales with the share of the carry limit poured, capped at 0.2: pouring 500 with
        // a 1000 limit gives 0.1.
        if (filled > 200) {
            level.m_6269_(
                    null,
                    host.mob(),
                    SoundEvents.f_11918_,
                    SoundSource.NEUTRAL,
                    Math.min(0.2F, 0.2F * filled / host.configuration().fluidCarryLimit()),
                    1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
        }
        // Passing the same state as old and new with flag 2 sends a block update for the home
        // inventory to clients.
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 2);
    }
}
