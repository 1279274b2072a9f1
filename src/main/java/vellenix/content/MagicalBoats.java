/*
 * Supplies boat entities tied to a MagicalWood, an item that places them and a dispenser behaviour
 * that launches them. Plain and WithChest report the wood's own boat item and turn one drop into
 * the wood's planks. BoatItem raycasts from the player and spawns the boat its supplier creates at
 * the hit point, and DISPENSE reads that same supplier from the stack's item, so it must only be
 * used with BoatItem stacks.
 */
package vellenix.content;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class MagicalBoats {

	private MagicalBoats() {
	}

	public static class Plain extends Boat {

		private final MagicalWood wood;

		public Plain(EntityType<? extends Boat> type,
		             Level level, MagicalWood wood) {
			super(type, level);
			this.wood = wood;
		}

		@Override
		public Item m_38369_() {
			return wood.boat.get();
		}

		@Override
		@Nullable
		public ItemEntity m_19998_(ItemLike drop) {
			// A drop equal to m_28554_().m_38434_() becomes wood.planks(); every other drop passes
			// through unchanged.
			return super.m_19998_(drop == m_28554_().m_38434_() ? wood.planks() : drop);
		}
	}

	public static class WithChest extends ChestBoat {

		private final MagicalWood wood;

		public WithChest(EntityType<? extends Boat> type,
		                 Level level, MagicalWood wood) {
			super(type, level);
			this.wood = wood;
		}

		@Override
		public Item m_38369_() {
			return wood.chestBoat.get();
		}

		@Override
		@Nullable
		public ItemEntity m_19998_(ItemLike drop) {
			// Same plank substitution as Plain.
			return super.m_19998_(drop == m_28554_().m_38434_() ? wood.planks() : drop);
		}
	}

	public static class BoatItem extends Item {

		private final Supplier<? extends EntityType<? extends Boat>> entity;

		BoatItem(Supplier<? extends EntityType<? extends Boat>> boat) {
			super(new Item.Properties().m_41487_(1));
			entity = boat;
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// ClipContext.Fluid.ANY lets the ray stop on fluid surfaces as well as blocks; any
			// non-block result passes without using the stack.
			BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.ANY);
			if (hit.m_6662_() != HitResult.Type.BLOCK)
				return InteractionResultHolder.m_19098_(stack);
			// The box is swept 5 blocks along the view vector and grown by 1; placement is refused
			// if any selected entity's box, grown by its m_6143_(), contains player.m_146892_().
			AABB obstacles = player.m_20191_().m_82369_(player.m_20252_(1.0F).m_82490_(5.0))
					               .m_82400_(1.0);
			for (Entity obstacle : level.m_6249_(player, obstacles, EntitySelector.f_20408_.and(Entity::m_6087_))) {
				if (obstacle.m_20191_().m_82400_(obstacle.m_6143_()).m_82390_(player.m_146892_())) {
					return InteractionResultHolder.m_19098_(stack);
				}
			}
			Boat boat = entity.get().m_20615_(level);
			if (boat == null)
				return InteractionResultHolder.m_19100_(stack);
			boat.m_7678_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_,
					player.m_146908_(), 0.0F);
			// The boat is positioned first so this check tests its real bounding box at the hit
			// point.
			if (!level.m_45756_(boat, boat.m_20191_()))
				return InteractionResultHolder.m_19100_(stack);
			// Spawning, the game event and shrinking the stack only run when f_46443_ is false;
			// the stat is awarded either way.
			if (!level.f_46443_) {
				if (!level.m_7967_(boat))
					return InteractionResultHolder.m_19100_(stack);
				level.m_220400_(player, GameEvent.f_157810_, hit.m_82450_());
				if (!player.m_150110_().f_35937_)
					stack.m_41774_(1);
			}
			player.m_36246_(Stats.f_12982_.m_12902_(this));
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}
	}

	static final DefaultDispenseItemBehavior DISPENSE = new DefaultDispenseItemBehavior() {
		@Override
		protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
			Direction direction = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
			BlockPos ahead = source.m_7961_().m_121945_(direction);
			ServerLevel level = source.m_7727_();
			Boat boat = ((BoatItem) stack.m_41720_()).entity.get().m_20615_(level);
			if (boat == null)
				return super.m_7498_(source, stack);
			// Lift is 1.0 when the fluid ahead is accepted by the boat; otherwise the block ahead
			// must pass m_46859_ and the fluid below it must be accepted, or the default dispense
			// runs.
			double lift = boat.canBoatInFluid(level.m_6425_(ahead)) ? 1.0 : 0.0;
			if (lift == 0.0 && (!level.m_46859_(ahead) || !boat.canBoatInFluid(level.m_6425_(ahead.m_7495_()))))
				return super.m_7498_(source, stack);
			// A m_20205_() of 1.375 gives 0.5625 + 0.6875 = 1.25 blocks of horizontal offset along
			// the facing.
			double offset = 0.5625 + boat.m_20205_() / 2.0F;
			boat.m_7678_(source.m_7096_() + direction.m_122429_() * offset,
					source.m_7098_() + direction.m_122430_() * 1.125 + lift,
					source.m_7094_() + direction.m_122431_() * offset, direction.m_122435_(), 0.0F);
			// The stack shrinks only if the world accepted the entity, so a rejected spawn keeps
			// the item.
			if (level.m_7967_(boat))
				stack.m_41774_(1);
			return stack;
		}
	};
}
