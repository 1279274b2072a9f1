/*
 * Finds fluid work for a liquid golem. needed works out which fluids the home tank can still
 * accept, handlers picks marked tanks that can supply one of them, and adjacentBlocks picks marked
 * blocks in reach that offer no tank, which the golem treats as fluid bodies; source, connected
 * and takeSource then test and remove fluid blocks there. Filter samples join in through allows:
 * each sample's contained fluid, with its slot colour, decides which marker colours may feed that
 * fluid. Every lookup needs a server level and gives an empty result elsewhere.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where a liquid golem finds fluid: marked tanks, and marked source blocks of a fluid body. Its
 * filter samples are fluid containers; each allows its fluid, from markers of its colour.
 */
public final class GolemLiquidSources {
	private GolemLiquidSources() {}

	/**
	 * The fluids the home tank would take some of, in filter order; without filters every source
	 * fluid. Empty when home holds no tank.
	 */
	public static Collection<Fluid> needed(GolemWorkHost host) {
		// A level that is not a ServerLevel gets no fluids, so the client never plans fluid work.
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
		IFluidHandler home = at(level, host.homeInventory(), host.homeFacing());
		if (home == null) return List.of();
		LinkedHashSet<Fluid> candidates = new LinkedHashSet<>();
		if (host.filters().isEmpty()) {
			// Without filters every registered fluid whose default state is a source counts,
			// except the empty fluid, so flowing variants do not appear as separate fluids.
			for (Fluid fluid : ForgeRegistries.FLUIDS.getValues())
				if (fluid != Fluids.f_76191_ && fluid.m_76145_().m_76170_()) candidates.add(fluid);
		} else {
			for (int slot = 0; slot < host.filters().size(); slot++)
				FluidUtil.getFluidContained(host.filters().sample(slot)).ifPresent(fluid -> candidates.add(fluid.getFluid()));
		}
		// A simulated fill of 1 mB is the test for taking some: a full tank, or one refusing the
		// fluid, removes it.
		candidates.removeIf(fluid -> home.fill(new FluidStack(fluid, 1), IFluidHandler.FluidAction.SIMULATE) <= 0);
		return candidates;
	}

	/** Marked tanks other than home that hold the fluid and whose marker colour a filter allows it from. */
	public static Iterable<GolemMarker> handlers(GolemWorkHost host, Fluid fluid, boolean withinReach) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
		List<GolemMarker> result = new ArrayList<>();
		for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
			// Home itself is never a source, so the tank being filled is not drained back into
			// itself; withinReach further limits to tanks workable from where the golem stands.
			if (GolemInventoryViews.same(level, marker.pos(), host.homeInventory()) || withinReach && !GolemWorkRange.reaches(host, marker.pos())
					|| !allows(host, fluid, marker.color())) continue;
			IFluidHandler handler = at(level, marker.pos(), marker.face());
			// A simulated 1 mB drain decides whether the tank holds the fluid; markers whose face
			// offers no handler are skipped.
			if (handler != null && !handler.drain(new FluidStack(fluid, 1), IFluidHandler.FluidAction.SIMULATE).isEmpty()) result.add(marker);
		}
		return result;
	}

	/**
	 * Without filters every fluid and colour passes; otherwise a sample must hold exactly this
	 * fluid, and colours match when either is -1 or both are equal. Example: a water sample on
	 * colour 3 allows water from a colour 3 or any-colour marker, not from colour 5.
	 */
	private static boolean allows(GolemWorkHost host, Fluid fluid, byte color) {
		GolemFilterInventory filters = host.filters();
		if (filters.isEmpty()) return true;
		for (int slot = 0; slot < filters.size(); slot++) {
			ItemStack sample = filters.sample(slot);
			if (FluidUtil.getFluidContained(sample).map(held -> held.getFluid() == fluid).orElse(false)
					&& (color == -1 || filters.color(slot) == -1 || filters.color(slot) == color)) return true;
		}
		return false;
	}

	/** The fluid handler the block entity offers on that face, or null. */
	public static IFluidHandler at(ServerLevel level, BlockPos pos, Direction face) {
		// A null position or an unloaded chunk gives null, so a lookup never loads a chunk just to
		// look.
		if (pos == null || !level.m_46805_(pos)) return null;
		BlockEntity entity = level.m_7702_(pos);
		return entity == null ? null : entity.getCapability(ForgeCapabilities.FLUID_HANDLER, face).resolve().orElse(null);
	}

	/** Marked blocks without a tank that the golem reaches from where it stands: the fluid bodies it pumps. */
	public static Iterable<BlockPos> adjacentBlocks(GolemWorkHost host) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
		ResourceLocation dimension = level.m_46472_().m_135782_();
		LinkedHashSet<BlockPos> result = new LinkedHashSet<>();
		for (GolemMarker marker : host.markers().inDimension(dimension))
			if (GolemWorkRange.reaches(host, marker.pos()) && at(level, marker.pos(), marker.face()) == null) result.add(marker.pos());
		return result;
	}

	/** A full source block of the fluid. */
	public static boolean source(ServerLevel level, BlockPos pos, Fluid fluid) {
		if (!level.m_46805_(pos)) return false;
		FluidState state = level.m_6425_(pos);
		// Flowing blocks fail the source test, so only a block a bucket could fill counts here.
		return state.m_76170_() && state.m_76152_().m_6212_(fluid);
	}

	/** Any block of the fluid, source or flowing: part of the body. */
	public static boolean connected(ServerLevel level, BlockPos pos, Fluid fluid) {
		if (!level.m_46805_(pos)) return false;
		FluidState state = level.m_6425_(pos);
		// Any non-empty state of the same fluid counts, so flowing blocks link the sources of one
		// body.
		return !state.m_76178_() && state.m_76152_().m_6212_(fluid);
	}

	/** Takes the source block away, as a bucket would where the block allows one. */
	public static boolean takeSource(ServerLevel level, BlockPos pos, Fluid fluid) {
		if (!source(level, pos, fluid)) return false;
		BlockState state = level.m_8055_(pos);
		// Blocks with bucket pickup remove their own fluid and report what they gave; an empty
		// result counts as failure.
		if (state.m_60734_() instanceof BucketPickup pickup) return !pickup.m_142598_(level, pos, state).m_41619_();
		// Other fluid blocks become air; flags 11 (1, 2 and 8) update neighbours, send the change
		// to clients and rerender at once.
		return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
	}
}
