/*
 * Block side of the essentia jars. It creates and ticks the jar's block entity, carries the LIT
 * state and handles labels. Placing a jar item copies its contents and label into the new entity.
 * Removing the block drops an item built from that entity, so the contents travel with the jar.
 * Use acts in only two cases, labelling an unlabelled jar and unlabelling while sneaking
 * empty-handed; all else passes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** The essentia jar and the void jar; TCArcane registers one of each. */
public class EssentiaJarBlock extends Block implements EntityBlock {
    /** Lit while the jar holds essentia; the jar's block entity keeps it in step. */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public EssentiaJarBlock() {
        // No loot table: a broken jar drops itself with its contents and label (m_6810_).
        super(BlockBehaviour.Properties.m_284310_().m_222994_());
        // The default state is unlit, so a jar shows empty until its entity sets LIT.
        m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIT); } // createBlockStateDefinition

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EssentiaJarBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is given only for the jar's entity type, which makes the cast sound; no side is
        // filtered, so both sides tick.
        return type == TCArcane.ESSENTIA_JAR_ENTITY.get() ? (world, pos, blockState, jar) -> ((EssentiaJarBlockEntity) jar).tick() : null;
    }

    /** A placed jar item brings back its contents and label. */
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Nothing is copied if the block entity at pos is missing or of another type.
        if (level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar) jar.readItem(stack);
    }

    /** A label is put on an unlabelled jar; sneaking with an empty hand takes it off. Anything else is the held item's to use. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // Unlabelling needs sneaking, an empty hand and a present label. A label held against an
        // already labelled jar passes.
        boolean unlabel = player.m_6144_() && held.m_41619_() && jar.filter() != null;
        if (!unlabel && !(held.m_150930_(TCItems.JAR_LABEL.get()) && jar.filter() == null)) return InteractionResult.PASS;
        // Both permission checks run on both sides before any change; failing either returns FAIL.
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), held)) return InteractionResult.FAIL;
        // The client stops here, so labels change and drop only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (unlabel) {
            jar.removeLabel();
            // The label drops a third of a block out from the clicked face, as the alembic's does.
            Direction side = hit.m_82434_();
            // The offset is the face's x and z over 3; y stays at the centre, so a top or bottom
            // click drops the label in the middle of the block.
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5 + side.m_122429_() / 3.0, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5 + side.m_122431_() / 3.0, new ItemStack(TCItems.JAR_LABEL.get())));
            return InteractionResult.CONSUME;
        }
        AspectAmounts named = TCItems.JAR_LABEL.get().storedAspects(held);
        // A blank label takes the jar's contents; on an empty jar it stays unused.
        Aspect selected = named.isEmpty() ? jar.aspect() : named.aspects().get(0);
        // PASS leaves the blank label in hand and the jar unlabelled.
        if (selected == null) return InteractionResult.PASS;
        // The clicked face is passed along with the aspect.
        jar.label(selected, hit.m_82434_());
        held.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** The jar falls out as an item that keeps its contents and label when the jar is broken or replaced. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when the new state is still this block, such as a LIT change, so switching LIT
        // never drops a copy.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar)
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, jar.asItem());
        // Called after the drop, so the block entity was still there to build the item from.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
