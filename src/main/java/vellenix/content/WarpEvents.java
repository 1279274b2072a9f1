/*
 * Runs warp on the server: every 2000 ticks each eligible player is checked, an event is rolled
 * and applied through WarpEventCatalog, research is unlocked by lasting warp, and temporary warp
 * falls by one. It also supplies the behaviors the catalog runs, validates their JSON params at
 * load with the same number, amplifier and flag helpers used at run time, and handles eating under
 * unnatural hunger. Knowledge changes here all go through KnowledgeSavedData.update.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.CluePacket;
import vellenix.network.FocusEffectPacket;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ScanRules;
import vellenix.research.WarpFeedback;

import thaumcraft.api.research.WarpBehaviors;

/** Server-side warp triggers and warp event effects. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class WarpEvents {
    private WarpEvents() {
    }

    /**
     * Only acts while the player has UNNATURAL_HUNGER. Eating one of its two curative foods
     * removes it and re-adds it one level lower with 600 fewer ticks; amplifier 2 with 1800 ticks
     * becomes amplifier 1 with 1200, while amplifier 0 or 600 ticks or less ends it. Any other
     * food only prints a warning.
     */
    @SubscribeEvent
    public static void finishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance hunger = player.m_21124_(TCEffects.UNNATURAL_HUNGER.get());
        if (hunger == null) {
            return;
        }
        ItemStack food = event.getItem();
        if (food.m_150930_(Items.f_42583_) || food.m_150930_(TCItems.ZOMBIE_BRAIN.get())) {
            int amplifier = hunger.m_19564_() - 1;
            int duration = hunger.m_19557_() - 600;
            player.m_21195_(TCEffects.UNNATURAL_HUNGER.get());
            // The replacement gets the same curative foods back, so the weaker effect stays
            // curable by them.
            if (amplifier >= 0 && duration > 0) {
                MobEffectInstance replacement = new MobEffectInstance(
                        TCEffects.UNNATURAL_HUNGER.get(), duration, amplifier, true, true);
                replacement.setCurativeItems(new ArrayList<>(List.of(new ItemStack(Items.f_42583_),
                        new ItemStack(TCItems.ZOMBIE_BRAIN.get()))));
                player.m_7292_(replacement);
            }
            player.m_213846_(Component.m_237115_("warp.text.hunger.2")
                    .m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        } else if (food.getFoodProperties(player) != null) {
            player.m_213846_(Component.m_237115_("warp.text.hunger.1")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // The counter must be positive and a multiple of 2000; the config and ward tests repeat
        // part of effectsAllowed before the fuller check.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && player.f_19797_ > 0 && player.f_19797_ % 2000 == 0
                && !TCConfig.SERVER.disableWarp.get()
                && !player.m_21023_(TCEffects.WARP_WARD.get())) {
            check(player);
        }
    }

    /**
     * Head items implementing this decide per stack whether the roll gets the mask reduction.
     */
    public static interface MaskProtection {
        boolean protectsFromWarp(ItemStack stack);
    }

    /**
     * The roll and its counter change run inside one update, and research unlocks only when the
     * event applied. The second update lowers temporary warp by one on every check that passes
     * effectsAllowed, triggered or not.
     */
    public static void check(ServerPlayer player) {
        if (!effectsAllowed(player)) {
            return;
        }
        var random = player.m_284548_().f_46441_;
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        boolean mask = head.m_41720_() instanceof MaskProtection protection && protection.protectsFromWarp(head);
        WarpEventRules.Roll roll = data.update(player, random::m_188503_, knowledge -> WarpEventRules.roll(
                knowledge, WarpingGear.equipped(player), mask, random::m_188503_));
        if (roll.triggered() && WarpEventCatalog.apply(player, roll.eventId(), roll.strength(), true)) {
            unlock(player, roll.lastingWarp());
        }
        data.update(player, random::m_188503_, knowledge -> {
            knowledge.changeWarp(PlayerKnowledge.WarpKind.TEMPORARY, -1);
            return null;
        });
    }

    /**
     * A player with no stored knowledge counts as having no warp and gets no effects.
     */
    public static boolean effectsAllowed(ServerPlayer player) {
        return !WarpLoginProtection.isWaiting(player)
                && player.m_6084_() && !player.m_5833_() && !player.m_150110_().f_35937_
                && !TCConfig.SERVER.disableWarp.get()
                && !player.m_21023_(TCEffects.WARP_WARD.get())
                && KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.totalWarp() > 0).orElse(false);
    }

    /**
     * Skips players without warp, clamps strength to 10..100 and shows no pulse; effectsAllowed is
     * not consulted, though apply still honours login protection and cancellation.
     */
    public static void force(ServerPlayer player, WarpEventRules.Event event, int strength) {
        if (KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.totalWarp() <= 0).orElse(true)) {
            return;
        }
        WarpEventCatalog.apply(player, "thaumcraft:" + event.name().toLowerCase(Locale.ROOT),
                Math.max(10, Math.min(100, strength)), false);
    }

    /**
     * Index 8 gives the key warp.text.8.
     */
    private static void message(ServerPlayer player, int index) {
        message(player, "warp.text." + index);
    }

    static void message(ServerPlayer player, String key) {
        player.m_213846_(Component.m_237115_(key)
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }

    static void visual(ServerPlayer player, FocusEffectPacket.Kind kind) {
        // Start and end of the effect are both the player's current position.
        TCNetwork.send(player, new FocusEffectPacket(player.m_9236_().m_46472_().m_135782_(),
                kind, player.m_20182_(), player.m_20182_(), 1F, 0L));
    }

    private static void potion(ServerPlayer player, MobEffect effect, int duration,
                               int amplifier, boolean ambient, boolean infectious,
                               boolean hunger) {
        MobEffectInstance instance = new MobEffectInstance(effect, duration, amplifier,
                ambient, true);
        // Only infectious effects get a custom curative list: the two hunger foods when hunger is
        // set, otherwise an empty list.
        if (infectious) {
            instance.setCurativeItems(hunger ? new ArrayList<>(List.of(
                    new ItemStack(Items.f_42583_), new ItemStack(TCItems.ZOMBIE_BRAIN.get())))
                    : new ArrayList<>());
        }
        player.m_7292_(instance);
    }

    static void registerBehaviors() {
        // These do nothing themselves; the catalog's apply shows an entry's message after the
        // action.
        WarpBehaviors.register("thaumcraft:none", context -> {});
        WarpBehaviors.register("thaumcraft:message", context -> {});
        WarpBehaviors.register("thaumcraft:potion", context -> {
            JsonObject params = context.params();
            // An effect id unregistered at run time is skipped without error.
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(
                    params.get("effect").getAsString()));
            if (effect != null) {
                // The incurable flag is passed as potion's infectious argument, so the hunger flag
                // only matters when incurable is true.
                potion(context.player(), effect,
                        number(params.get("duration"), context.strength(), 1000000),
                        amplifier(params.get("amplifier"), context.strength()),
                        flag(params, "ambient", true), flag(params, "incurable", false),
                        flag(params, "hunger", false));
            }
        });
        // Always grants at least one point, even when the formula yields 0.
        WarpBehaviors.register("thaumcraft:insight", context -> insight(context.player(),
                Math.max(1, number(context.params().get("count"), context.strength(), 256))));
        Consumer<WarpBehaviors.Context> mist = context -> mist(context.player(),
                number(context.params().get("count"), context.strength(), 8));
        WarpBehaviors.register("thaumcraft:mist", mist);
        // spawn_guardians shares the mist behavior, so both produce mist and guardians.
        WarpBehaviors.register("thaumcraft:spawn_guardians", mist);
        WarpBehaviors.register("thaumcraft:spawn_spiders", context -> {
            JsonObject params = context.params();
            spiders(context.player(), number(params.get("count"), context.strength(), 50),
                    flag(params, "real", false));
        });
        // The relief effect shows only when the feedback records a negative sticky-warp delta.
        WarpBehaviors.register("thaumcraft:relief", context -> {
            ServerPlayer player = context.player();
            KnowledgeSavedData store = KnowledgeSavedData.get(player.f_8924_);
            WarpFeedback feedback = new WarpFeedback();
            store.update(player, player.m_217043_()::m_188503_, knowledge -> {
                knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, -1);
                return null;
            }, feedback);
            if (feedback.delta(PlayerKnowledge.WarpKind.STICKY) < 0) {
                visual(player, FocusEffectPacket.Kind.WARP_RELIEF);
            }
        });
    }

    /**
     * Called from the catalog's read for each row; it evaluates formulas at sample strength 100
     * only to run their range and type checks, throwing on bad params. Behaviors without a case
     * accept any params here.
     */
    static void validateParameters(String behavior, JsonObject params) {
        switch (behavior) {
            case "thaumcraft:potion" -> {
                ResourceLocation id = ResourceLocation.parse(params.get("effect").getAsString());
                // The registry check is skipped when ModList.get() returns null.
                if (ModList.get() != null && !ForgeRegistries.MOB_EFFECTS.containsKey(id)) {
                    throw new IllegalArgumentException("Unknown params.effect: " + id);
                }
                number(params.get("duration"), 100, 1000000);
                amplifier(params.get("amplifier"), 100);
                flag(params, "ambient", true); flag(params, "incurable", false);
                flag(params, "hunger", false);
            }
            case "thaumcraft:insight" -> number(params.get("count"), 100, 256);
            case "thaumcraft:mist", "thaumcraft:spawn_guardians" ->
                    number(params.get("count"), 100, 8);
            case "thaumcraft:spawn_spiders" -> {
                number(params.get("count"), 100, 50); flag(params, "real", false);
            }
            default -> { }
        }
    }
    private static boolean flag(JsonObject params, String key, boolean fallback) {
        // Absent keys use the fallback; a present key must hold a JSON boolean.
        if (!params.has(key)) return fallback;
        JsonPrimitive value = params.getAsJsonPrimitive(key);
        if (!value.isBoolean()) {
            throw new IllegalArgumentException("params." + key + " must be a boolean");
        }
        return value.getAsBoolean();
    }

    private static int amplifier(JsonElement value, int strength) {
        if (value == null) return 0;
        // Missing gives 0; the string scaled gives min(3, strength/15), so strength 30 gives 2 and
        // 45 or more gives 3; anything else is a number capped at 255.
        return (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                && value.getAsString().equals("scaled")) ? Math.min(3, strength / 15)
                : number(value, strength, 255);
    }

    /**
     * Number literal or {@code {per_strength, divisor, max}} expression.
     */
    private static int number(JsonElement value, int strength, int limit) {
        // Unlike amplifier, a missing value is an error.
        if (value == null) throw new IllegalArgumentException("Missing numeric behavior parameter");
        if (value.isJsonObject()) {
            JsonObject formula = value.getAsJsonObject();
            int per = formula.get("per_strength").getAsBigDecimal().intValueExact();
            int divisor = formula.get("divisor").getAsBigDecimal().intValueExact();
            int max = formula.get("max").getAsBigDecimal().intValueExact();
            if (per < 0 || divisor < 1 || max < 0 || max > limit) {
                throw new IllegalArgumentException("Invalid scaled parameter " + formula);
            }
            // Multiplying in long avoids overflow. Example: per_strength 2, divisor 5, max 40 at
            // strength 60 gives 24; at strength 100 it gives 40, the cap.
            return (int) Math.min(max, (long) strength * per / divisor);
        }
        int fixed = value.getAsBigDecimal().intValueExact();
        // Literals are not scaled by strength and must lie in 0..limit.
        if (fixed < 0 || fixed > limit) {
            throw new IllegalArgumentException("Value must be in 0.." + limit);
        }
        return fixed;
    }

    private static void insight(ServerPlayer player, int maximum) {
        var random = player.m_284548_().f_46441_;
        var rewards = KnowledgeSavedData.get(player.f_8924_).update(player, random::m_188503_, knowledge -> {
            var granted = new ArrayList<ScanFeedbackPacket.Reward>();
            var primals = TCAspects.catalog().primals();
            // The count is 1 plus a draw bounded by maximum, and each pass adds one point to a
            // primal picked by a draw bounded by 6.
            for (int count = 1 + random.m_188503_(maximum); count > 0; count--) {
                var aspect = primals.get(random.m_188503_(6));
                knowledge.changePool(aspect, (short) 1);
                granted.add(new ScanFeedbackPacket.Reward(aspect.tag(), (short) 1, false));
            }
            return granted;
        });
        // The rewards collected inside the update go back as a successful scan result.
        TCNetwork.send(player, new ScanFeedbackPacket(ScanRules.Status.SUCCESS, "", rewards));
    }

    private static void unlock(ServerPlayer player, int lastingWarp) {
        // One snapshot is taken before any completion, so later steps see the markers as they were
        // on entry.
        PlayerKnowledge snapshot = KnowledgeSavedData.get(player.f_8924_)
                .snapshot(player.m_20148_()).orElseThrow();
        // Thresholds are exclusive: lasting warp 30 passes 10 and 25 but not 50. BATHSALTS is
        // skipped when either its plain or @ marker exists.
        if (lastingWarp > 10 && !snapshot.researchMarkers().contains("BATHSALTS")
                && !snapshot.researchMarkers().contains("@BATHSALTS")) {
            complete(player, "@BATHSALTS");
            message(player, 8);
            TCNetwork.send(player, new CluePacket("BATHSALTS"));
        }
        if (lastingWarp > 25 && !snapshot.researchMarkers().contains("ELDRITCHMINOR")) {
            insight(player, 10);
            complete(player, "ELDRITCHMINOR");
        }
        if (lastingWarp > 50 && !snapshot.researchMarkers().contains("ELDRITCHMAJOR")) {
            insight(player, 20);
            complete(player, "ELDRITCHMAJOR");
        }
    }

    private static void complete(ServerPlayer player, String key) {
        WarpFeedback feedback = new WarpFeedback();
        var completion = KnowledgeSavedData.get(player.f_8924_).update(player,
                player.m_284548_().f_46441_::m_188503_,
                knowledge -> ResearchCatalogs.progression().completeTrusted(
                        knowledge, key, TCConfig.SERVER.disableWarp.get()), feedback);
        // Keys starting with @ complete without a packet; others send one when a completion is
        // returned.
        if (!key.startsWith("@")) {
            completion.ifPresent(completed -> TCNetwork.send(player,
                    ResearchCompletionPacket.from(feedback.completion(completed))));
        }
    }

    private static boolean position(ServerPlayer player, Mob mob) {
        ServerLevel level = player.m_284548_();
        RandomSource random = level.f_46441_;
        BlockPos origin = player.m_20183_();
        // Up to 50 tries; each axis offset is 7 plus a draw below 18, times a draw below 3 minus
        // 1, so an axis moves 0 or 7 to 24 blocks either way.
        for (int attempt = 0; attempt < 50; attempt++) {
            BlockPos position = origin.m_7918_((7 + random.m_188503_(18))
                    * (random.m_188503_(3) - 1), (7 + random.m_188503_(18))
                    * (random.m_188503_(3) - 1),
                    (7 + random.m_188503_(18)) * (random.m_188503_(3) - 1));
            // A candidate is kept only if the block below passes m_60783_ for its UP face and the
            // mob, moved there, passes the level checks; after 50 failures the caller skips the
            // mob.
            if (level.m_8055_(position.m_7495_()).m_60783_(level,
                    position.m_7495_(), Direction.UP)) {
                mob.m_6034_(position.m_123341_(), position.m_123342_(), position.m_123343_());
                if (level.m_45784_(mob) && level.m_45786_(mob)
                        && !level.m_46855_(mob.m_20191_())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void mist(ServerPlayer player, int maximum) {
        visual(player, FocusEffectPacket.Kind.MIST_LONG);
        // At most 8 guardians; each is added only if a position was found, so fewer may appear.
        for (int count = 0; count < Math.min(8, maximum); count++) {
            var guardian = TCEntities.ELDRITCH_GUARDIAN.get().m_20615_(player.m_284548_());
            if (guardian != null && position(player, guardian)) {
                guardian.m_6710_(player);
                player.m_284548_().m_7967_(guardian);
            }
        }
    }

    private static void spiders(ServerPlayer player, int maximum, boolean aggressive) {
        for (int count = 0; count < Math.min(50, maximum); count++) {
            MindSpiderEntity spider = TCEntities.MIND_SPIDER.get().m_20615_(player.m_284548_());
            if (spider != null && position(player, spider)) {
                spider.m_6710_(player);
                // Non-aggressive spiders are tied to the player's name as viewer and marked
                // harmless.
                if (!aggressive) {
                    spider.setViewer(player.m_36316_().getName());
                    spider.setHarmless(true);
                }
                player.m_284548_().m_7967_(spider);
            }
        }
    }
}
