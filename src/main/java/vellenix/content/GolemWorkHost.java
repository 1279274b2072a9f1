/*
 * Gives the golem goals one view of a golem: its mob, home, configuration, filters, markers and
 * transport state, what it carries, its essentia and fluid, and hooks for arm animations and
 * inventories. Default methods derive values from these.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

import vellenix.aspect.Aspect;

public interface GolemWorkHost {
   PathfinderMob mob();

   BlockPos home();

   Direction homeFacing();

   int workDelay();

   boolean workEnabled();

   GolemConfiguration configuration();

   GolemFilterInventory filters();

   GolemMarkers markers();

   GolemTransportState transport();

   Aspect essentia();

   int essentiaAmount();

   void essentia(Aspect aspect, int amount);

   FluidStack fluid();

   void fluid(FluidStack fluid);

   boolean watchingFluid();

   void watchingFluid(boolean watching);

   ItemStack watched();

   void watched(ItemStack stack);

   default List<ItemStack> missingItems() {
      return GolemMissingItems.calculate(this);
   }

   double navigationSpeed();

   ItemStack carried();

   void carried(ItemStack stack);

   void action();

   void leftArm();

   void rightArm();

   String ownerName();

   void dart(LivingEntity target);

   void openInventory(BlockPos pos);

   void closeInventory(BlockPos pos);

   default BlockPos homeInventory() {
      // The home inventory is the block next to home, on the side opposite homeFacing.
      return this.home().m_121945_(this.homeFacing().m_122424_());
   }

   default int carrySpace() {
      // With an empty hand the configured limit applies; otherwise room is capped by both the
      // limit and m_41741_, so a limit of 16, carrying 10 of a 64-stack, leaves 6.
      return this.carried().m_41619_()
         ? this.configuration().carryLimit()
         : Math.min(this.configuration().carryLimit() - this.carried().m_41613_(), this.carried().m_41741_() - this.carried().m_41613_());
   }

   default boolean nearHomeAndIdle() {
      // True only while working, with navigation finished and the golem directly at home.
      return this.workEnabled() && this.mob().m_21573_().m_26571_() && GolemHomeReturn.directlyAtHome(this);
   }
}
