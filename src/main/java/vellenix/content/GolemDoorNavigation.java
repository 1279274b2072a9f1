/*
 * Ground navigation for mobs that can route through doors and fence gates, plan paths from any
 * start cell, and track a separate home-return path. planFrom sets plannedStart for the length of
 * one search, and the evaluator's start override reads it, so the search begins at that cell
 * instead of at the mob. beginBatchPlan and endBatchPlan let several planFrom calls share one
 * cached region. The evaluator built in m_5532_ blocks hazard-tagged cells, reports usable doors
 * and gates by their open property, drops diagonal moves for axis-aligned golems, and adds
 * penalties for non-preferred floors and height changes. moveToHome records the accepted path in
 * homeApproach, which m_26536_ clears and the replan in m_26569_ carries over.
 */
package vellenix.content;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.shapes.CollisionContext;

import thaumcraft.api.golems.GolemPathHazards;

public class GolemDoorNavigation extends GroundPathNavigation {

    /**
     * Non-null only inside planFrom, where the evaluator's start override reads it; planFrom
     * restores the previous value in finally, so nested calls unwind correctly.
     */
    private BlockPos plannedStart;
    /**
     * Assigned in m_5532_ and used directly by planFrom, so planFrom depends on m_5532_ having run
     * first.
     */
    private PathFinder routeFinder;
    /**
     * Path accepted by moveToHome; followingHome compares it by identity with f_26496_, so any
     * other accepted path makes it stale.
     */
    private Path homeApproach;
    /**
     * Set by moveToHome when the path's end node is an interaction stance for the host; m_7636_
     * then demands precise centring on the last node.
     */
    private boolean finishesAtBinding;
    /**
     * When set, planFrom reuses this region instead of building one per call; endBatchPlan clears
     * it.
     */
    private PathNavigationRegion batchRegion;

    void beginBatchPlan() {
        beginBatchPlan(null);
    }

    // Caches one region covering the golem and the optional extra position for several path plans.
    void beginBatchPlan(BlockPos extra) {
        // The region covers the mob's cell and extra, padded on every axis by ceil(scan) + 12;
        // e.g. scan 16.0 gives range 28.
        float scan = (float) this.f_26494_.m_21133_(Attributes.f_22277_);
        var range = (int) Math.ceil(scan) + 12;
        var origin = this.f_26494_.m_20183_();
        // Per-axis bounding box of the two positions; with extra null it collapses to the mob's
        // own cell.
        var minX = extra == null ? origin.m_123341_() : Math.min(origin.m_123341_(), extra.m_123341_());
        var minY = extra == null ? origin.m_123342_() : Math.min(origin.m_123342_(), extra.m_123342_());
        var minZ = extra == null ? origin.m_123343_() : Math.min(origin.m_123343_(), extra.m_123343_());
        var maxX = extra == null ? origin.m_123341_() : Math.max(origin.m_123341_(), extra.m_123341_());
        var maxY = extra == null ? origin.m_123342_() : Math.max(origin.m_123342_(), extra.m_123342_());
        var maxZ = extra == null ? origin.m_123343_() : Math.max(origin.m_123343_(), extra.m_123343_());
        this.batchRegion = new PathNavigationRegion(
                this.f_26495_, new BlockPos(minX - range, minY - range, minZ - range),
                new BlockPos(maxX + range, maxY + range, maxZ + range));
    }

    /**
     * Must follow every beginBatchPlan, otherwise later planFrom calls keep using the cached
     * region and its old bounds.
     */
    void endBatchPlan() {
        this.batchRegion = null;
    }

    // A target standing on top of a partial block is also reachable from the cell above its feet.
    static Set<BlockPos> entityTargets(Entity target) {
        var feet = target.m_20183_();
        // Only for a target flagged by m_20096_ whose y lies above its feet cell's floor, with the
        // shape test on the feet block failing; e.g. y 64.5 in cell 64 yields cells 64 and 65.
        if (target.m_20096_() && target.m_20186_() > feet.m_123342_()
                && !target.m_9236_().m_8055_(feet).m_60742_(target.m_9236_(), feet, CollisionContext.m_82750_(target))
                        .m_83281_())
            return Set.of(feet, feet.m_7494_());
        return Set.of(feet);
    }

    @Override
    public Path m_6570_(Entity target, int accuracy) {
        var cells = entityTargets(target);
        // One cell keeps the base entity behaviour; two cells go to m_26548_, which takes the
        // whole set with the same accuracy.
        return cells.size() == 1 ? super.m_6570_(target, accuracy) : this.m_26548_(cells, accuracy);
    }

    @Override
    public boolean m_5624_(Entity target, double speed) {
        // Goes through the override above, so the extra cell is included; a null path returns
        // false without calling m_26536_.
        var path = this.m_6570_(target, 0);
        return path != null && this.m_26536_(path, speed);
    }

    public Path planFrom(BlockPos start, BlockPos destination, int accuracy) {
        return this.planFrom(start, Set.of(destination), accuracy);
    }

    public Path planFrom(BlockPos start, Set<BlockPos> destinations, int accuracy) {
        var scan = (float) this.f_26494_.m_21133_(Attributes.f_22277_);
        // Without a batch, the region spans ceil(scan) + 8 around start only; e.g. scan 16.0 gives
        // a 49-block cube, and the search sees nothing outside it.
        var range = (int) Math.ceil(scan) + 8;
        var region = this.batchRegion != null ? this.batchRegion
                : new PathNavigationRegion(this.f_26495_, start.m_7918_(-range, -range, -range),
                        start.m_7918_(range, range, range));
        // Saved so that a planFrom call made during another one restores the outer start.
        var previousStart = this.plannedStart;
        try {
            this.plannedStart = start;
            return this.routeFinder.m_77427_(region, this.f_26494_, destinations, scan, accuracy, 1.0F);
        } finally {
            // Restored even if the search throws, so the evaluator never keeps a stale start.
            this.plannedStart = previousStart;
        }
    }

    public static final TagKey<Block> AVOID = BlockTags.create(ResourceLocation.parse("thaumcraft:golem_path_hazards"));

    /**
     * In the evaluator, a node whose floor block lacks this tag gets a penalty of at least 2.
     */
    public static final TagKey<Block> PREFERRED = BlockTags
            .create(ResourceLocation.parse("thaumcraft:golem_preferred_paths"));

    public GolemDoorNavigation(Mob mob, Level level) {
        super(mob, level);
        this.m_26477_(true);
        this.m_148214_(true);
        this.m_7008_(true);
    }

    @Override
    public boolean m_26536_(Path next, double speed) {
        // Any newly accepted path stops counting as a home return; moveToHome marks it again after
        // this call.
        this.homeApproach = null;
        return super.m_26536_(next, speed);
    }

    void moveToHome(Path next, double speed) {
        // homeApproach and finishesAtBinding change only when the path was accepted.
        if (this.m_26536_(next, speed)) {
            this.homeApproach = this.f_26496_;
            // A path with no end node leaves the flag false.
            this.finishesAtBinding = this.f_26496_.m_77395_() != null && this.f_26494_ instanceof GolemWorkHost host
                    && GolemHomeReturn.interactionStance(host, this.f_26496_.m_77395_().m_77288_());
        }
    }

    boolean followingHome() {
        // Identity check: a replanned or different path is not home travel, and neither is a
        // navigation for which m_26571_ holds.
        return this.homeApproach != null && this.homeApproach == this.f_26496_ && !this.m_26571_();
    }

    @Override
    public void m_26569_() {
        if (this.f_26496_ == null)
            return;
        // Replans at most once per 20 ticks of level time; inside that window it only sets
        // f_26506_ and returns.
        if (this.f_26495_.m_46467_() - this.f_26507_ <= 20L) {
            this.f_26506_ = true;
            return;
        }
        // Must be read before f_26496_ is cleared, so that a replanned home path is restarted
        // through moveToHome.
        var returning = this.f_26496_ == this.homeApproach;
        var destination = this.f_26496_.m_77406_();
        // When m_77403_ holds, the replacement may end as far from the destination as the old end
        // node did, by the m_123333_ measure; otherwise accuracy is 0.
        var accuracy = this.f_26496_.m_77403_() && this.f_26496_.m_77395_() != null
                ? (int) Math.ceil(this.f_26496_.m_77395_().m_77288_().m_123333_(destination))
                : 0;
        // Cleared first; if no replacement is found, the navigation is left with no path.
        this.f_26496_ = null;
        var replacement = this.m_7864_(destination, accuracy);
        if (replacement != null) {
            if (returning)
                this.moveToHome(replacement, this.f_26497_);
            else
                this.m_26536_(replacement, this.f_26497_);
        }
        // Reset even when no replacement was found, so the next attempt waits another 20 ticks.
        this.f_26507_ = this.f_26495_.m_46467_();
        this.f_26506_ = false;
    }

    /**
     * The evaluator reads the f_61446_ property from every state accepted here: doors passing
     * DoorBlock.m_52817_, or fence gates in the f_13055_ tag.
     */
    public static boolean usable(BlockState state) {
        return DoorBlock.m_52817_(state)
                || state.m_204336_(BlockTags.f_13055_) && state.m_60734_() instanceof FenceGateBlock;
    }

    @Override
    protected PathFinder m_5532_(int nodes) {
        // The evaluator is stored in the base field and wrapped in routeFinder, so base planning
        // and planFrom share one evaluator and one plannedStart.
        this.f_26508_ = new WalkNodeEvaluator() {
            // Original penalties of the nodes raised for height changes in the last expansion,
            // keyed by identity because node objects are reused.
            private final Map<Node, Float> stepCosts = new IdentityHashMap<>();

            @Override
            public void m_6802_() {
                // Dropped on each reset, so values from an earlier search are never written back
                // onto later nodes.
                this.stepCosts.clear();
                super.m_6802_();
            }

            @Override
            public Node m_7171_() {
                // Overrides the start only when planning from a cell other than the mob's own.
                if (GolemDoorNavigation.this.plannedStart != null
                        && !GolemDoorNavigation.this.plannedStart.equals(this.f_77313_.m_20183_()))
                    return this.m_230631_(GolemDoorNavigation.this.plannedStart);
                return super.m_7171_();
            }

            @Override
            public int m_6065_(Node[] neighbors, Node current) {
                // Undo the climb penalties added during the previous expansion before reusing nodes.
                this.stepCosts.forEach((node, original) -> node.f_77281_ = original);
                this.stepCosts.clear();
                var count = super.m_6065_(neighbors, current);
                var kept = 0;
                // Axis-aligned golems drop neighbours that differ from current in both x and z.
                var aligned = this.f_77313_ instanceof GolemEntity golem && golem.configuration().axisAligned();
                for (var i = 0; i < count; i++) {
                    var node = neighbors[i];
                    if (aligned && node.f_77271_ != current.f_77271_ && node.f_77273_ != current.f_77273_)
                        continue;
                    // Raising to at least 2 is not undone, but max gives the same value on every
                    // expansion, so repeats are harmless.
                    if (!this.f_77312_.m_8055_(new BlockPos(node.f_77271_, node.f_77272_ - 1, node.f_77273_))
                            .m_204336_(PREFERRED))
                        node.f_77281_ = Math.max(node.f_77281_, 2.0F);
                    // Adds 4 per block up and 3 per block down; e.g. penalty 2 with one step up
                    // becomes 6, restored to 2 at the next expansion.
                    var rise = node.f_77272_ - current.f_77272_;
                    if (rise != 0) {
                        this.stepCosts.put(node, node.f_77281_);
                        node.f_77281_ += rise > 0 ? 4.0F * rise : 3.0F * -rise;
                    }
                    // Kept neighbours are compacted to the front, and only the first kept entries
                    // count.
                    neighbors[kept++] = node;
                }
                return kept;
            }

            @Override
            public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
                var pos = new BlockPos(x, y, z);
                var state = level.m_8055_(pos);
                // A hazard in the cell or in the block beneath it blocks the cell outright, before
                // any door handling.
                if (GolemPathHazards.contains(state) || GolemPathHazards.contains(level.m_8055_(pos.m_7495_())))
                    return BlockPathTypes.BLOCKED;
                return usable(state)
                        ? state.m_61143_(BlockStateProperties.f_61446_)
                                ? BlockPathTypes.DOOR_OPEN
                                : BlockPathTypes.DOOR_WOOD_CLOSED
                        : super.m_8086_(level, x, y, z);
            }
        };
        this.routeFinder = new PathFinder(this.f_26508_, nodes);
        return this.routeFinder;
    }

    @Override
    protected void m_7636_() {
        // On the final segment of a home path ending at an interaction stance, the base handling
        // is skipped until the mob is within 0.02 of the node in x and z.
        if (this.finishesAtBinding && this.followingHome()
                && this.f_26496_.m_77399_() == this.f_26496_.m_77398_() - 1) {
            var feet = this.f_26496_.m_77380_(this.f_26494_);
            if (Math.abs(this.f_26494_.m_20185_() - feet.f_82479_) > 0.02
                    || Math.abs(this.f_26494_.m_20189_() - feet.f_82481_) > 0.02) {
                this.m_6481_(this.m_7475_());
                return;
            }
        }
        // Axis-aligned golems advance the path only when within 0.12 of the next node in x and z
        // and under 1.0 in y; e.g. 0.1 off in x and 0.5 below still advances.
        if (this.f_26494_ instanceof GolemEntity golem && golem.configuration().axisAligned()) {
            var position = this.m_7475_();
            if (this.f_26496_ != null && !this.f_26496_.m_77392_()) {
                var next = this.f_26496_.m_77380_(this.f_26494_);
                if (Math.abs(this.f_26494_.m_20185_() - next.f_82479_) < 0.12
                        && Math.abs(this.f_26494_.m_20189_() - next.f_82481_) < 0.12
                        && Math.abs(this.f_26494_.m_20186_() - next.f_82480_) < 1.0)
                    this.f_26496_.m_77374_();
            }
            this.m_6481_(position);
            return;
        }
        super.m_7636_();
    }
}
