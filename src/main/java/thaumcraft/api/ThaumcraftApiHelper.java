/*
 * Bridges the thaumcraft.api calls onto the vellenix implementation, converting between the API
 * Aspect and AspectList types and the native vellenix aspect types. Research and aspect queries
 * read a per-player snapshot from KnowledgeSavedData and answer false or empty when there is none,
 * while research completion, research points and warp go through KnowledgeSavedData.update or
 * addWarp. Vis costs are handed to CastingWandItem or WandInventory, and essentia lookups inspect
 * the block next to a position. Every member is static and the constructor is private, so the
 * class is never instantiated.
 */
package thaumcraft.api;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaTransport;
import vellenix.content.WandInventory;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ScanRules;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class ThaumcraftApiHelper {
    private ThaumcraftApiHelper() {
    }

    public static AspectList getObjectAspects(ItemStack stack) {
        return new AspectList(stack);
    }

    /**
     * Answers false when the player has no stored knowledge snapshot; otherwise the research rules
     * decide whether the key counts as completed.
     */
    public static boolean isResearchComplete(ServerPlayer player, String research) {
        return KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                .map(knowledge -> ResearchCatalogs.rules().completed(knowledge, research))
                .orElse(false);
    }

    public static boolean hasDiscoveredAspect(ServerPlayer player, Aspect aspect) {
        return KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.knows(aspect.unwrap()))
                .orElse(false);
    }

    /**
     * Copies each known aspect and its amount into a fresh list, so a player without a snapshot
     * gets an empty list rather than null.
     */
    public static AspectList getDiscoveredAspects(ServerPlayer player) {
        AspectList result = new AspectList();
        KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_()).ifPresent(knowledge ->
                knowledge.knownAspects().forEach((aspect, amount) -> result.add(
                        Aspect.wrap(aspect), amount.intValue())));
        return result;
    }

    public static boolean completeResearch(ServerPlayer player, String research) {
        // The catalog check runs before update, so the key is checked against the research catalog
        // before any saved knowledge is touched.
        ResearchCatalogs.catalog().require(research);
        return KnowledgeSavedData.get(player.f_8924_)
                .update(player, player.m_217043_()::m_188503_, knowledge ->
                        ResearchCatalogs.progression().completeTrusted(knowledge, research,
                                TCConfig.SERVER.disableWarp.get()).isPresent());
    }

    public static void addResearchPoints(ServerPlayer player, Aspect aspect, short amount) {
        // The reward's gained amount is the pool after the change minus the pool before, clamped
        // at zero. A pool of 5 with amount 3 that ends at 8 gains 3, while amount -2 gains 0 and
        // sends no packet.
        ScanFeedbackPacket.Reward reward = KnowledgeSavedData.get(player.f_8924_)
                .update(player, player.m_217043_()::m_188503_, knowledge -> {
                    vellenix.aspect.Aspect native_ = aspect.unwrap();
                    // This is read before changePool, because after the change the aspect may
                    // already count as known and the first-discovery flag would be lost.
                    boolean firstDiscovery = !knowledge.knows(native_);
                    int before = knowledge.poolAmount(native_);
                    knowledge.changePool(native_, amount);
                    return new ScanFeedbackPacket.Reward(
                            native_.tag(),
                            Math.max(0, knowledge.poolAmount(native_) - before), firstDiscovery);
                });
        if (reward.gainedAmount() > 0) {
            TCNetwork.send(player, new ScanFeedbackPacket(ScanRules.Status.SUCCESS, "",
                    List.of(reward)));
        }
    }

    public static void addWarpToPlayer(ServerPlayer player, int amount, boolean temporary) {
        addWarp(player, amount,
                temporary ? PlayerKnowledge.WarpKind.TEMPORARY : PlayerKnowledge.WarpKind.PERMANENT);
    }

    public static void addStickyWarpToPlayer(ServerPlayer player, int amount) {
        addWarp(player, amount, PlayerKnowledge.WarpKind.STICKY);
    }

    private static void addWarp(ServerPlayer player, int amount, PlayerKnowledge.WarpKind kind) {
        // Zero amounts and a server config that disables warp both return before any saved data is
        // loaded or changed.
        if (amount == 0 || TCConfig.SERVER.disableWarp.get()) {
            return;
        }
        KnowledgeSavedData.get(player.f_8924_).addWarp(
                player, player.m_217043_()::m_188503_, kind, amount);
    }

    public static boolean consumeVisFromWand(ItemStack wand, ServerPlayer player, AspectList aspects, boolean commit,
                                             boolean crafting) {
        // A stack whose item is not a CastingWandItem yields false without consuming anything.
        // Otherwise the wand decides, with true always passed fourth and commit passed last.
        return wand.m_41720_() instanceof CastingWandItem castingWand && castingWand.consumeForPlayer(
                wand, player, aspects.unwrap().view(), true, crafting, commit);
    }

    public static boolean consumeVisFromWandCrafting(ItemStack wand, ServerPlayer player, AspectList aspects,
                                                      boolean commit) {
        return consumeVisFromWand(wand, player, aspects, commit, true);
    }

    public static boolean consumeVisFromInventory(ServerPlayer player, AspectList aspects) {
        LinkedHashMap<vellenix.aspect.Aspect, Integer> centivis = new LinkedHashMap<>();
        // Each amount is scaled by 100 into centivis. multiplyExact throws ArithmeticException
        // rather than wrapping, for example for an amount of 21474837. The LinkedHashMap keeps the
        // aspect list's iteration order.
        aspects.unwrap().view().forEach((aspect, amount) ->
                centivis.put(aspect, Math.multiplyExact(amount.intValue(), 100)));
        return WandInventory.consume(player, centivis);
    }

    public static AspectList getAllAspects(int amount) {
        AspectList result = new AspectList();
        // Puts every aspect in the native catalog into the list, each with the same amount.
        TCAspects.catalog().all().forEach(aspect -> result.add(Aspect.wrap(aspect), amount));
        return result;
    }

    public static AspectList getAllCompoundAspects(int amount) {
        AspectList result = new AspectList();
        Aspect.getCompoundAspects().forEach(aspect -> result.add(aspect, amount));
        return result;
    }

    public static EssentiaTransport getConnectableTile(Level level, BlockPos pos, Direction face) {
        // Looks at the neighbour on the given face and returns null when level.m_46805_ is false
        // for that position. The neighbour must also report connectable for face.m_122424_(), or
        // null is returned.
        BlockPos adjacent = pos.m_121945_(face);
        if (!level.m_46805_(adjacent)) {
            return null;
        }
        return level.m_7702_(adjacent) instanceof EssentiaTransport transport
                && transport.connectable(face.m_122424_()) ? transport : null;
    }
}
