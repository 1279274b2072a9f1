/*
 * Pulls essentia into the golem's carried pool from the home block or from the fullest alembic
 * stacked up to five blocks above it. The readiness check chooses the source and stores its offset
 * in height. The start step rereads the block there, reselects an aspect and takes what the carry
 * limit allows. Transport blocks use the face-based overload of select; other blocks go through a
 * storage view, and a successful extraction from that view also advances the host's transport.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.aspect.Aspect;

import thaumcraft.api.aspects.IEssentiaStorage;

/**
 * Draws essentia from the home container's transport or storage, or from alembics stacked above it, into the carried
 * pool.
 */
public class GolemEssentiaGatherGoal extends Goal {
	private final GolemWorkHost host;
	/**
	 * Offset above home chosen by the readiness check and read by the start step: 0 is the home
	 * block, and -1 means no alembic qualified.
	 */
	private int height;

	public GolemEssentiaGatherGoal(GolemWorkHost host) {
		this.host = host;
		m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	/**
	 * Candidates come from storage contents, from revealed aspects, or from the type reported at
	 * the face and then with no face, in that order with duplicates dropped. The first one that is
	 * present, passes the filter and matches any carried aspect wins; the result is null once the
	 * carry limit is reached.
	 */
	private Aspect select(EssentiaTransport transport, Direction face) {
		if (host.essentiaAmount() >= host.configuration().carryLimit()) return null;
		LinkedHashSet<Aspect> candidates = new LinkedHashSet<>();
		if (transport instanceof IEssentiaStorage storage)
			candidates.addAll(storage.contents().aspects());
		else if (transport instanceof RevealedAspectContainer revealed)
			candidates.addAll(revealed.revealedAspects().aspects());
		else {
			candidates.add(transport.essentiaType(face));
			candidates.add(transport.essentiaType(null));
		}
		for (Aspect candidate : candidates)
			if (candidate != null && available(transport, candidate, face) > 0
					&& GolemEssentiaFilters.matches(host, candidate, -2)
					&& (host.essentiaAmount() == 0 || Objects.equals(host.essentia(), candidate)))
				return candidate;
		return null;
	}

	/**
	 * Sorting by tag makes the pick independent of map order, and the simulated one-unit
	 * extraction drops aspects the storage lists but will not release.
	 */
	private Aspect select(IEssentiaStorage storage) {
		if (storage == null || host.essentiaAmount() >= host.configuration().carryLimit()) return null;
		return storage.contents().view().entrySet().stream()
				.filter(entry -> entry.getValue() > 0
						&& GolemEssentiaFilters.matches(host, entry.getKey(), -2)
						&& (host.essentiaAmount() == 0 || Objects.equals(host.essentia(), entry.getKey()))
						&& storage.extract(entry.getKey(), 1, true) > 0)
				.map(Map.Entry::getKey)
				.sorted(Comparator.comparing(Aspect::tag))
				.findFirst()
				.orElse(null);
	}

	private int available(EssentiaTransport transport, Aspect aspect, Direction face) {
		return transport instanceof IEssentiaStorage storage ? storage.contents().amount(aspect)
				: transport instanceof RevealedAspectContainer revealed ? revealed.revealedAspects().amount(aspect)
				: transport.essentiaAmount(face);
	}

	@Override
	public boolean m_8036_() {
		if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level)
				|| !host.mob().m_21573_().m_26571_() || !GolemGoalSelector.refreshDue(host))
			return false;
		BlockPos pos = host.homeInventory();
		if (!level.m_46805_(pos) || !GolemWorkRange.reaches(host, pos, 6.0)) return false;
		// Reset first so the start step reads the home block itself when either direct case below
		// succeeds.
		height = 0;
		BlockEntity block = level.m_7702_(pos);
		if (!(block instanceof EssentiaTransport)
				&& select(GolemEssentiaAccess.at(level, pos, host.homeFacing(), false)) != null)
			return true;
		if (block instanceof EssentiaTransport transport) {
			Direction face = block instanceof AlembicBlockEntity || block instanceof EssentiaJarBlockEntity ? Direction.UP
					: block instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.facing() : host.homeFacing();
			if (transport.canOutput(face) && select(transport, face) != null)
				return true;
		}
		if (block == null) return false;
		height = -1;
		int amount = 0;
		// Keeps the alembic holding the most. Scanning downward with a strict comparison favours
		// the higher one on ties, so 4 at y=5, 4 at y=2 and 7 at y=1 give height 1.
		for (int y = 5; y >= 0; --y)
			if (level.m_7702_(pos.m_6630_(y)) instanceof AlembicBlockEntity alembic
					&& GolemEssentiaFilters.matches(host, alembic.aspect(), -2)
					&& (host.essentiaAmount() == 0 || (host.essentia() == null || host.essentia().equals(alembic.aspect()))
					&& host.essentiaAmount() < host.configuration().carryLimit())
					&& alembic.amount() > amount) {
				amount = alembic.amount();
				height = y;
			}
		return height >= 0;
	}

	@Override
	public boolean m_8045_() {
		// Never continues, so each start makes one transfer and readiness must be rechecked before
		// the next.
		return false;
	}

	@Override
	public void m_8056_() {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
		BlockPos pos = host.homeInventory().m_6630_(height);
		if (!level.m_46805_(pos)) return;
		BlockEntity block = level.m_7702_(pos);
		if (block instanceof EssentiaTransport transport) {
			Direction face = block instanceof AlembicBlockEntity || block instanceof EssentiaJarBlockEntity
					? Direction.UP : host.homeFacing();
			if (block instanceof EssentiaReservoirBlockEntity reservoir) face = reservoir.facing();
			if (!transport.canOutput(face)) return;
			Aspect candidate = select(transport, face);
			if (candidate == null) return;
			// With a carry limit of 10, 3 carried and 12 available, 7 is requested.
			int requested = Math.min(available(transport, candidate, face),
					host.configuration().carryLimit() - host.essentiaAmount());
			int gathered = transport.takeEssentia(candidate, requested, face);
			// Success adds to the carried amount and plays a quiet sound with a random pitch. A
			// failed take while carrying nothing clears the carried aspect.
			if (gathered > 0) {
				host.essentia(candidate, host.essentiaAmount() + gathered);
				level.m_6269_(null, host.mob(), SoundEvents.f_11918_, SoundSource.NEUTRAL, 0.05F,
						1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
			} else if (host.essentiaAmount() == 0) host.essentia(null, 0);
		} else {
			IEssentiaStorage storage = GolemEssentiaAccess.at(level, pos, host.homeFacing(), false);
			Aspect candidate = select(storage);
			if (candidate == null) return;
			int gathered = storage.extract(candidate, host.configuration().carryLimit() - host.essentiaAmount(), false);
			if (gathered > 0) {
				host.essentia(candidate, host.essentiaAmount() + gathered);
				host.transport().progress();
			}
		}
	}
}
