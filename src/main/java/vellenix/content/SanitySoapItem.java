/*
 * Holds a use for 200 ticks, running effects and a ROOTS sound while level.f_46443_ is true. On
 * release after more than 195 ticks it takes one item (unless m_150110_().f_35937_ is set) and,
 * for a ServerPlayer, runs WarpCleansing.wash through KnowledgeSavedData. m_5929_ and m_5551_ both
 * compute elapsed ticks as 200 minus remaining, so they must stay in step with m_8105_.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import vellenix.client.CrucibleEffects;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.WarpFeedback;

public class SanitySoapItem extends Item {

    public SanitySoapItem() {
        super(new Properties());
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 200;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {
        if (!(living instanceof Player player)) {
            return;
        }
        // Elapsed ticks: with remaining 3, used is 197, past 195, so m_21253_ is called on the
        // player.
        int used = 200 - remaining;
        if (used > 195) {
            player.m_21253_();
        }
        if (level.f_46443_) {
            // About one call in five (random float below 0.2) plays ROOTS, with pitch between 1.5
            // and 1.7.
            if (level.f_46441_.m_188501_() < 0.2F) {
                level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        TCSounds.ROOTS.get(), SoundSource.PLAYERS, 0.1F,
                        1.5F + level.f_46441_.m_188501_() * 0.2F, false);
            }
            CrucibleEffects.soap(player, false);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remaining) {
        // Release at 195 elapsed ticks or earlier keeps the item and gives no cleansing; the
        // threshold matches m_5929_.
        if (!(living instanceof Player player) || (200 - remaining) <= 195) {
            return;
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        if (player instanceof ServerPlayer sp) {
            WarpFeedback feedback = new WarpFeedback();
            // wash gets the knowledge, whether the player has WARP_WARD, whether the block at the
            // player's position is PURE_WATER, and one random float; feedback collects the changes
            // read below.
            KnowledgeSavedData.get(sp.f_8924_).update(sp, level.f_46441_::m_188503_, k -> WarpCleansing.wash(
                    k,
                    player.m_21023_(TCEffects.WARP_WARD.get()),
                    level.m_8055_(player.m_20183_()).m_60713_(TCCleansing.PURE_WATER.get()),
                    level.f_46441_.m_188501_()),
                    feedback);
            // Only a drop in sticky warp sends the WARP_RELIEF packet to the player.
            if (feedback.delta(PlayerKnowledge.WarpKind.STICKY) < 0) {
                TCNetwork.send(sp, new FocusEffectPacket(level.m_46472_().m_135782_(),
                        FocusEffectPacket.Kind.WARP_RELIEF, player.m_20182_(), player.m_20182_(), 1.0F, 0L));
            }
        } else if (level.f_46443_) {
            level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TCSounds.CRAFT_START.get(), SoundSource.PLAYERS, 0.25F, 1.0F, false);
            CrucibleEffects.soap(player, true);
        }
    }
}
