/*
 * Monument block of one fixed Kind, each with an EldritchMonumentBlockEntity. Only the altar
 * reacts to use. An eldritch eye held on an altar with room adds one eye to the block entity,
 * which saves the count and sends it to clients. Everything else passes on to the held item.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The monuments of eldritch places, unbreakable and drawn whole by their block entity's renderer:
 * an obelisk, whose shaft hovers over the block; a segment of a taller obelisk; and an altar, into
 * whose sides eldritch eyes are set, one a click.
 */
public class EldritchMonumentBlock extends Block implements EntityBlock {
    public enum Kind { OBELISK, SEGMENT, ALTAR }

    private final Kind kind;

    public EldritchMonumentBlock(Kind kind) {
        // Hardness -1 keeps it from being mined, and the very high blast resistance keeps
        // explosions from breaking it.
        super(BlockBehaviour.Properties.m_284310_().m_60955_().m_60913_(-1.0F, 3600000.0F));
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EldritchMonumentBlockEntity(pos, state); } // newBlockEntity

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        ItemStack held = player.m_21120_(hand);
        // Any failed condition passes, including an altar already at MAX_EYES, so the eye stays in
        // hand.
        if (kind != Kind.ALTAR || !held.m_150930_(TCEldritch.ELDRITCH_EYE.get()) || !(level.m_7702_(pos) instanceof EldritchMonumentBlockEntity altar)
                || altar.eyes() >= EldritchMonumentBlockEntity.MAX_EYES) return InteractionResult.PASS;
        // The client reports success without changing anything; only the server adds the eye.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        altar.addEye();
        // The eye is used up unless the player is in creative mode.
        if (!player.m_7500_()) held.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
