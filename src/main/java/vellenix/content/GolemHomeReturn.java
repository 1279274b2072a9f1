package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.config.TCConfig;

import thaumcraft.api.golems.GolemPathHazards;

/// Pathing, teleport and arrival rules for a {@link GolemWorkHost} coming home.
///
/// The host counts as home when it stands on a safe floor from which it can reach and see its
/// bound home inventory, or the home cell itself when the bound cell is empty.
public final class GolemHomeReturn {
    /// Unreachable ticks before a grounded or swimming host teleports home.
    public static final int GROUNDED_UNREACHABLE_TICKS = 10;

    /// Unreachable ticks before an airborne host teleports home.
    public static final int AIRBORNE_UNREACHABLE_TICKS = 20;

    private GolemHomeReturn() {}

    /// Whether the unreachable counter has reached the threshold for the host's posture.
    public static boolean shouldTeleport(boolean groundedOrInWater, int unreachableTicks) {
        // Worked threshold: a host on ground or in water teleports after 10 unreachable ticks, an
        // airborne one after 20.
        return unreachableTicks >= (groundedOrInWater
                ? GROUNDED_UNREACHABLE_TICKS
                : AIRBORNE_UNREACHABLE_TICKS);
    }

    /// Mob convenience wrapper: on ground or in water uses the grounded threshold.
    public static boolean shouldTeleport(Mob mob, int unreachableTicks) {
        return shouldTeleport(mob.m_20096_() || mob.m_20069_(), unreachableTicks);
    }

    /// Every loaded cell around the home target where the host can stand without collision and
    /// from which it can interact with the target. Empty when home or bound cell is unloaded.
    public static Set<BlockPos> targets(GolemWorkHost host) {
        Level level = host.mob().m_9236_();
        BlockPos home = host.home();
        BlockPos bound = host.homeInventory();
        if (!level.m_46805_(home) || !level.m_46805_(bound)) {
            return Set.of();
        }
        BlockPos target = level.m_46859_(bound) ? home : bound;
        // The LinkedHashSet keeps the scan order and drops duplicate cells.
        LinkedHashSet<BlockPos> result = new LinkedHashSet<>();
        // Reach is rounded up. A bonus of 0.5 gives ceil(2.5) = 3, so the scan box is 7 wide, 7
        // deep and 8 tall, with one extra layer above the target.
        int reach = (int) Math.ceil(2.0 + TCConfig.SERVER.golemInteractionBonus.get());
        for (BlockPos cell : BlockPos.m_121940_(
                target.m_7918_(-reach, -reach, -reach),
                target.m_7918_(reach, reach + 1, reach))) {
            if (level.m_151570_(cell) || !level.m_46805_(cell)) {
                continue;
            }
            double y = standingHeight(level, cell);
            if (!Double.isFinite(y)) {
                continue;
            }
            Vec3 feet = new Vec3(cell.m_123341_() + 0.5, y, cell.m_123343_() + 0.5);
            PathfinderMob mob = host.mob();
            if (!canInteractFrom(host, feet, target)
                    || !level.m_45756_(mob, mob.m_20191_().m_82383_(
                            feet.m_82546_(mob.m_20182_())))) {
                continue;
            }
            result.add(cell.m_7949_());
        }
        return result;
    }

    /// Foot height for standing in the cell, or NaN when the cell or its support is hazardous,
    /// fully solid, or has nothing to stand on.
    private static double standingHeight(Level level, BlockPos cell) {
        BlockState state = level.m_8055_(cell);
        BlockPos below = cell.m_7495_();
        BlockState support = level.m_8055_(below);
        if (GolemPathHazards.contains(state) || GolemPathHazards.contains(support)) return Double.NaN;
        VoxelShape shape = state.m_60812_(level, cell);
        // A cell with a partial shape is stood on at its top. A slab of height 0.5 gives cell y +
        // 0.5. A top of 1.0 or more makes the cell solid.
        if (!shape.m_83281_()) {
            double top = shape.m_83297_(Direction.Axis.Y);
            return top < 1.0 ? cell.m_123342_() + top : Double.NaN;
        }
        // For an empty cell, the host stands on the support below. A support 1.5 tall gives below
        // y + 1.5 = cell y + 0.5. An empty support leaves nothing to stand on.
        VoxelShape floor = support.m_60812_(level, below);
        return floor.m_83281_() ? Double.NaN : below.m_123342_() + floor.m_83297_(Direction.Axis.Y);
    }

    private static boolean canInteractFrom(GolemWorkHost host, Vec3 feet, BlockPos target) {
        PathfinderMob mob = host.mob();
        double bonus = TCConfig.SERVER.golemInteractionBonus.get();
        double targetReach = 2.0 + bonus;
        // Squared distances are compared. With a bonus of 1 the reach is 3, so the squared limit
        // is 9.
        if (target.m_203193_(feet) > targetReach * targetReach) {
            return false;
        }
        // The sight line starts at eye height above the proposed feet, not at the mob's current
        // eyes.
        Vec3 eye = feet.m_82520_(0.0, mob.m_20192_(), 0.0);
        BlockHitResult hit = mob.m_9236_().m_45547_(new ClipContext(
                eye,
                target.m_252807_(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                mob));
        // A clear line, or one whose first collider is the target itself, allows interaction. Any
        // other collider blocks it, and fluids never do.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(target);
    }

    /**
     * This checks the stance for a single cell, choosing the target the same way as targets().
     * Unlike targets(), it does not test the host's box for collisions there, and it does not
     * require the home cell to be loaded.
     */
    static boolean interactionStance(GolemWorkHost host, BlockPos cell) {
        Level level = host.mob().m_9236_();
        BlockPos bound = host.homeInventory();
        if (!level.m_46805_(cell) || !level.m_46805_(bound)) {
            return false;
        }
        double y = standingHeight(level, cell);
        return Double.isFinite(y) && canInteractFrom(
                host,
                new Vec3(cell.m_123341_() + 0.5, y, cell.m_123343_() + 0.5),
                level.m_46859_(bound) ? host.home() : bound);
    }

    /// Complete path home from the supplied start, or null when the host has no
    /// [GolemDoorNavigation] or no full route exists.
    public static Path planToHome(GolemWorkHost host, BlockPos from) {
        if (!(host.mob().m_21573_() instanceof GolemDoorNavigation navigation)) {
            return null;
        }
        // Already standing in the delivery stance: an empty, finished path.
        if (from.equals(host.mob().m_20183_()) && directlyAtHome(host)) {
            return new Path(List.of(), from.m_7949_(), true);
        }
        return planToHome(host, navigation, from, targets(host));
    }

    /// Follow a path produced by the host's own navigation.
    static void followPath(GolemWorkHost host, Path path) {
        if (host.mob().m_21573_() instanceof GolemDoorNavigation navigation) {
            navigation.moveToHome(path, host.navigationSpeed());
        }
    }

    /// Walking path toward home. Beyond follow range the home cell itself is the destination.
    /// A partial path is kept only when its last node is closer to the target than the start,
    /// and is then returned as a path ending at that node.
    static Path planWalkHome(GolemWorkHost host) {
        PathfinderMob mob = host.mob();
        if (!(mob.m_21573_() instanceof GolemDoorNavigation navigation)) {
            return null;
        }
        BlockPos from = mob.m_20183_();
        BlockPos home = host.home();
        if (directlyAtHome(host)) {
            return new Path(List.of(), from, true);
        }
        double range = mob.m_21133_(Attributes.f_22277_);
        // Distances are squared. Past follow range the target scan is skipped and only the home
        // cell is aimed at.
        Set<BlockPos> destinations = from.m_123331_(home) > range * range ? Set.of(home) : targets(host);
        if (destinations.isEmpty()) {
            return null;
        }
        Path path = navigation.planFrom(from, destinations, 0);
        // Complete paths and a null result are returned unchanged.
        if (path == null || path.m_77403_()) {
            return path;
        }
        // A partial path with at most one node would not move the host.
        if (path.m_77398_() <= 1) {
            return null;
        }
        BlockPos waypoint = path.m_77395_().m_77288_();
        // The end node must be strictly closer to the path target than the start is. An equal
        // distance is rejected.
        if (waypoint.m_123331_(path.m_77406_()) >= from.m_123331_(path.m_77406_())) {
            return null;
        }
        // The path is rebuilt with its end node as the target, using the same flag as the finished
        // paths above.
        ArrayList<Node> nodes = new ArrayList<>(path.m_77398_());
        for (int i = 0; i < path.m_77398_(); i++) {
            nodes.add(path.m_77375_(i));
        }
        return new Path(nodes, waypoint, true);
    }

    /// Complete path from the start to any of the given home targets, or null when none reaches.
    public static Path planToHome(
            GolemWorkHost host,
            GolemDoorNavigation navigation,
            BlockPos from,
            Set<BlockPos> homeTargets) {
        if (homeTargets.isEmpty()) {
            return null;
        }
        if (homeTargets.contains(from)) {
            // Starting on a target cell needs no route, unless it is the host's own cell and the
            // host is not actually in the delivery stance yet.
            if (!from.equals(host.mob().m_20183_()) || directlyAtHome(host)) {
                return new Path(List.of(), from.m_7949_(), true);
            }
        }
        Path path = navigation.planFrom(from, homeTargets, 0);
        // Partial routes are rejected here. Only a complete path counts.
        return path != null && path.m_77403_() ? path : null;
    }

    /// Whether the host stands on its floor, within work range of the home target, and can
    /// interact with it from where it is.
    public static boolean directlyAtHome(GolemWorkHost host) {
        PathfinderMob mob = host.mob();
        Level level = mob.m_9236_();
        BlockPos bound = host.homeInventory();
        if (!level.m_46805_(bound) || !level.m_46805_(host.home())) {
            return false;
        }
        BlockPos target = level.m_46859_(bound) ? host.home() : bound;
        // The range test runs before the costlier height and line-of-sight checks.
        if (!GolemWorkRange.reaches(host, target)) {
            return false;
        }
        // standingHeight returns NaN for an unsafe cell. Every comparison with NaN is false, so
        // the host never counts as home there. Otherwise its feet must be within 0.125 of the
        // standing height.
        return Math.abs(mob.m_20186_() - standingHeight(level, mob.m_20183_())) < 0.125
                && canInteractFrom(host, mob.m_20182_(), target);
    }

    /// Whether the home target is loaded and within the host's work range.
    public static boolean withinHomeRange(GolemWorkHost host) {
        Level level = host.mob().m_9236_();
        BlockPos bound = host.homeInventory();
        // Unlike directlyAtHome, this does not require the home cell to be loaded.
        return level.m_46805_(bound)
                && GolemWorkRange.reaches(host, level.m_46859_(bound) ? host.home() : bound);
    }

    /// Same as [directlyAtHome].
    public static boolean isAtHome(GolemWorkHost host) {
        return directlyAtHome(host);
    }

    /// Same as [directlyAtHome].
    public static boolean arrivedAtReturnDestination(GolemWorkHost host) {
        return directlyAtHome(host);
    }

    /// Home, the cell below it, then the surrounding 3x3x3 cells ordered by height difference,
    /// distance and coordinates.
    static List<BlockPos> teleportCandidates(BlockPos home) {
        // 27 = home + the cell below + 25 neighbours.
        ArrayList<BlockPos> ordered = new ArrayList<>(27);
        ordered.add(home.m_7949_());
        ordered.add(home.m_7495_().m_7949_());
        ArrayList<BlockPos> rest = new ArrayList<>(25);
        for (int y = -1; y <= 1; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    // Home and the cell below are already the first two entries.
                    if (x == 0 && z == 0 && (y == 0 || y == -1)) continue;
                    rest.add(home.m_7918_(x, y, z));
                }
            }
        }
        // Same-layer cells come first and nearer cells before farther ones. The four side
        // neighbours (squared distance 1) precede the corners (2). Coordinates only break ties, so
        // the order is fixed.
        rest.sort(Comparator
                .comparingInt((BlockPos pos) -> Math.abs(pos.m_123342_() - home.m_123342_()))
                .thenComparingDouble(pos -> pos.m_123331_(home))
                .thenComparingInt(Vec3i::m_123341_)
                .thenComparingInt(Vec3i::m_123343_)
                .thenComparingInt(Vec3i::m_123342_));
        ordered.addAll(rest);
        return ordered;
    }

    /// Emergency home fallback: places the host on the first safe, supported candidate cell, or
    /// at home without support as a last resort. Server side only.
    public static boolean teleportHome(GolemWorkHost host) {
        PathfinderMob mob = host.mob();
        Level level = mob.m_9236_();
        BlockPos home = host.home();
        // On the client, or with home unloaded, the host is not moved.
        if (level.f_46443_ || !level.m_46805_(home)) {
            return false;
        }
        for (BlockPos pos : teleportCandidates(home)) {
            if (tryPlace(host, level, pos, true)) {
                return true;
            }
        }
        // As a last resort, home itself is tried without a floor. It still fails on hazards, the
        // fluid check or a collision.
        return tryPlace(host, level, home, false);
    }

    private static boolean tryPlace(
            GolemWorkHost host,
            Level level,
            BlockPos pos,
            boolean requireSupport) {
        if (!level.m_46805_(pos) || level.m_151570_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        BlockState belowState = level.m_8055_(pos.m_7495_());
        if (GolemPathHazards.contains(state) || GolemPathHazards.contains(belowState)) {
            return false;
        }
        if (!level.m_6425_(pos).m_76178_()) {
            return false;
        }
        double landingY;
        VoxelShape shape = state.m_60812_(level, pos);
        if (!shape.m_83281_()) {
            double top = shape.m_83297_(Direction.Axis.Y);
            // This is the same solid-cell rule as standingHeight.
            if (top >= 1.0) {
                return false;
            }
            landingY = pos.m_123342_() + top;
        } else {
            VoxelShape belowShape = belowState.m_60812_(level, pos.m_7495_());
            if (requireSupport && belowShape.m_83281_()) {
                return false;
            }
            // An unsupported landing is at the cell's base. A supported one is on top of the
            // support: a full block gives pos y - 1 + 1 = pos y, and a slab gives pos y - 0.5.
            landingY = belowShape.m_83281_()
                    ? pos.m_123342_()
                    : pos.m_123342_() - 1.0 + belowShape.m_83297_(Direction.Axis.Y);
        }
        PathfinderMob mob = host.mob();
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        // The box is tested at the landing spot before the host is moved.
        if (!level.m_45756_(mob, mob.m_20191_().m_82386_(
                x - mob.m_20185_(),
                landingY - mob.m_20186_(),
                z - mob.m_20189_()))) {
            return false;
        }
        // After the move, state tied to the old position is reset, and a GolemEntity's task route
        // is emptied.
        mob.m_7678_(x, landingY, z, mob.m_146908_(), mob.m_146909_());
        mob.m_20256_(Vec3.f_82478_);
        mob.m_183634_();
        mob.m_21573_().m_26573_();
        if (host instanceof GolemEntity golem) {
            golem.taskRoute(List.of());
        }
        return true;
    }
}
