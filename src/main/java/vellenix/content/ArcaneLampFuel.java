/*
 * Tracks a lamp's charges and refills them from the neighbouring essentia block. tick draws one
 * unit, only while the lamp is hungry, and only if the neighbour on the facing side can give the
 * right aspect at a lower suction. consume spends charges, and save and load keep them. The
 * suction methods advertise demand on the facing side only, and only while the lamp is hungry.
 */
package vellenix.content;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * A growth or fertility lamp's fuel: charges bought with essentia drawn through the lamp's facing
 * side, herba for growth and victus for fertility. One unit buys CHARGES_PER_ESSENTIA charges; the
 * lamp draws only when it cannot pay for its next use (1 charge a plant, 2 a pair of animals), and
 * asks for essentia only then.
 */
public class ArcaneLampFuel {
    public interface Host {
        /** The side essentia enters by. */
        Direction facing();
        /** The essentia block on that side, or null. */
        EssentiaTransport neighbor(Direction face);
        /** The charges changed. */
        void changed();
    }

    /**
     * Worked example: one herba bought by a growth lamp gives 20 charges, enough for 20 plants
     * before it draws again.
     */
    static final int CHARGES_PER_ESSENTIA = 20;
    /** Above the jars' (32 to 64), so a lamp outdraws the storage on its line. */
    static final int SUCTION = 128;
    private final Host host;
    private final boolean fertility;
    private int charges;

    public ArcaneLampFuel(Host host, boolean fertility) {
        this.host = host;
        this.fertility = fertility;
    }

    public int charges() { return charges; }

    private Aspect fuel() { return TCAspects.catalog().require(fertility ? "victus" : "herba"); }
    /**
     * Hungry means unable to pay for one more use: under 1 charge for growth, under 2 for
     * fertility.
     */
    private boolean hungry() { return charges < (fertility ? 2 : 1); }

    /** Draws one unit of fuel from the facing neighbour when the lamp is out of charges. */
    public void tick() {
        if (!hungry()) return;
        Direction face = host.facing();
        EssentiaTransport source = host.neighbor(face);
        if (source == null) return;
        // The neighbour is queried from its own side, which is the opposite of the lamp's facing.
        Direction side = face.m_122424_();
        Aspect fuel = fuel();
        // Essentia flows toward higher suction, and only past the source's own minimum.
        if (!source.connectable(side) || !source.canOutput(side) || source.essentiaAmount(side) <= 0 || !fuel.equals(source.essentiaType(side))
                || source.suction(side) >= SUCTION || SUCTION < source.minimumSuction()) return;
        // Asks for at most one unit a tick, and a zero or negative return buys nothing.
        int taken = source.takeEssentia(fuel, 1, side);
        if (taken <= 0) return;
        charges += taken * CHARGES_PER_ESSENTIA;
        host.changed();
    }

    /** Spends charges; never below 0. */
    public void consume(int amount) {
        // Clamped at zero, so spending 2 from 1 leaves 0 and the lamp turns hungry.
        charges = Math.max(0, charges - amount);
        host.changed();
    }

    public void save(CompoundTag tag) { tag.m_128405_("charges", charges); }
    /**
     * A negative saved value loads as zero.
     */
    public void load(CompoundTag tag) { charges = Math.max(0, tag.m_128451_("charges")); }

    public boolean connectable(Direction face) { return face == host.facing(); }
    public Aspect suctionType(Direction face) { return connectable(face) ? fuel() : null; }
    public int suction(Direction face) { return connectable(face) && hungry() ? SUCTION : 0; }
}
