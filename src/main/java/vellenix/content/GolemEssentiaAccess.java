/*
 * Finds the essentia storage a golem works with at a position and wraps the mod's own essentia
 * blocks in the IEssentiaStorage interface. at picks the wrapper: a block that implements the
 * interface is used as it is, vessels and reservoirs are wrapped whole if any face is open in the
 * wanted direction, and any other transport block is wrapped through the one face given. Each
 * wrapper answers contents, insert and extract with a simulate flag, and returns amounts actually
 * moved.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

import thaumcraft.api.aspects.IEssentiaStorage;

/**
 * The essentia storage a golem works with at a block: the block's own IEssentiaStorage, or a view
 * of the mod's essentia blocks. Jars, alembics and reservoirs are reached whole, as golems fill
 * jars directly; other essentia blocks only through the face the golem works on.
 */
public final class GolemEssentiaAccess {
	private GolemEssentiaAccess() {}

	/** Null when nothing is there, or when the block can never take (forInsert) or give essentia. */
	public static IEssentiaStorage at(ServerLevel level, BlockPos pos, Direction face, boolean forInsert) {
		// An unloaded position gives null instead of loading its chunk.
		if (!level.m_46805_(pos)) return null;
		BlockEntity block = level.m_7702_(pos);
		// Its own storage comes first; the checks below apply only to blocks that lack it.
		if (block instanceof IEssentiaStorage own) return own;
		if (!(block instanceof EssentiaTransport transport)) return null;
		if (block instanceof EssentiaVessel || block instanceof EssentiaReservoirBlockEntity) {
			Predicate<Direction> open = forInsert ? transport::canInput : transport::canOutput;
			// Whole access still needs one face open in the wanted direction; a vessel open on no
			// side is treated as nothing.
			if (Arrays.stream(Direction.values()).noneMatch(open)) return null;
			return block instanceof EssentiaVessel vessel ? vessel(vessel) : reservoir((EssentiaReservoirBlockEntity) block);
		}
		// Other devices need the golem's face, and that face must allow the direction, so a null
		// face gives null.
		if (face == null || !(forInsert ? transport.canInput(face) : transport.canOutput(face))) return null;
		return through(transport, face);
	}

	private static IEssentiaStorage vessel(EssentiaVessel vessel) {
		return new IEssentiaStorage() {
			@Override
			public AspectAmounts contents() {
				return vessel.aspect() == null || vessel.amount() <= 0 ? new AspectAmounts() : new AspectAmounts().add(vessel.aspect(), vessel.amount());
			}

			@Override
			public int insert(Aspect aspect, int amount, boolean simulate) {
				// A vessel holding some essentia refuses any other aspect; an empty one takes any
				// aspect it accepts.
				if (aspect == null || amount <= 0 || !vessel.accepts(aspect) || vessel.amount() > 0 && !aspect.equals(vessel.aspect())) return 0;
				// addToContainer returns what was left over, so 10 offered with 3 left reports 7
				// taken.
				if (!simulate) return amount - vessel.addToContainer(aspect, amount);
				// A void jar swallows what does not fit.
				return vessel instanceof EssentiaJarBlockEntity jar && jar.voidJar() ? amount : Math.min(amount, vessel.capacity() - vessel.amount());
			}

			@Override
			public int extract(Aspect aspect, int amount, boolean simulate) {
				// Only the aspect the vessel holds can come out, capped by what it holds: asking
				// 20 of a vessel holding 12 gives 12.
				int held = aspect != null && aspect.equals(vessel.aspect()) ? Math.min(amount, vessel.amount()) : 0;
				if (held <= 0 || simulate) return Math.max(0, held);
				// The take is all or nothing: a failed take reports 0.
				return vessel.takeFromContainer(aspect, held) ? held : 0;
			}
		};
	}

	private static IEssentiaStorage reservoir(EssentiaReservoirBlockEntity reservoir) {
		return new IEssentiaStorage() {
			@Override
			public AspectAmounts contents() {
				return reservoir.revealedAspects();
			}

			@Override
			public int insert(Aspect aspect, int amount, boolean simulate) {
				if (aspect == null || amount <= 0) return 0;
				// Room is the shared capacity less everything held, whatever the aspect; the max
				// keeps it from going negative if the reservoir holds more than its capacity.
				return simulate ? Math.min(amount, Math.max(0, EssentiaReservoirBlockEntity.CAPACITY - reservoir.amount()))
						: amount - reservoir.addToContainer(aspect, amount);
			}

			@Override
			public int extract(Aspect aspect, int amount, boolean simulate) {
				// Uses the aspect's available amount, so a simulated and a real extract agree on
				// the cap.
				int held = Math.min(amount, reservoir.availableAmount(aspect));
				if (held <= 0 || simulate) return Math.max(0, held);
				return reservoir.takeFromContainer(aspect, held) ? held : 0;
			}
		};
	}

	/**
	 * A device seen through one face with the tube protocol. It cannot say how much it would
	 * take, only whether it draws that aspect there, so a simulated insert offers it all.
	 */
	private static IEssentiaStorage through(EssentiaTransport transport, Direction face) {
		return new IEssentiaStorage() {
			@Override
			public AspectAmounts contents() {
				Aspect held = transport.essentiaType(face);
				return held == null || transport.essentiaAmount(face) <= 0 ? new AspectAmounts() : new AspectAmounts().add(held, transport.essentiaAmount(face));
			}

			@Override
			public int insert(Aspect aspect, int amount, boolean simulate) {
				// The face must take input and draw with positive suction; a suction type, when
				// one is set, must be this aspect.
				if (aspect == null || amount <= 0 || !transport.canInput(face) || transport.suction(face) <= 0
						|| transport.suctionType(face) != null && !transport.suctionType(face).equals(aspect)) return 0;
				// A real insert reports what addEssentia returns, which may be less than a
				// simulated insert promised.
				return simulate ? amount : transport.addEssentia(aspect, amount, face);
			}

			@Override
			public int extract(Aspect aspect, int amount, boolean simulate) {
				// Only the aspect the face reports can come out.
				if (aspect == null || !transport.canOutput(face) || !aspect.equals(transport.essentiaType(face))) return 0;
				int held = Math.min(amount, transport.essentiaAmount(face));
				if (held <= 0 || simulate) return Math.max(0, held);
				return transport.takeEssentia(aspect, held, face);
			}
		};
	}
}
