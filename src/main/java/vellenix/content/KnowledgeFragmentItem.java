/*
 * Consumes a knowledge fragment on use: on the server the player's knowledge is updated through
 * KnowledgeFragments.consume, one item is removed unless m_150110_().f_35937_ is set, and the
 * rewards are sent back as a successful scan result.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.TCAspects;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeFragments;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ScanRules;

public class KnowledgeFragmentItem extends Item implements StoredAspectItem {
    public KnowledgeFragmentItem() { super(new Item.Properties()); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer server) {
            // The level's random source feeds both the saved-data update and consume.
            List<ScanRules.Reward> rewards = KnowledgeSavedData.get(server.m_20194_()).update(
                    server, level.f_46441_::m_188503_, knowledge ->
                            KnowledgeFragments.consume(knowledge, TCAspects.catalog(),
                                    level.f_46441_::m_188503_));
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            TCNetwork.send(server, ScanFeedbackPacket.from(
                    new ScanRules.Result(ScanRules.Status.SUCCESS, Optional.empty(), rewards)));
        }
        // Client and server both return the same stack, differing only in the level.f_46443_ flag
        // passed in.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
