/*
 * Repairs a damaged pickaxe held by a worker, using a repair enchantment paid for with vis drained
 * near a position. tick runs every call, tries a repair once every 40 ticks and then runs the
 * pick's own inventory tick. The stored buffer keeps vis drained between attempts, so a repair
 * that cannot be fully paid keeps what it has already drained for the next try.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

public class ArcaneBoreRepair {
    private long counter;
    private final AspectAmounts stored = new AspectAmounts();

    public void tick(ServerLevel level, BlockPos pos, ItemStack pick, ServerPlayer worker, Runnable changed) {
        if (pick.m_41619_() || !(pick.m_41720_() instanceof PickaxeItem)) return;
        // Attempt a vis repair every 40 ticks
        if (counter++ % 40L == 0 && pick.m_41768_()) repair(level, pos, pick, worker, changed);
        // The worker's tick count follows this counter, so the pick's inventory tick reads
        // advancing values.
        worker.f_19797_ = (int) counter;
        pick.m_41666_(level, worker, 0, true);
    }

    private void repair(ServerLevel level, BlockPos pos, ItemStack pick, ServerPlayer worker, Runnable changed) {
        int rank = pick.getEnchantmentLevel(TCEnchantments.REPAIR.get());
        if (rank <= 0 || !LegacyRepairEnchantment.eligible(pick)) return;
        AspectAmounts base = ItemAspects.baseSession().base(ForgeRegistries.ITEMS.getKey(pick.m_41720_()).toString()).orElse(null);
        if (base == null || base.isEmpty()) return;
        // Each repair fixes at most rank points; for example, rank 3 with 2 damage restores 2.
        int restored = Math.min(rank, pick.m_41773_());
        AspectAmounts cost = VisRepair.costs(TCAspects.catalog(), base, rank, restored);
        if (pick.m_41720_() instanceof RepairableItem repairable && !repairable.beforeVisRepair(pick, worker, rank)) return;
        for (Aspect aspect : cost.aspects()) {
            int missing = cost.amount(aspect) - stored.amount(aspect);
            // Only the shortfall beyond the buffer is drained, and whatever the network gives is
            // kept even if it falls short.
            if (missing > 0) stored.add(aspect, VisNetwork.drain(level, pos, aspect, missing));
        }
        // If any aspect is still short, the repair stops without spending, and the partly filled
        // buffer carries over to the next attempt.
        for (Aspect aspect : cost.aspects()) if (stored.amount(aspect) < cost.amount(aspect)) return;
        for (Aspect aspect : cost.aspects()) stored.reduce(aspect, cost.amount(aspect));
        pick.m_41721_(pick.m_41773_() - restored);
        changed.run();
    }
}
