/*
 * Primal charm that, while in an entity's inventory on the server, sometimes drops primal aspect
 * orbs and very rarely grants the FOCUSPRIMAL research. Each inventory tick draws one roll from 0
 * to 19999: 0 to 19 spawn an orb, 42 triggers the grant for a player who lacks it, and every other
 * value does nothing. On the client, the tooltip may add one of five flavour lines chosen by a
 * random seeded from the player and the current 120-tick window.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.CluePacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchProgression;

public class PrimalCharmItem extends Item implements StoredAspectItem {
    /**
     * Stacks to one.
     */
    public PrimalCharmItem() { super(new Properties().m_41487_(1)); }

    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean held) {
        // Rolls and orb spawns happen only on the server level.
        if (level.f_46443_) return;
        // 20 of 20000 values spawn an orb, a 0.1 percent chance per call; only the single value 42
        // grants research, and since 42 is not below 20 the two branches never overlap.
        int roll = level.f_46441_.m_188503_(20000);
        // Removes the blurb tag whenever the stack has a tag, before and regardless of the roll.
        if (stack.m_41782_()) stack.m_41783_().m_128473_("blurb");
        if (roll < 20) {
            String[] aspects = {"aer", "terra", "ignis", "aqua", "ordo", "perditio"};
            // Picks one of the six primal aspect ids with equal chance and resolves it through the
            // aspect catalog.
            Aspect aspect = TCAspects.catalog().require(aspects[level.f_46441_.m_188503_(aspects.length)]);
            level.m_7967_(new AspectOrbEntity(level, entity.m_20185_(), entity.m_20186_(),
                    entity.m_20189_(), aspect, 1));
        } else if (roll == 42 && entity instanceof ServerPlayer player) {
            KnowledgeSavedData store = KnowledgeSavedData.get(player.m_20194_());
            Optional<PlayerKnowledge> current = store.snapshot(player.m_20148_());
            // Either marker form counts as already learned; a player with no snapshot goes on to
            // the grant.
            if (current.isPresent() && (current.get().researchMarkers().contains("FOCUSPRIMAL")
                    || current.get().researchMarkers().contains("@FOCUSPRIMAL"))) return;
            // Completes @FOCUSPRIMAL through research progression, passing the disableWarp setting
            // and the level random for any rolls the update needs.
            store.update(player, level.f_46441_::m_188503_, knowledge ->
                    new ResearchProgression(ResearchCatalogs.catalog(), ResearchCatalogs::enabled)
                            .completeTrusted(knowledge, "@FOCUSPRIMAL",
                                    TCConfig.SERVER.disableWarp.get()));
            // Message and clue packet follow the update call.
            player.m_213846_(Component.m_237115_("tc.primalcharm.trigger")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            TCNetwork.send(player, new CluePacket("FOCUSPRIMAL"));
        }
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Reads the client's local player; with none, no line is added.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // Division binds tighter than XOR: ticks 0 to 119 share one seed and tick 120 starts a new
        // one, so the same line shows throughout each window.
        Random random = new Random(player.m_20148_().getLeastSignificantBits()
                ^ player.f_19797_ / 120L);
        // 25 of 200 gives a 12.5 percent chance, and the second draw picks a key suffix from 0 to
        // 4.
        if (random.nextInt(200) < 25) // Seed changes every 120 ticks, so the line stays stable meanwhile.
            tooltip.add(Component.m_237115_("tc.primalcharm." + random.nextInt(5))
                    .m_130940_(ChatFormatting.GOLD));
    }
}
