/*
 * Repairs damaged items carrying the repair enchantment by spending aspects held in a per-item
 * credit tag. Costs come from VisRepair.costs, using the item's base aspects, the enchantment tier
 * and the current damage. repair tops up any shortfall from the supplied source; only when every
 * cost is covered does it deduct the costs and lower damage by the tier.
 */
package vellenix.content;

import java.util.function.ToIntBiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

public class DeviceVisRepair {

    private DeviceVisRepair()
    {
    }

    private static AspectAmounts costs(ItemStack stack, int tier)
    {
        // An item with no base aspect entry gets empty costs and so never repairs.
        var itemId = ForgeRegistries.ITEMS.getKey(stack.getItem());
        var base = ItemAspects.baseSession().base(itemId.toString()).orElse(null);
        return base == null ? new AspectAmounts() : VisRepair.costs(TCAspects.catalog(), base, tier, stack.getDamageValue());
    }

    public static boolean needsRepair(ItemStack stack)
    {
        var tier = stack.getEnchantmentLevel(TCEnchantments.REPAIR.get());
        return tier > 0 && stack.isDamaged() && !costs(stack, tier).isEmpty();
    }

    public static boolean repair(ItemStack stack, Level level, Player player, CompoundTag credit, ToIntBiFunction<Aspect, Integer> source)
    {
        // Runs only on a server level, once every 40 game ticks.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % 40 != 0 || !stack.isDamaged())
            return false;

        var tier = stack.getEnchantmentLevel(TCEnchantments.REPAIR.get());
        if (tier <= 0)
            return false;

        var costs = costs(stack, tier).view();
        if (costs.isEmpty())
            return false;

        var ready = true;
        for (var cost : costs.entrySet())
        {
            var id = cost.getKey().tag();
            // Credit is kept per aspect tag, and negative values count as 0.
            var stored = Math.max(0, credit.getInt(id));
            if (stored < cost.getValue())
            {
                // The source is asked for the shortfall and returns what it supplied. Partial
                // amounts are kept: with cost 5, stored 2 and 1 supplied, credit becomes 3 and the
                // item is not ready.
                stored += source.applyAsInt(cost.getKey(), cost.getValue() - stored);
                credit.putInt(id, stored);
            }
            ready &= stored >= cost.getValue();
        }

        // A RepairableItem can veto the repair. A null player is replaced by a fake player.
        if (!ready || stack.getItem() instanceof RepairableItem repairable && !repairable.beforeVisRepair(stack, player == null ? FakePlayerFactory.getMinecraft(serverLevel) : player, tier))
            return false;

        // Only the costs are deducted, so any extra credit carries over.
        costs.forEach((aspect, cost) -> credit.putInt(aspect.tag(), credit.getInt(aspect.tag()) - cost));
        // Damage drops by the tier but not below 0: damage 2 at tier 3 becomes 0.
        stack.setDamageValue(Math.max(0, stack.getDamageValue() - tier));
        return true;
    }
}
