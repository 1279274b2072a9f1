/*
 * GameTests that run VisRepair for a survival FakePlayer holding Repair-enchanted stacks at 10
 * damage and casting wands from wand(). The first test checks the tick timing and which slots
 * qualify. The second checks costs, the order wands pay in, all-or-nothing payment, pricing of a
 * partial repair, compatibility with other enchantments, and that undamaged stacks pay nothing.
 * Both end through passed(), which logs the name and marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisRepairServerTests {
    private static FakePlayer player(GameTestHelper test) {
        // A random UUID gives each test its own player.
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "RepairTest"));
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    private static ItemStack damaged(Item item, int rank) {
        ItemStack stack = new ItemStack(item);
        // Every fixture starts at 10 damage, so a repair reads as 10 minus the rank.
        stack.m_41721_(10);
        stack.m_41663_(TCEnchantments.REPAIR.get(), rank);
        return stack;
    }

    private static ItemStack wand() {
        return TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
    }

    private static void tick(FakePlayer player, int time, TickEvent.Phase phase) {
        player.f_19797_ = time;
        VisRepair.tick(new TickEvent.PlayerTickEvent(phase, player));
    }

    @GameTest(template = "wand_test_empty")
    public static void visRepairInventoryCadenceAndExclusions(GameTestHelper test) {
        FakePlayer player = player(test);
        ItemStack hotbar = damaged(TCItems.tool(ThaumiumToolType.PICKAXE), 2);
        ItemStack stored = hotbar.m_41777_();
        ItemStack helmet = damaged(TCItems.armor(ThaumiumArmorType.HELMET), 1);
        ItemStack harness = damaged(TCItems.HOVER_HARNESS.get(), 2);
        ItemStack ordinary = damaged(Items.f_42385_, 2);
        player.m_150109_().m_6836_(0, hotbar);
        player.m_150109_().m_6836_(9, stored);
        player.m_150109_().m_6836_(1, harness);
        player.m_150109_().m_6836_(2, ordinary);
        player.m_150109_().m_6836_(35, wand());
        player.m_8061_(EquipmentSlot.HEAD, helmet);

        // Tick 39 fails the modulo and tick 40 at START fails the phase check, so neither may
        // repair.
        tick(player, 39, TickEvent.Phase.END);
        tick(player, 40, TickEvent.Phase.START);
        test.m_246336_(hotbar.m_41773_() == 10 && helmet.m_41773_() == 10,
                "Only the end of every fortieth tick repairs");

        tick(player, 40, TickEvent.Phase.END);
        // Pickaxe at rank 2 goes from 10 to 8, helmet at rank 1 from 10 to 9.
        test.m_246336_(hotbar.m_41773_() == 8 && helmet.m_41773_() == 9,
                "Hotbar and worn armor repair at their enchantment rank");
        // Slot 9 lies outside the 0–8 hotbar loop; the harness and the plain item in the hotbar
        // must also stay at 10.
        test.m_246336_(stored.m_41773_() == 10 && harness.m_41773_() == 10
                        && ordinary.m_41773_() == 10,
                "Main storage, carried harness and non-repairable tools are excluded");

        player.m_143403_(GameType.CREATIVE);
        // Tick 80 passes the modulo, so the creative check alone must stop the repair.
        tick(player, 80, TickEvent.Phase.END);
        test.m_246336_(hotbar.m_41773_() == 8 && helmet.m_41773_() == 9,
                "Creative players do not pay for automatic repair");
        passed(test, "cadence-and-exclusions");
    }

    @GameTest(template = "wand_test_empty")
    public static void visRepairPaymentOrderAtomicityAndRank(GameTestHelper test) {
        FakePlayer player = player(test);
        ItemStack tool = damaged(TCItems.tool(ThaumiumToolType.PICKAXE), 4);
        ItemStack lower = wand();
        ItemStack higher = wand();
        player.m_150109_().m_6836_(10, lower);
        player.m_150109_().m_6836_(35, higher);
        ItemStack lowerBefore = lower.m_41777_();
        ItemStack higherBefore = higher.m_41777_();
        AspectAmounts base = ItemAspects.baseSession()
                .base("thaumcraft:thaumium_pickaxe").orElseThrow();
        AspectAmounts primals = TCAspects.catalog().toPrimals(base, AspectCatalog.Reduction.SUM);
        // With one primal there would be no second component to show that payment is all or
        // nothing.
        test.m_246336_(primals.size() > 1, "Fixture requires a real multi-aspect recipe cost");

        // The wand in slot 35 pays before the one in slot 10, so the lower wand must still equal
        // its copy.
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 6
                        && ItemStack.m_150942_(lower, lowerBefore),
                "Rank four restores four durability and reverse inventory order chooses the last wand");
        for (Aspect aspect : primals.aspects()) {
            // Expected cost per primal is floor(sqrt(2 × amount)); an amount of 8 gives 4.
            int expected = (int) Math.sqrt(primals.amount(aspect) * 2.0D);
            test.m_246336_(TCItems.CASTING_WAND.get().vis(higherBefore, aspect)
                            - TCItems.CASTING_WAND.get().vis(higher, aspect) == expected,
                    "Repair costs use base aspects and centivis without scan enchantment bonuses");
        }

        Aspect missing = primals.aspects().iterator().next();
        higher.m_41784_().m_128405_(missing.tag(), 0);
        // Leaves only the later wand, now empty in one component, to pay.
        player.m_150109_().m_6836_(10, ItemStack.f_41583_);
        ItemStack insufficient = higher.m_41777_();
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 6
                        && ItemStack.m_150942_(higher, insufficient),
                "One missing component leaves all charge and durability unchanged");

        player.m_150109_().m_6836_(10, lower);
        // The restored earlier wand pays in full: damage goes from 6 to 2.
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 2 && ItemStack.m_150942_(higher, insufficient)
                        && !ItemStack.m_150942_(lower, lowerBefore),
                "An insufficient later wand is untouched while the earlier wand pays the complete cost");

        // One remaining durability at Repair IV pays one quarter, rounded up to
        // a centivis per component.
        tool.m_41721_(1);
        ItemStack beforePartial = lower.m_41777_();
        VisRepair.repair(tool, player);
        for (Aspect aspect : primals.aspects()) {
            // (full + 3) / 4 is the ceiling of a quarter; full = 5 gives 2.
            int full = (int) Math.sqrt(primals.amount(aspect) * 2.0D);
            test.m_246336_(WandVis.stored(beforePartial.m_41783_(), aspect)
                            - WandVis.stored(lower.m_41783_(), aspect) == (full + 3) / 4,
                    "One point at rank four pays one quarter rounded to a centivis");
        }

        LegacyRepairEnchantment repair = (LegacyRepairEnchantment) TCEnchantments.REPAIR.get();
        Enchantment unbreakingEnchantment = Enchantments.f_44986_;
        Enchantment mendingEnchantment = Enchantments.f_44962_;
        test.m_246336_(repair.m_44695_(unbreakingEnchantment)
                        && unbreakingEnchantment.m_44695_(repair),
                "Unbreaking stacks in either order");
        test.m_246336_(!repair.m_44695_(mendingEnchantment)
                        && !mendingEnchantment.m_44695_(repair),
                "Mending conflicts in either order");
        // The previous repair restored min(4, 1) = 1 point.
        test.m_246336_(tool.m_41773_() == 0, "Repair clamps at zero damage");
        ItemStack paid = lower.m_41777_();
        // repair() returns before pricing when the stack has no damage.
        VisRepair.repair(tool, player);
        test.m_246336_(ItemStack.m_150942_(lower, paid),
                "Undamaged equipment never consumes charge");
        passed(test, "payment-order-atomicity-rank");
    }

    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Vis repair PASS: {}", name);
        test.m_177412_();
    }
}
