/*
 * Implements a food item that carries stored aspects. Eating it may apply a random effect and
 * sometimes adds one point of its first aspect to the player's knowledge pool. Using it on the
 * downward face of a block in a magical biome places a mana pod that takes that aspect. A bean
 * with no aspects gets one random aspect the first time a server-side inventory or crafting hook
 * sees it, and tint shows the first aspect's color or cycles the catalog until then.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ScanRules;

public class ManaBeanItem extends Item implements StoredAspectItem {
    /**
     * Used only to pick the first aspect for unset beans and kept apart from the level's random.
     */
    private final Random initializationRandom = new Random();

    public ManaBeanItem() {
        super(new Properties().m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.50F).m_38757_().m_38765_().m_38767_()));
    }

    /**
     * Builds a stack holding exactly one point of the given aspect.
     */
    public static ItemStack of(Aspect aspect) {
        ItemStack stack = new ItemStack(TCItems.MANA_BEAN.get());
        TCItems.MANA_BEAN.get().setStoredAspects(stack, new AspectAmounts().add(aspect, 1));
        return stack;
    }

    /**
     * Returns 10 for every stack, regardless of its aspects.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 10;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        // Stored aspects are read before the superclass call, which can change the stack.
        AspectAmounts stored = storedAspects(stack);
        ItemStack result = super.m_5922_(stack, level, living);
        if (!level.f_46443_ && living instanceof ServerPlayer player) {
            // Rolls 0 to 39 and asks ManaBeanEffects for an effect, where null means none; if
            // m_8093_ is true, the effect is applied once through m_19461_ with 2 and 3.0,
            // otherwise it lasts 160 plus 0 to 79 ticks, so 160 to 239.
            MobEffect effect = vellenix.content.ManaBeanEffects.at(level.f_46441_.m_188503_(40));
            if (effect != null) {
                if (effect.m_8093_()) effect.m_19461_(player, player, player, 2, 3.0D);
                else player.m_7292_(new MobEffectInstance(effect, 160 + level.f_46441_.m_188503_(80)));
            }
            // Runs only when the random float is below 0.25 and the bean has an aspect, using the
            // first listed aspect.
            if (level.f_46441_.m_188501_() < 0.25F && !stored.isEmpty()) {
                Aspect aspect = stored.aspects().get(0);
                ScanRules.Reward reward = KnowledgeSavedData.get(player.m_20194_()).update(player, level.f_46441_::m_188503_, knowledge -> {
                    int before = knowledge.poolAmount(aspect);
                    knowledge.changePool(aspect, 1);
                    // The reward reports the measured change in the pool rather than the requested
                    // 1, so it shows whatever changePool actually applied.
                    return new ScanRules.Reward(aspect, knowledge.poolAmount(aspect) - before, knowledge.pool(aspect), false);
                });
                // One success result with this single reward is sent to the eating player.
                TCNetwork.send(player, ScanFeedbackPacket.from(new ScanRules.Result(ScanRules.Status.SUCCESS, Optional.empty(), List.of(reward))));
            }
        }
        return result;
    }

    private void initialize(ItemStack stack) {
        // Beans that already have aspects are skipped, so the random pick happens once per stack;
        // otherwise one point of a uniformly chosen catalog aspect is stored, and an empty catalog
        // would make nextInt throw.
        if (!storedAspects(stack).isEmpty()) return;
        List<Aspect> aspects = TCAspects.catalog().all();
        setStoredAspects(stack, new AspectAmounts().add(aspects.get(initializationRandom.nextInt(aspects.size())), 1));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Both hooks initialize only when f_46443_ is false.
        if (!level.f_46443_) initialize(stack);
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        if (!level.f_46443_) initialize(stack);
    }

    public int tint(ItemStack stack) {
        AspectAmounts stored = storedAspects(stack);
        if (!stored.isEmpty()) return stored.aspects().get(0).color();
        List<Aspect> aspects = TCAspects.catalog().all();
        // Unset beans cycle through the catalog every 500 ms: at 1250 ms with 3 aspects, 1250 /
        // 500 = 2 and 2 % 3 = 2, giving the third aspect's color.
        return aspects.get((int) (System.currentTimeMillis() / 500 % aspects.size())).color();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        ItemStack stack = context.m_43722_();
        // Only a player clicking the DOWN face who passes both permission checks can plant;
        // anything else passes to other handlers.
        if (player == null || context.m_43719_() != Direction.DOWN || !level.m_7966_(player, clicked) || !player.m_36204_(clicked, Direction.DOWN, stack)) return InteractionResult.PASS;

        BlockPos pos = clicked.m_7495_();
        BlockState state = TCArcane.MANA_POD.get().m_49966_();
        // The biome at the clicked block must be magical, and the pod's default state must accept
        // the target position.
        if (!LegacyBiomeProfiles.get(level.m_204166_(clicked)).magical() || !state.m_60710_(level, pos)) return InteractionResult.PASS;
        // An occupied target returns the side-dependent result, ending handling without placing
        // anything.
        if (!level.m_46859_(pos)) return InteractionResult.m_19078_(level.f_46443_);
        // Placement happens only where f_46443_ is false, with flag 2; the pod gets the first
        // stored aspect, and the stack shrinks by one unless the player's m_150110_().f_35937_ is
        // set.
        if (!level.f_46443_ && !level.m_151570_(pos) && level.m_7731_(pos, state, 2)) {
            AspectAmounts aspects = storedAspects(stack);
            if (!aspects.isEmpty() && level.m_7702_(pos) instanceof ManaPodBlockEntity pod) pod.setAspect(aspects.aspects().get(0));
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
