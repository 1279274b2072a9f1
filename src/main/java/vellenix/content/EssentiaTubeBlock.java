/*
 * Defines the tube block, which creates and ticks an EssentiaTubeBlockEntity and works out which
 * part of the tube a player aims at. Each instance is bound to the EssentiaTubeFlow.Kind given at
 * construction. Right-clicking a filter tube sets or clears its filter through the entity's flow.
 * tracePart casts the player's look ray against per-part boxes from partBox, which are built in
 * block-local units and shifted to the block's world position, and keeps the nearest hit.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.AspectAmounts;

/** One block per tube kind; the kind decides how its EssentiaTubeFlow moves essentia. */
public class EssentiaTubeBlock extends BaseEntityBlock {
    /** How far a player reaches to pick a tube part. */
    private static final double REACH = 5.0D;
    /**
     * The centre box spans 6/16 to 10/16 on every axis; each arm has the same cross-section and
     * runs from the centre to a block face.
     */
    private static final double ARM_MIN = 6 / 16.0D, ARM_MAX = 10 / 16.0D;

    private final EssentiaTubeFlow.Kind kind;

    public EssentiaTubeBlock(EssentiaTubeFlow.Kind kind) {
        super(BlockBehaviour.Properties.m_284310_());
        this.kind = kind;
    }

    public EssentiaTubeFlow.Kind kind() { return kind; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EssentiaTubeBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The tick is forwarded only for the tube entity type; any other type gets no ticker.
        return type == TCArcane.ESSENTIA_TUBE_ENTITY.get() ? (world, pos, blockState, tube) -> ((EssentiaTubeBlockEntity) tube).tick() : null;
    }

    /**
     * A filter tube takes its aspect from a written jar label, which is used up; sneaking with an
     * empty hand clears it.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (kind != EssentiaTubeFlow.Kind.FILTER || !(level.m_7702_(pos) instanceof EssentiaTubeBlockEntity tube)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // A label is taken only while no filter is set, so changing the filter means clearing it
        // first.
        if (held.m_41720_() instanceof JarLabelItem labels && tube.flow().filter() == null) {
            AspectAmounts named = labels.storedAspects(held);
            // A blank label does nothing, and the click passes on to other handling.
            if (named.isEmpty()) return InteractionResult.PASS;
            if (!level.f_46443_) {
                tube.flow().setFilter(named.aspects().get(0));
                // Players in creative mode keep the label.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
            }
            // The change is made only on the server; the result is SUCCESS on the client and
            // CONSUME on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (held.m_41619_() && player.m_6144_() && tube.flow().filter() != null) {
            if (!level.f_46443_) tube.flow().setFilter(null);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * The part of the tube the player looks at: 0-5 for the arm toward that side, 6 for the
     * centre, -1 when the look misses the tube within reach. Only sides with a transport beside
     * them have an arm, open or not, so a closed face can be clicked open again.
     */
    public static int tracePart(EssentiaTubeBlockEntity tube, Player player) {
        Vec3 from = player.m_146892_();
        // The ray ends REACH blocks from the eye along the look vector.
        Vec3 to = from.m_82549_(player.m_20154_().m_82490_(REACH));
        BlockPos pos = tube.m_58899_();
        int part = -1;
        double nearest = Double.MAX_VALUE;
        for (int index = 0; index <= 6; index++) {
            // Indices follow Direction's 3D data order, so 0 is down and 5 is east. Arms with no
            // neighbouring transport are skipped.
            if (index < 6 && !tube.hasTransport(Direction.m_122376_(index))) continue;
            AABB box = partBox(index).m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> hit = box.m_82371_(from, to);
            // Squared distance from the eye picks the nearest box, so an arm in front of the
            // centre wins over it.
            if (hit.isPresent() && hit.get().m_82557_(from) < nearest) {
                nearest = hit.get().m_82557_(from);
                part = index;
            }
        }
        return part;
    }

    /** The arm toward side index reaches from the centre box to that face; index 6 is the centre. */
    private static AABB partBox(int index) {
        if (index == 6) return new AABB(ARM_MIN, ARM_MIN, ARM_MIN, ARM_MAX, ARM_MAX, ARM_MAX);
        Direction side = Direction.m_122376_(index);
        double[] min = {ARM_MIN, ARM_MIN, ARM_MIN}, max = {ARM_MAX, ARM_MAX, ARM_MAX};
        // The axis ordinal picks which coordinate the arm stretches along: 0 for x, 1 for y, 2 for
        // z.
        int axis = side.m_122434_().ordinal();
        // Positive directions (up, south, east) have a step sum of 1, so their arm runs from the
        // centre's far edge to 1; negative ones run from 0 to the centre's near edge. For east
        // that gives x from 10/16 to 1, with y and z from 6/16 to 10/16.
        if (side.m_122429_() + side.m_122430_() + side.m_122431_() > 0) {
            min[axis] = ARM_MAX;
            max[axis] = 1.0D;
        } else {
            min[axis] = 0.0D;
            max[axis] = ARM_MIN;
        }
        return new AABB(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
