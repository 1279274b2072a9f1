/*
 * Handles player clicks on the alembic block and passes the results to its block entity, which
 * holds the stored essentia, the label filter and the facing. Placing the block turns its front
 * toward the placer. On the server, a click removes a label, empties the alembic, reports how full
 * it is, applies a label or fills a held essentia jar, depending on sneaking and the held item.
 * The client returns success straight away, and the server changes the state and plays sounds.
 * fillJar moves essentia out only through the entity's takeFromContainer, so the alembic's own
 * rules decide whether a drain succeeds.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

public class AlembicBlock extends BaseEntityBlock {

    public AlembicBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 10.2F).m_60999_().m_60918_(SoundType.f_56743_).m_60955_()); }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new AlembicBlockEntity(pos, state); }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The block's front is set opposite to the placer's horizontal look direction, so a player
        // looking north gets a front facing south, toward them.
        if (placer != null && level.m_7702_(pos) instanceof AlembicBlockEntity alembic) alembic.face(placer.m_6350_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof AlembicBlockEntity alembic)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // Both the world's build permission and the player's permission to use the held item on
        // the clicked face must pass before anything changes; if either fails, the click is
        // refused on both sides.
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), held)) return InteractionResult.FAIL;
        // The client only reports success, and every change below runs on the server alone.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // This check comes before the held-item checks, so sneaking on a labelled alembic removes
        // the label whatever the player holds.
        if (player.m_6144_() && alembic.filter() != null) {
            alembic.removeLabel();
            Direction side = hit.m_82434_();
            // The dropped label is pushed a third of a block out from the centre toward the
            // clicked side; clicks on the top or bottom face have no horizontal step, so the label
            // drops at the centre.
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5 + side.m_122429_() / 3.0, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5 + side.m_122431_() / 3.0, new ItemStack(TCItems.JAR_LABEL.get())));
            sound(level, pos, TCSounds.PAGE.get(), 1, 1.1F);
            return InteractionResult.CONSUME;
        }
        if (held.m_41619_()) {
            if (player.m_6144_()) { alembic.empty(); sound(level, pos, SoundEvents.f_11918_, 0.5F, 1 + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F); }
            else {
                // Message index reflects how full the alembic is: 1 = empty, 5 = full
                int message = alembic.aspect() == null || alembic.amount() == 0 ? 1 : alembic.amount() < 12.8 ? 2 : alembic.amount() < 25.6 ? 3 : alembic.amount() < 32 ? 4 : 5;
                player.m_5661_(Component.m_237115_("tile.alembic.msg." + message).m_130940_(ChatFormatting.DARK_AQUA), false);
            }
            sound(level, pos, TCSounds.ALEMBIC_KNOCK.get(), 0.2F, 1);
        } else if (held.m_150930_(TCItems.JAR_LABEL.get()) && alembic.filter() == null) {
            JarLabelItem labels = TCItems.JAR_LABEL.get();
            AspectAmounts named = labels.storedAspects(held);
            // If the alembic holds essentia, the label always takes the current aspect. Otherwise
            // it takes the first aspect written on the held label, and a blank label on an empty
            // alembic selects nothing, so nothing happens and the label is kept.
            Aspect selected = alembic.amount() > 0 ? alembic.aspect() : (named.isEmpty() ? null : named.aspects().get(0));
            if (selected != null) { alembic.label(selected); held.m_41774_(1); sound(level, pos, TCSounds.PAGE.get(), 1, 0.9F); }
        } else if (held.m_41720_() instanceof EssentiaJarItem && alembic.amount() > 0 && fillJar(held, alembic, player, hand))
            sound(level, pos, SoundEvents.f_11918_, 0.5F, 1 + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
        return InteractionResult.CONSUME;
    }

    /**
     * Fills one held jar from the alembic's current aspect and returns whether anything moved. It
     * is only called when the amount is above zero, so the aspect is set.
     */
    private static boolean fillJar(ItemStack held, AlembicBlockEntity alembic, Player player, InteractionHand hand) {
        EssentiaJarItem type = (EssentiaJarItem) held.m_41720_();
        AspectAmounts stored = type.storedAspects(held);
        Aspect selected = alembic.aspect();
        // A jar is refused when it already holds essentia without any of this aspect, or when its
        // AspectFilter tag names a different aspect.
        if ((!stored.isEmpty() && stored.amount(selected) == 0) || (held.m_41782_() && held.m_41783_().m_128441_("AspectFilter") && !selected.tag().equals(held.m_41783_().m_128461_("AspectFilter")))) return false;
        int free = Math.max(0, type.capacity() - stored.amount(selected));
        // Void jars drain everything and discard what does not fit
        int taken = type.voidJar() ? alembic.amount() : Math.min(free, alembic.amount());
        if (taken <= 0 || !alembic.takeFromContainer(selected, taken)) return false;
        stored.add(selected, Math.min(taken, free));
        ItemStack result = type.withContents(held, stored);
        // A single jar is replaced in the hand. From a stack, one jar is removed and the filled
        // one goes to the inventory, or is dropped if the inventory is full.
        if (held.m_41613_() == 1) player.m_21008_(hand, result);
        else { held.m_41774_(1); if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false); }
        // The open menu is synced so the client sees the changed hand or inventory at once.
        player.f_36096_.m_38946_();
        return true;
    }

    private static void sound(Level level, BlockPos pos, SoundEvent sound, float volume, float pitch) { level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch); }
}
