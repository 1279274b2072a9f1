/*
 * Moves items, fluids or essentia between a golem's home anchor and the marked anchors within its
 * range, with the core type choosing the kind of cargo and the direction. Each m_8037_ call that
 * passes the nextAction throttle resolves the home endpoint and the marked endpoints (nearest
 * first), then hands them to items, liquids or essentia. Each handler either delivers what the
 * golem already carries or finds a source whose transfer it checks end to end first, and only when
 * approach reports the golem is within reach does it really move anything and call acted.
 * navigatingTo, lastFace and nextPath persist between ticks so a path is not re-planned every
 * tick.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.Aspect;
import vellenix.config.TCConfig;

import thaumcraft.api.aspects.IEssentiaStorage;
import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemLocations;

public class GolemMobileContainerGoal extends Goal {
    private final GolemEntity golem;
    /**
     * Game time before which m_8037_ does nothing; set by acted after each real transfer.
     */
    private long nextAction;
    /**
     * Anchor of the last path request; a different endpoint makes approach re-plan at once, and
     * m_8041_ clears it.
     */
    private GolemAnchor navigatingTo;
    /**
     * Block in front of the target face that was last pathed to; a change lets approach re-plan
     * once nextPath has passed.
     */
    private BlockPos lastFace;
    /**
     * Earliest game time for re-planning toward the same anchor, 10 ticks after the previous plan.
     */
    private long nextPath;

    public GolemMobileContainerGoal(GolemEntity golem) {
        this.golem = golem;
        m_7021_(EnumSet.allOf(Flag.class));
    }

    @Override
    public boolean m_8036_() { return golem.mobileBindings() && golem.state().workEnabled(); }
    @Override
    public boolean m_8045_() { return m_8036_(); }
    @Override
    public boolean m_183429_() { return true; }
    @Override
    public void m_8041_() { golem.m_21573_().m_26573_(); navigatingTo = null; }

    /**
     * Returns null when the home anchor does not resolve in this level; colour -1 marks home as
     * uncoloured for color.
     */
    private Endpoint home(ServerLevel level) {
        var anchor = golem.state().homeAnchor();
        var target = GolemLocations.resolve(level, anchor);
        return target == null ? null : new Endpoint(anchor, (byte) -1, target);
    }

    /**
     * Keeps markers of the current dimension whose resolved centre lies within the configured
     * range, compared squared (range 8 allows 64), skipping any marker that shares the home
     * anchor's id.
     */
    private List<Endpoint> marked(ServerLevel level) {
        List<Endpoint> result = new ArrayList<>();
        for (var marker : golem.markers().inDimension(level.m_46472_().m_135782_())) {
            var target = GolemLocations.resolve(level, marker.anchor());
            if (target != null && target.center().m_82557_(golem.m_20182_()) <= Math.pow(golem.configuration().range(), 2)
                    && !marker.anchor().id().equals(golem.state().homeAnchor().id()))
                result.add(new Endpoint(marker.anchor(), marker.color(), target));
        }
        // Nearest first, so every handler prefers the closest container that fits.
        result.sort(Comparator.comparingDouble(e -> e.target.center().m_82557_(golem.m_20182_())));
        return result;
    }

    @Override
    public void m_8037_() {
        // Client levels and ticks before nextAction are ignored, so acted throttles all work.
        if (!(golem.m_9236_() instanceof ServerLevel level) || level.m_46467_() < nextAction) {
            return;
        }
        Endpoint home = home(level);
        // Without a resolvable home nothing can be moved, so navigation is halted.
        if (home == null) {
            golem.m_21573_().m_26573_();
            return;
        }
        var marked = marked(level);
        GolemCoreType core = golem.configuration().core();
        if (core == null) {
            return;
        }
        switch (core) {
            case FILL, EMPTY, SORTING -> items(level, home, marked, core);
            case LIQUID -> liquids(level, home, marked);
            case ESSENTIA -> essentia(level, home, marked);
            // Core types without a handler just halt navigation.
            default -> golem.m_21573_().m_26573_();
        }
    }

    /**
     * color holds the marker's colour byte, or -1 for the home endpoint.
     */
    private record Endpoint(GolemAnchor anchor, byte color, GolemLocations.Target target) {}

    /**
     * Returns true only when the golem is within reach of the target centre; otherwise it keeps or
     * starts a path and returns false, so callers retry on later ticks.
     */
    private boolean approach(Endpoint endpoint) {
        Vec3 at = endpoint.target.center();
        Direction face = endpoint.target.face();
        golem.m_21563_().m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Reach is 2 plus the configured bonus; with bonus 1 the golem acts within 3 blocks,
        // checked as squared distance 9.
        double reach = 2.0 + TCConfig.SERVER.golemInteractionBonus.get();
        if (golem.m_20182_().m_82557_(at) <= reach * reach) {
            m_8041_();
            return true;
        }
        PathNavigation nav = golem.m_21573_();
        // Aims 0.75 blocks past the centre along the face normal, at the block in front of the
        // face used to reach the container.
        BlockPos goal = BlockPos.m_274446_(at.m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.75)));
        long now = golem.m_9236_().m_46467_();
        // Re-plans immediately for a new endpoint, otherwise at most every 10 ticks and only when
        // the face block changed or m_26571_ reports true.
        if (!endpoint.anchor.equals(navigatingTo)
                || (now >= nextPath && (!goal.equals(lastFace) || nav.m_26571_()))) {
            navigatingTo = endpoint.anchor;
            lastFace = goal;
            nextPath = now + 10L;
            nav.m_26573_();
            Path path = nav.m_7864_(goal, 0);
            // When no path exists, it fails m_77403_, or its end node is not within reach of the
            // centre, it falls back to other standing spots.
            if (path == null || !path.m_77403_() || path.m_77395_() == null
                    || !Vec3.m_82539_(path.m_77395_().m_77288_()).m_82509_(at, reach)) {
                HashSet<BlockPos> approaches = new HashSet<>();
                BlockPos center = BlockPos.m_274446_(at);
                // Scans a 3 by 4 by 3 box (y from -2 to +1) around the centre, keeping positions
                // within reach minus 0.5 so a golem standing there can still act.
                for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -2, -1), center.m_7918_(1, 1, 1))) {
                    if (Vec3.m_82539_(pos).m_82509_(at, reach - 0.5)) {
                        approaches.add(pos.m_7949_());
                    }
                }
                if (!approaches.isEmpty()) {
                    path = nav.m_26548_(approaches, 0);
                }
            }
            // A path is only started if it exists and passes m_77403_.
            if (path != null && path.m_77403_()) {
                nav.m_26536_(path, golem.navigationSpeed());
            }
        }
        return false;
    }

    private void acted(ServerLevel level) {
        // A workDelay of 0 or less still waits one tick; at time 100 with delay 20 the next action
        // is at 120.
        nextAction = level.m_46467_() + Math.max(1, golem.workDelay());
        golem.action();
    }

    /**
     * Sums the stack sizes of all slots that match sample under the configuration's matching
     * rules; a null inventory counts 0.
     */
    private int count(IItemHandler inventory, ItemStack sample) {
        int count = 0;
        if (inventory != null) {
            for (int i = 0; i < inventory.getSlots(); i++) {
                if (GolemItemMatching.matches(inventory.getStackInSlot(i), sample, golem.configuration())) {
                    count += inventory.getStackInSlot(i).m_41613_();
                }
            }
        }
        return count;
    }

    /**
     * Home (-1) needs any matching filter colour; a marker needs a matching filter coloured -1 or
     * its own colour, so with marker colour 3 a filter colour set {5} fails and {-1} passes.
     */
    private boolean color(Endpoint marked, ItemStack item) {
        if (marked.color == -1) {
            return !golem.filters().matchingColors(item, golem.configuration()).isEmpty();
        }
        return golem.filters().matchingColors(item, golem.configuration()).stream()
                .anyMatch(c -> c.byteValue() == -1 || c.byteValue() == marked.color);
    }

    /**
     * Upper bound on how much to pick up of item.
     */
    private int wanted(Endpoint home, ItemStack item, GolemCoreType core) {
        if (core != GolemCoreType.FILL || golem.filters().isEmpty()) {
            return golem.configuration().carryLimit();
        }
        // Only FILL with filters limits the amount: the filters' need, with upgrade slot 5
        // switching amountNeeded's flag; a need of 0 or less means nothing is taken.
        int desired = golem.filters().amountNeeded(item, golem.configuration().upgrades(5) > 0);
        if (desired <= 0) {
            return 0;
        }
        // Toggle 0 lifts the cap to the carry limit; otherwise the need less what home holds, so
        // need 32 with 20 at home gives 12 and with 40 gives 0.
        return golem.configuration().toggle(0) ? golem.configuration().carryLimit() : Math.max(0, desired - count(home.target.items(), item));
    }

    /**
     * Picks where item would go, or null; an insert with false is used as the check, and an
     * endpoint qualifies when its remainder is smaller than the offered stack.
     */
    private Endpoint destination(Endpoint home, List<Endpoint> marked, ItemStack item, GolemCoreType core) {
        if (core == GolemCoreType.FILL) {
            // FILL always delivers to home.
            return GolemItemTransfer.insert(home.target.items(), item, false).m_41613_() < item.m_41613_() ? home : null;
        }
        // Other cores take the first (nearest) marked endpoint whose colour fits; SORTING also
        // needs the target to already hold a matching item.
        for (Endpoint target : marked) {
            if (color(target, item)
                    && (core != GolemCoreType.SORTING || count(target.target.items(), item) > 0)
                    && GolemItemTransfer.insert(target.target.items(), item, false).m_41613_() < item.m_41613_()) {
                return target;
            }
        }
        return null;
    }

    private void items(ServerLevel level, Endpoint home, List<Endpoint> marked, GolemCoreType core) {
        // A carried stack is delivered before anything new is picked up; with no destination the
        // golem halts and waits.
        if (!golem.carried().m_41619_()) {
            Endpoint destination = destination(home, marked, golem.carried(), core);
            if (destination == null) {
                golem.m_21573_().m_26573_();
                return;
            }
            if (approach(destination)) {
                // The real insert uses true, and whatever does not fit stays carried.
                golem.carried(GolemItemTransfer.insert(destination.target.items(), golem.carried(), true));
                acted(level);
            }
            return;
        }
        // FILL pulls from marked containers into home; the other item cores pull from home into
        // marked containers.
        for (Endpoint source : core == GolemCoreType.FILL ? marked : List.of(home)) {
            IItemHandler inventory = source.target.items();
            if (inventory == null) {
                continue;
            }
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack sample = inventory.getStackInSlot(slot);
                // Skips empty slots, unmatched colours for FILL with filters, and items with no
                // matching filter colour for EMPTY; SORTING accepts any item here because
                // destination does the sorting.
                if (sample.m_41619_() || (core == GolemCoreType.FILL && !golem.filters().isEmpty() && !color(source, sample))
                        || (core != GolemCoreType.FILL && core != GolemCoreType.SORTING
                        && golem.filters().matchingColors(sample, golem.configuration()).isEmpty())) {
                    continue;
                }
                int limit = Math.min(golem.configuration().carryLimit(), wanted(home, sample, core));
                if (limit <= 0) {
                    continue;
                }
                // Simulated extract, so nothing leaves the slot until the golem is in reach.
                ItemStack extract = inventory.extractItem(slot, limit, true);
                if (!extract.m_41619_()) {
                    Endpoint destination = destination(home, marked, extract, core);
                    if (destination == null) {
                        continue;
                    }
                    // Only what the destination would accept is taken, so the golem never picks up
                    // items it cannot deliver.
                    int accepted = extract.m_41613_() - GolemItemTransfer.insert(destination.target.items(), extract, false).m_41613_();
                    if (accepted <= 0) {
                        continue;
                    }
                    if (approach(source)) {
                        golem.carried(inventory.extractItem(slot, accepted, false));
                        acted(level);
                    }
                    // Stops at the first workable slot even while still walking, so that slot is
                    // checked again next tick.
                    return;
                }
            }
        }
        golem.m_21573_().m_26573_();
    }

    /**
     * With no filters every fluid is allowed; otherwise some filter sample must contain an equal
     * fluid.
     */
    private boolean fluidAllowed(FluidStack fluid) {
        if (golem.filters().isEmpty()) {
            return true;
        }
        for (int i = 0; i < golem.filters().size(); i++) {
            if (FluidUtil.getFluidContained(golem.filters().sample(i)).map(f -> f.isFluidEqual(fluid)).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    private void liquids(ServerLevel level, Endpoint home, List<Endpoint> marked) {
        // Fluids always flow from marked containers into home, so without a fluid handler at home
        // there is nothing to do.
        IFluidHandler sink = home.target.fluids();
        if (sink == null) {
            return;
        }
        if (!golem.fluid().isEmpty()) {
            // The golem only walks home when home would accept part of the carried fluid; the
            // unfilled rest stays carried.
            if (sink.fill(golem.fluid(), IFluidHandler.FluidAction.SIMULATE) > 0 && approach(home)) {
                FluidStack rest = golem.fluid();
                rest.shrink(sink.fill(rest, IFluidHandler.FluidAction.EXECUTE));
                golem.fluid(rest);
                acted(level);
            }
            return;
        }
        for (Endpoint source : marked) {
            IFluidHandler inventory = source.target.fluids();
            if (inventory == null) {
                continue;
            }
            for (int tank = 0; tank < inventory.getTanks(); tank++) {
                // Copied so that setting its amount leaves the tank's own stack untouched.
                FluidStack probe = inventory.getFluidInTank(tank).copy();
                if (probe.isEmpty() || !fluidAllowed(probe)) {
                    continue;
                }
                // The amount is cut to the carry limit, then to what the tank can drain, then to
                // what home accepts: a 5000 tank with limit 1000 and 400 free at home drains 400.
                probe.setAmount(Math.min(probe.getAmount(), golem.configuration().fluidCarryLimit()));
                probe = inventory.drain(probe, IFluidHandler.FluidAction.SIMULATE);
                if (probe.isEmpty()) {
                    continue;
                }
                probe.setAmount(sink.fill(probe, IFluidHandler.FluidAction.SIMULATE));
                if (probe.isEmpty()) {
                    continue;
                }
                if (approach(source)) {
                    golem.fluid(inventory.drain(probe, IFluidHandler.FluidAction.EXECUTE));
                    acted(level);
                }
                return;
            }
        }
        golem.m_21573_().m_26573_();
    }

    private void essentia(ServerLevel level, Endpoint home, List<Endpoint> marked) {
        // Carried essentia goes to the first (nearest) marked storage whose insert with true
        // reports room; the real insert uses false.
        if (golem.essentia() != null && golem.essentiaAmount() > 0) {
            for (Endpoint destination : marked) {
                IEssentiaStorage sink = destination.target.essentia();
                if (sink != null && sink.insert(golem.essentia(), golem.essentiaAmount(), true) > 0) {
                    if (approach(destination)) {
                        int rest = golem.essentiaAmount() - sink.insert(golem.essentia(), golem.essentiaAmount(), false);
                        // The aspect is cleared to null once nothing remains.
                        golem.essentia(rest == 0 ? null : golem.essentia(), rest);
                        acted(level);
                    }
                    return;
                }
            }
            return;
        }
        // Otherwise essentia is drawn from home.
        IEssentiaStorage source = home.target.essentia();
        if (source == null) {
            return;
        }
        for (Aspect aspect : source.contents().aspects()) {
            // A simulated pull of up to the carry limit: 50 stored with limit 16 gives 16; a sink
            // accepting 10 means only 10 are taken.
            int amount = source.extract(aspect, golem.configuration().carryLimit(), true);
            if (amount <= 0) {
                continue;
            }
            for (Endpoint destination : marked) {
                IEssentiaStorage sink = destination.target.essentia();
                if (sink == null) {
                    continue;
                }
                int accepted = sink.insert(aspect, amount, true);
                if (accepted <= 0) {
                    continue;
                }
                // The golem walks to home, the source; the sink is found again once it carries
                // essentia.
                if (approach(home)) {
                    int taken = source.extract(aspect, accepted, false);
                    golem.essentia(taken == 0 ? null : aspect, taken);
                    acted(level);
                }
                return;
            }
        }
        golem.m_21573_().m_26573_();
    }
}
