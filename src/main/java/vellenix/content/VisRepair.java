/*
 * Every fortieth tick, at the END phase, server players who are not in creative get a repair pass.
 * It covers hotbar slots 0–8 when a stack carries the HOTBAR tag or its IRepairable item allows
 * hotbar repair, plus every stack from m_6168_. repair() checks eligibility and damage, then
 * prices the points to restore from the item's base aspects reduced to primals. A RepairableItem
 * may veto the repair before WandInventory.consumeRepair takes payment, and damage is lowered only
 * after payment succeeds.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

import thaumcraft.api.IRepairable;

/**
 * Repair enchantment: every 40 ticks, hotbar and worn items of non-creative
 * players are repaired with vis paid from carried wands.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class VisRepair {
    private VisRepair() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.m_7500_() || player.f_19797_ % 40 != 0) return;
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_204117_(LegacyRepairEnchantment.HOTBAR)
                    || stack.m_41720_() instanceof IRepairable item && item.allowHotbarRepair())
                repair(stack, player);
        }
        for (ItemStack stack : player.m_6168_()) repair(stack, player);
    }

    public static void repair(ItemStack stack, ServerPlayer player) {
        if (!LegacyRepairEnchantment.eligible(stack) || !stack.m_41768_()) return;
        int level = stack.getEnchantmentLevel(TCEnchantments.REPAIR.get());
        if (level <= 0) return;
        AspectAmounts base = ItemAspects.baseSession()
                .base(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString())
                .orElse(null);
        if (base == null || base.isEmpty()) return;

        // At most one point per enchantment level: rank 4 with 1 damage restores 1.
        int restored = Math.min(level, stack.m_41773_());
        AspectAmounts costs = costs(TCAspects.catalog(), base, level, restored);
        // The veto comes after pricing but before payment, so a vetoed repair costs nothing.
        if (stack.m_41720_() instanceof RepairableItem repair && !repair.beforeVisRepair(stack, player, level))
            return;
        if (!WandInventory.consumeRepair(player, costs.view())) return;
        stack.m_41721_(stack.m_41773_() - restored);
    }

    /** Cost of restoring as many points as the enchantment level. */
    public static AspectAmounts costs(AspectCatalog catalog, AspectAmounts base, int level) {
        return costs(catalog, base, level, level);
    }

    /**
     * Returns an empty result when level or restored is not positive. Otherwise primalRepairCost
     * prices each summed primal amount separately.
     */
    public static AspectAmounts costs(AspectCatalog catalog, AspectAmounts base, int level, int restored) {
        AspectAmounts result = new AspectAmounts();
        if (level <= 0 || restored <= 0) return result;
        catalog.toPrimals(base, AspectCatalog.Reduction.SUM).view().forEach((aspect, amount) ->
                result.merge(aspect, LegacyEnchantmentRules.primalRepairCost(
                        amount, level, restored)));
        return result;
    }
}
