/*
 * Item that, when used on the server, completes the CRIMSON research for the using player through
 * KnowledgeSavedData and ResearchProgression. A completion is sent to that player as a
 * ResearchCompletionPacket and also plays the learn sound at their position. The tooltip shows two
 * fixed translated lines.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.config.TCConfig;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchProgression;
import vellenix.research.WarpFeedback;

public class CrimsonRitesItem extends Item {
    public CrimsonRitesItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server runs the research update; the client falls straight through to the
        // returned holder, so both sides return the same result.
        if (player instanceof ServerPlayer sp) {
            WarpFeedback feedback = new WarpFeedback();
            // update applies the lambda to this player's knowledge, drawing random numbers from
            // the level's m_188503_ and recording warp changes into feedback; the current
            // disableWarp config value is handed on to completeTrusted.
            Optional<ResearchProgression.Completion> completion = KnowledgeSavedData.get(sp.f_8924_).update(sp, level.f_46441_::m_188503_,
                    knowledge -> ResearchCatalogs.progression().completeTrusted(
                            knowledge, "CRIMSON", TCConfig.SERVER.disableWarp.get()), feedback);
            // An empty Optional means nothing was completed, so neither the packet nor the sound
            // is sent.
            completion.ifPresent(value -> {
                // feedback is read only after update has filled it, which is why the packet is
                // built inside this callback rather than before the update.
                TCNetwork.send(sp, ResearchCompletionPacket.from(feedback.completion(value)));
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        TCSounds.LEARN.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
            });
        }
        // The held stack is returned through m_19098_ without being changed or shrunk in this
        // method.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two fixed translation keys with their own colours; the stack, level and flag do not
        // affect the text.
        tooltip.add(Component.m_237115_("item.ItemEldritchObject.text.2").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.ItemEldritchObject.text.3").m_130940_(ChatFormatting.DARK_BLUE));
    }
}
