/*
 * Picks what the thaumometer points at for a server player: a block clip along the look out to
 * REACH, then a pass over the entities near that segment, keeping the one the look reaches first
 * before the block. select builds the Selection the lens shows, with a display name and any node
 * data, and resolve keeps only its ScanTarget. The target itself comes from ScanTargetResolver. An
 * entity or block it cannot resolve gives empty, and there is no fallback to the block behind an
 * entity.
 */
package vellenix.research;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.content.NodeJarData;
import vellenix.content.NodeJarItem;
import vellenix.content.ScannableNode;

/**
 * What a player points the thaumometer at: the nearest entity or block outline along the player's
 * look, within reach.
 */
public final class ScanTargetSelector {
    /** How far the thaumometer sees, in blocks. */
    private static final double REACH = 10.0D;

    /** The target with the name the lens shows, and the node it holds or is, if any. */
    public record Selection(Component name, ScanTarget target, Optional<NodeJarData> node) {}

    private ScanTargetSelector() {}

    public static Optional<ScanTarget> resolve(ServerPlayer player) {
        return select(player).map(Selection::target);
    }

    public static Optional<Selection> select(ServerPlayer player) {
        // A player whose level is not a ServerLevel selects nothing.
        if (!(player.m_9236_() instanceof ServerLevel level)) return Optional.empty();
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(REACH));
        // Fluids are ignored, so the look passes through water to the block behind it.
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // An entity counts only when the look reaches it before any block.
        double nearest = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : block.m_82450_().m_82557_(eye);
        Entity pointed = null;
        for (Entity entity : level.m_6249_(player, new AABB(eye, end).m_82400_(1.0D), entity -> entity.m_6084_() && !entity.m_5833_())) {
            AABB box = entity.m_20191_();
            // When the first test holds, the hit is the eye itself, at distance zero, so that
            // entity beats the block and any entity not also at zero.
            Optional<Vec3> hit = box.m_82390_(eye) ? Optional.of(eye) : box.m_82371_(eye, end);
            // The comparison is strict, so on a tie the entity found first keeps the place.
            if (hit.isPresent() && hit.get().m_82557_(eye) < nearest) {
                nearest = hit.get().m_82557_(eye);
                pointed = entity;
            }
        }
        // Any entity found wins. The block counts only when no entity was nearer, and a missed
        // clip selects nothing.
        if (pointed != null) return entity(pointed);
        return block.m_6662_() == HitResult.Type.BLOCK ? block(level, block.m_82425_()) : Optional.empty();
    }

    private static Optional<Selection> entity(Entity entity) {
        // A dropped node jar shows the node it holds; a jar without a tag holds none.
        Optional<NodeJarData> node = entity instanceof ItemEntity item && item.m_32055_().m_41720_() instanceof NodeJarItem
                ? Optional.ofNullable(item.m_32055_().m_41783_()).map(NodeJarData::read) : Optional.empty();
        // An item entity shows its stack's name and a player its profile name; any other entity
        // shows the name from its type.
        Component name = entity instanceof ItemEntity item ? item.m_32055_().m_41786_()
                : entity instanceof Player player ? Component.m_237113_(player.m_36316_().getName())
                : entity.m_6095_().m_20676_();
        // node is only attached when the resolver yields a target; otherwise the whole selection
        // is empty.
        return ScanTargetResolver.entity(entity).map(target -> new Selection(name, target, node));
    }

    private static Optional<Selection> block(ServerLevel level, BlockPos pos) {
        // A live node shows its own vis and type; it has no modifier.
        Optional<NodeJarData> node = level.m_7702_(pos) instanceof ScannableNode live
                ? Optional.of(new NodeJarData(live.aspects(), live.nodeType().name().toLowerCase(Locale.ROOT), null)) : Optional.empty();
        Component name = level.m_8055_(pos).m_60734_().m_49954_();
        // As for entities, a block the resolver cannot turn into a target gives no selection, even
        // when it is a node.
        return ScanTargetResolver.block(level, pos).map(target -> new Selection(name, target, node));
    }
}
