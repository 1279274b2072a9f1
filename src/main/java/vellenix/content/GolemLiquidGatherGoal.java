/*
 * Fills the host's fluid tank during a short watch window. The start check looks, for each needed
 * fluid, for a marked handler that yields some fluid on a simulated drain, or an adjacent source
 * block while a whole bucket still fits. Once started, navigation stops and the host watches; from
 * the tenth tick after the start or the last pickup it drains marked handlers and takes source
 * blocks, and each pickup resets the counter. The goal ends when work is disabled, twenty ticks
 * pass without a pickup, or a pickup clears the watching flag.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/// Gathers needed fluids from marked fluid handlers and from source blocks next to the host.
public class GolemLiquidGatherGoal extends Goal {
    private final GolemWorkHost host;
    /**
     * Lives as long as the goal, so its state carries across runs; it is consulted only when
     * upgrade 5 is present.
     */
    private final GolemPumpQueue queue = new GolemPumpQueue();
    private int ticks;

    public GolemLiquidGatherGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        // Ticking on every game tick makes the tick counter count real game ticks.
        return true;
    }

    @Override
    public boolean m_8036_() {
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level)) return false;
        if (space() <= 0 || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0) return false;
        for (Fluid fluid : GolemLiquidSources.needed(host)) {
            for (GolemMarker marker : GolemLiquidSources.handlers(host, fluid, true)) {
                IFluidHandler handler = GolemLiquidSources.at(level, marker.pos(), marker.face());
                if (handler != null && !handler.drain(new FluidStack(fluid, space()),
                        IFluidHandler.FluidAction.SIMULATE).isEmpty()) {
                    return true;
                }
            }
            for (BlockPos pos : GolemLiquidSources.adjacentBlocks(host)) {
                // Source blocks are taken 1000 units at a time, so they count only while that much
                // room is left.
                if (space() >= 1000
                        && GolemLiquidSources.source(level, pos, fluid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int space() {
        // Clamped at zero; for example, a 4000 limit holding 3500 leaves 500, too little for a
        // source block.
        return Math.max(0, host.configuration().fluidCarryLimit() - host.fluid().getAmount());
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        host.mob().m_21573_().m_26573_();
        host.watchingFluid(true);
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && ticks < 20 && host.watchingFluid();
    }

    @Override
    public void m_8041_() {
        ticks = 0;
        host.watchingFluid(false);
    }

    private void add(ServerLevel level, FluidStack extracted, boolean block) {
        FluidStack held = host.fluid().copy();
        // An empty stack has no fluid type to grow, so the first pickup becomes a copy of the
        // extracted stack.
        if (held.isEmpty()) {
            held = extracted.copy();
        } else {
            held.grow(extracted.getAmount());
        }
        host.fluid(held);
        if (block || extracted.getAmount() > 200) {
            level.m_6269_(
                    null,
                    host.mob(),
                    SoundEvents.f_11918_,
                    SoundSource.NEUTRAL,
                    block ? 0.2F : 0.2F * extracted.getAmount() / host.configuration().fluidCarryLimit(),
                    1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
        }
        // Block pickups stop once another bucket would not fit; handler pickups once full.
        if (block) {
            // With a 4000 limit, holding 3001 or more ends the watch, since another 1000 would
            // exceed the limit.
            if (held.getAmount() > host.configuration().fluidCarryLimit() - 1000) {
                host.watchingFluid(false);
            }
        } else if (held.getAmount() >= host.configuration().fluidCarryLimit()) {
            host.watchingFluid(false);
        }
        ticks = 0;
    }

    @Override
    public void m_8037_() {
        // Because each pickup resets the counter, attempts begin ten ticks after the start or the
        // last pickup and repeat every tick until the watch window runs out at twenty.
        if (++ticks < 10 || !(host.mob().m_9236_() instanceof ServerLevel level)) return;
        for (Fluid fluid : GolemLiquidSources.needed(host)) {
            // Only the fluid already carried is gathered, so the tank holds a single fluid.
            if (!host.fluid().isEmpty() && host.fluid().getFluid() != fluid) continue;
            for (GolemMarker marker : GolemLiquidSources.handlers(host, fluid, true)) {
                IFluidHandler handler = GolemLiquidSources.at(level, marker.pos(), marker.face());
                if (handler != null && space() != 0) {
                    FluidStack extracted = handler.drain(
                            new FluidStack(fluid, space()), IFluidHandler.FluidAction.EXECUTE);
                    if (!extracted.isEmpty()) add(level, extracted, false);
                }
            }
            for (BlockPos marked : GolemLiquidSources.adjacentBlocks(host)) {
                if (!GolemLiquidSources.connected(level, marked, fluid)
                        || space() < 1000) {
                    continue;
                }
                // With upgrade 5 the queue supplies the next source for the marked block within
                // the configured range, possibly null; without it only the marked block itself is
                // tried.
                BlockPos source = host.configuration().upgrades(5) > 0
                        ? queue.next(level, marked, fluid, host.configuration().range())
                        : marked;
                // The candidate is checked again as a source, and 1000 units are added only when
                // taking it succeeds.
                if (source != null
                        && GolemLiquidSources.source(level, source, fluid)
                        && GolemLiquidSources.takeSource(level, source, fluid)) {
                    add(level, new FluidStack(fluid, 1000), true);
                }
            }
        }
    }
}
