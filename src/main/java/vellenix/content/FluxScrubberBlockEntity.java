/*
 * Removes flux quanta from the blocks around this one and turns the removals into essentia. Each
 * server tick, tick() first converts saved charges, then tops up power by draining aer vis, and
 * once power is at least 5 it calls checkFlux(), which scans a sphere of radius 16 in a scrambled
 * order. Each quantum removed costs 5 power and adds one charge. Every 4 charges give a 1-in-4
 * chance of one essentia, held up to 4, which the EssentiaTransport methods release only through
 * the facing side, as praecantatio.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;

public class FluxScrubberBlockEntity extends BlockEntity implements EssentiaTransport {
    private static final int CUBE_SIDE = 33;
    private static final int CUBE_VOLUME = CUBE_SIDE * CUBE_SIDE * CUBE_SIDE;
    /**
     * 22193 shares no factor with the volume 35937 (3³·11³), so adding it modulo the volume visits
     * every index exactly once before any repeats, which spreads the scan without a shuffled
     * table.
     */
    private static final int COPRIME_STEP = 22193;

    private int essentia;
    private int charges;
    private int power;
    /**
     * Set to a random value in 0..999 on the first tick on both sides; it is not saved and is
     * cleared on load.
     */
    private int phase;
    /**
     * Cells left in the current sweep; reaching 0 makes the next checkFlux() start a new sweep
     * from a random cursor.
     */
    private int remainingChecks;
    private int permCursor;
    /**
     * Ticks to wait before draining again after a drain returned nothing, so an empty vis network
     * is polled only every 11th tick.
     */
    private int visBackoff;

    public FluxScrubberBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.FLUX_SCRUBBER_ENTITY.get(), pos, state);
    }

    public Direction facing() {
        return m_58900_().m_61143_(FluxScrubberBlock.FACING);
    }

    public int power() {
        return power;
    }

    public int charges() {
        return charges;
    }

    public int phase() {
        return phase;
    }

    public int uncheckedCount() {
        return remainingChecks;
    }

    public void tick() {
        if (f_58857_ == null) return;
        if (phase == 0) phase = f_58857_.f_46441_.m_188503_(1000);
        if (f_58857_.f_46443_) return;
        // One roll per 4 charges means about one essentia per 16 quanta removed; anything above 4
        // stored essentia is lost.
        if (charges >= 4) {
            charges -= 4;
            if (f_58857_.f_46441_.m_188503_(4) == 0) essentia = Math.min(4, essentia + 1);
            m_6596_();
        }
        if (power < 5) {
            if (visBackoff > 0) {
                visBackoff--;
            } else {
                int drained = VisNetwork.drain(f_58857_, f_58858_, TCAspects.catalog().require("aer"), 10);
                if (drained > 0) {
                    power += drained;
                    m_6596_();
                } else {
                    visBackoff = 10;
                }
            }
        } else {
            // Clearing the backoff means the first drain after power falls below 5 happens at
            // once.
            visBackoff = 0;
        }
        if (power >= 5) checkFlux();
    }

    // Walks the cube around the block in a scrambled order, a few cells per tick, removing one flux quantum when found.
    private void checkFlux() {
        if (remainingChecks <= 0) {
            remainingChecks = CUBE_VOLUME;
            permCursor = f_58857_.f_46441_.m_188503_(CUBE_VOLUME);
        }
        BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();
        for (int steps = 0; steps < 16 && remainingChecks > 0; steps++) {
            int idx = permCursor;
            // Cursor and step are both below the volume, so their sum is below twice the volume
            // and one subtraction wraps it.
            if ((permCursor += COPRIME_STEP) >= CUBE_VOLUME) permCursor -= CUBE_VOLUME;
            remainingChecks--;
            // Decodes the index into offsets from -16 to 16; for example 17968 = 16·1089 + 16·33 +
            // 16 gives (0, 0, 0), the block itself.
            int x = idx / (CUBE_SIDE * CUBE_SIDE) - CUBE_SIDE / 2;
            int y = idx % (CUBE_SIDE * CUBE_SIDE) / CUBE_SIDE - CUBE_SIDE / 2;
            int z = idx % CUBE_SIDE - CUBE_SIDE / 2;
            // Keeps only cells strictly inside radius 16; (16, 0, 0) gives 256 and is skipped.
            if (x * x + y * y + z * z >= (CUBE_SIDE / 2) * (CUBE_SIDE / 2)) continue;
            target.m_122154_(f_58858_, x, y, z);
            if (f_58857_.m_151570_(target) || !f_58857_.m_46805_(target)) continue;
            BlockState state = f_58857_.m_8055_(target);
            if (!state.m_60713_(TCArcane.FLUX_GOO.get()) && !state.m_60713_(TCArcane.FLUX_GAS.get())) continue;
            // A cell with several quanta loses one; its last quantum turns it into air.
            int quanta = state.m_61143_(FiniteFluidBlock.QUANTA);
            BlockState next = quanta > 1
                    ? state.m_61124_(FiniteFluidBlock.QUANTA, quanta - 1)
                    : Blocks.f_50016_.m_49966_();
            BlockPos immutable = target.m_7949_();
            // Stops after the first successful change, so at most one quantum is removed per tick
            // and power cannot drop below 0.
            if (f_58857_.m_7731_(immutable, next, 3)) {
                power -= 5;
                charges++;
                m_6596_();
                Vec3 at = Vec3.m_82528_(immutable);
                TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(at.f_82479_, at.f_82480_, at.f_82481_, 32, f_58857_.m_46472_())), new FocusEffectPacket(f_58857_.m_46472_().m_135782_(), FocusEffectPacket.Kind.BLOCK_SPARKLE, at, at, 1f, 0xDD00FFL));
                return;
            }
        }
    }

    public boolean connectable(Direction face) {
        return face == facing();
    }

    public boolean canInput(Direction face) {
        return false;
    }

    public boolean canOutput(Direction face) {
        return face == facing();
    }

    public Aspect suctionType(Direction face) {
        return null;
    }

    public int suction(Direction face) {
        return 0;
    }

    public int minimumSuction() {
        return 0;
    }

    public Aspect essentiaType(Direction face) {
        return TCAspects.catalog().require("praecantatio");
    }

    public int essentiaAmount(Direction face) {
        return essentia;
    }

    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        if (!canOutput(face) || !essentiaType(face).equals(aspect)) return 0;
        // Negative requests take nothing, and a request larger than the stock takes only what is
        // stored.
        int taken = Math.max(0, Math.min(essentia, amount));
        if (taken > 0) {
            essentia -= taken;
            m_6596_();
        }
        return taken;
    }

    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("charges", charges);
        tag.m_128405_("power", power);
        tag.m_128405_("essentia", essentia);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Scan position, backoff and phase are not saved, so a loaded block starts a fresh random
        // sweep; negative saved values become 0.
        charges = Math.max(0, tag.m_128451_("charges"));
        power = Math.max(0, tag.m_128451_("power"));
        essentia = Math.max(0, tag.m_128451_("essentia"));
        remainingChecks = 0;
        permCursor = 0;
        visBackoff = 0;
        phase = 0;
    }
}
