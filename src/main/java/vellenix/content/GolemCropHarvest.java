/*
 * Decides whether a crop block is ready and has a golem harvest it, trying in order a registered
 * crop rule, the AgriCraft handler, two-high sugar cane or cactus columns, the modern-crop handler
 * and several fixed blocks. harvest rechecks that the block is loaded, unchanged and mature, then
 * uses the first handler that claims the block and calls host.action() on success. Work runs
 * through a fake player moved to the golem's position. The plain break path also replants from
 * nearby dropped items when the golem has an upgrade of type 4.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import thaumcraft.api.golems.GolemCropRegistry;

public class GolemCropHarvest {
	private GolemCropHarvest() { }

	public static boolean mature(ServerLevel level, BlockPos pos) {
		// Out-of-build-height or unloaded positions are never mature.
		if (level.m_151570_(pos) || !level.m_46805_(pos)) return false;
		var state = level.m_8055_(pos);
		Optional<GolemCropRegistry.Rule> registered = GolemCropRegistry.find(state);
		if (registered.isPresent()) return registered.get().mature(level, pos, state);
		var agricraft = AgriCraftCropHarvest.mature(level, pos);
		if (agricraft.isPresent()) return agricraft.get();
		// A column counts as ready at its second block: the block below is the same plant and the
		// one two below is not, so breaking here leaves the base to regrow.
		if (column(state)) return level.m_8055_(pos.m_7495_()).m_60713_(state.m_60734_()) && !level.m_8055_(pos.m_6625_(2)).m_60713_(state.m_60734_());
		if (ModernCropHarvest.mature(state)) return true;
		if (state.m_60713_(Blocks.f_50200_)) return state.m_61143_(NetherWartBlock.f_54967_) >= 3;
		if (state.m_60713_(Blocks.f_50262_)) return state.m_61143_(CocoaBlock.f_51736_) >= 2;
		if (state.m_60713_(TCArcane.MANA_POD.get())) return state.m_61143_(ManaPodBlock.AGE) == 7;
		return state.m_60713_(Blocks.f_50186_) || state.m_60713_(Blocks.f_50133_) || state.m_60713_(Blocks.f_50143_);
	}

	static boolean column(BlockState state) { return state.m_60734_() instanceof SugarCaneBlock || state.m_60734_() instanceof CactusBlock; }

	public static void harvest(GolemWorkHost host, BlockPos pos, BlockState original) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
		var player = FakePlayerFactory.get(level, PROFILE);
		// The fake player is shared per level and profile, so it is moved to the golem before
		// every use.
		player.m_146884_(host.mob().m_20182_());
		// Checks again that the target still matches the state seen when the work was queued.
		if (!level.m_46805_(pos) || !level.m_8055_(pos).equals(original) || !mature(level, pos)) return;
		var context = new GolemCropRegistry.Context(host, level, player, pos, original, host.configuration().upgrades(4) > 0);
		Optional<GolemCropRegistry.Rule> registered = GolemCropRegistry.find(original);
		if (registered.isPresent()) {
			if (context.allowed(pos) && registered.get().harvest(context)) host.action();
			return;
		}
		var agricraft = AgriCraftCropHarvest.harvest(context);
		if (agricraft.isPresent()) {
			if (agricraft.get()) host.action();
			return;
		}
		if (ModernCropHarvest.pickedByUse(original)) {
			if (ModernCropHarvest.pick(context)) host.action();
			return;
		}
		// Fallback path: break the block with drops, then replant unless it is a column plant,
		// whose base remains.
		if (!context.breakBlock(pos, true)) return;
		// Replanting happens after breaking so the just-dropped items are among those found.
		if (!column(original) && host.configuration().upgrades(4) > 0) replant(host, level, player, pos, original);
		host.action();
	}

	/**
	 * Looks through item entities within 6 blocks of the golem and spends their items to replant.
	 * A cocoa or mana pod placement ends the scan after one success; the seed case keeps going
	 * through every item.
	 */
	private static void replant(GolemWorkHost host, ServerLevel level, FakePlayer player, BlockPos pos, BlockState original) {
		var origin = host.mob().m_20182_();
		for (var item : level.m_45976_(ItemEntity.class, new AABB(origin, origin).m_82400_(6))) {
			if (item.f_19797_ < 2) {
				// Pull freshly dropped items back towards the golem
				var direction = item.m_20182_().m_82546_(origin).m_82541_();
				item.m_20334_(-direction.f_82479_ / 4.0, .075, -direction.f_82481_ / 4.0);
			}
			var stack = item.m_32055_().m_41777_();
			boolean supported = false;
			if (stack.m_150930_(Items.f_42533_) && original.m_60713_(Blocks.f_50262_)) {
				var side = original.m_61143_(CocoaBlock.f_54117_);
				// The block is placed against the block on its facing side by clicking that
				// block's opposite face.
				if (level.m_8055_(pos).m_247087_() && useCopy(player, stack, pos.m_121945_(side), side.m_122424_())) { stack.m_41774_(1); supported = true; }
			} else if (stack.m_150930_(TCItems.MANA_BEAN.get()) && original.m_60713_(TCArcane.MANA_POD.get())) {
				if (level.m_8055_(pos).m_247087_() && TCArcane.MANA_POD.get().m_49966_().m_60710_(level, pos) && useCopy(player, stack, pos.m_7494_(), Direction.DOWN)) { stack.m_41774_(1); supported = true; }
			} else if (plantable(stack) && seedFor(stack, level, pos, original)) {
				// Tries the soil below the crop and its eight neighbours, planting one item per
				// successful use until the stack runs out.
				for (int i = 0; i < OFFSET_X.length && !stack.m_41619_(); i++) {
					if (useCopy(player, stack, pos.m_7918_(OFFSET_X[i], -1, OFFSET_Z[i]), Direction.UP)) stack.m_41774_(1);
				}
			}
			// Writes the reduced stack back to the entity, or removes the entity once the stack is
			// empty.
			if (stack.m_41619_()) item.m_146870_();
			else item.m_32045_(stack);
			if (supported) break;
		}
	}

	private static boolean seedFor(ItemStack stack, ServerLevel level, BlockPos pos, BlockState original) {
		if (stack.m_41720_() instanceof BlockItem item) return item.m_40614_() == original.m_60734_();
		if (stack.m_41720_() instanceof IPlantable plant) return plant.getPlant(level, pos).m_60713_(original.m_60734_());
		return false;
	}

	private static boolean plantable(ItemStack stack) { return ModernCropHarvest.plantable(stack); }

	/**
	 * Uses a copy of input in the fake player's main hand on pos at the given face and puts the
	 * previous held item back even if the use throws. Success needs a consuming result and a lower
	 * held count; the caller then shrinks its own stack by one.
	 */
	private static boolean useCopy(FakePlayer player, ItemStack input, BlockPos pos, Direction face) {
		var previous = player.m_21205_();
		player.m_21008_(InteractionHand.MAIN_HAND, input.m_41777_());
		try {
			var hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
			int before = player.m_21205_().m_41613_();
			var result = player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
			return result.m_19077_() && player.m_21205_().m_41613_() < before;
		} finally {
			player.m_21008_(InteractionHand.MAIN_HAND, previous);
		}
	}

	/**
	 * A name-derived UUID gives the fake player the same identity on every call.
	 */
	private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)), "FakeThaumcraftGolem");
	/**
	 * Paired by index with OFFSET_Z: the centre first, then the eight surrounding columns.
	 */
	private static final int[] OFFSET_X = { 0, 0, 1, 1, -1, 0, -1, -1, 1 };
	private static final int[] OFFSET_Z = { 0, 1, 0, 1, 0, -1, -1, 1, -1 };
}
