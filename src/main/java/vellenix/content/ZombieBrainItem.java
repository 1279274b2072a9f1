/*
 * Makes the brain item edible with its configured food values. When a server-side player finishes
 * eating, it rolls a warp gain and passes it to a handler before the inherited eating logic runs.
 * The default handler records the gain in the server's saved knowledge data, and the overload lets
 * a caller supply another handler.
 */
package vellenix.content;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.research.BrainConsumption;
import vellenix.research.KnowledgeSavedData;

/** Zombie brain: meat with nutrition 4, saturation 0.2, 80% chance for Hunger I (600 ticks),
 *  plus a random warp gain for the eating player. */
public class ZombieBrainItem extends LegacyFoodItem {
    public ZombieBrainItem() {
        super(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationMod(0.2f)
                .meat().effect(() -> new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8f).build()), 32);
    }

    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return finishUsingItem(stack, level, entity, ZombieBrainItem::persistWarp);
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity,
            BiConsumer<ServerPlayer, BrainConsumption.Gain> warp) {
        // A null handler fails here even on the client, before any eating takes place.
        Objects.requireNonNull(warp);
        if (!level.isClientSide && entity instanceof ServerPlayer player)
            warp.accept(player, BrainConsumption.roll(level.random));
        return super.finishUsingItem(stack, level, entity);
    }

    private static void persistWarp(ServerPlayer player, BrainConsumption.Gain gain) {
        // The player's random nextInt is handed to addWarp as a function.
        KnowledgeSavedData.get(player.server).addWarp(player, player.getRandom()::nextInt, gain.kind(), gain.amount());
    }
}
