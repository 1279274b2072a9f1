/*
 * Holds and advances one tube's essentia apart from its block entity, which it reaches through
 * Host for neighbours, redstone, bellows, sounds and save notices. Each tick a valve first follows
 * redstone. Then suction is worked out again from the neighbours this tube could give to, the tube
 * pulls one unit from a weaker neighbour, and a plain tube stuck with an unwanted aspect counts
 * toward venting it. The transport-style methods gate everything by side through connectable,
 * canInput and canOutput. save and load separate what goes to disk from what goes to clients.
 */
package vellenix.content;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/**
 * The transport state of one essentia tube. Suction spreads back from whatever wants essentia, one
 * less at every tube (a restricted tube halves it), and each tube pulls one unit a tick from a
 * neighbour whose suction is lower than its own. A tube carries one unit at a time; a buffer
 * keeps up to BUFFER_CAPACITY of several aspects.
 */
public class EssentiaTubeFlow {
    /**
     * VALVE closes while powered by redstone; FILTER passes only its filter aspect; RESTRICTED
     * halves the suction it passes on; ONEWAY moves essentia only toward its facing.
     */
    public enum Kind { NORMAL, VALVE, BUFFER, FILTER, RESTRICTED, ONEWAY }

    /** What the flow needs from the block entity around it. */
    public interface Host {
        /** The connected transport on that side, or null. */
        EssentiaTransport neighbor(Direction side);
        /** The held essentia changed; nothing clients draw. */
        void markUnsaved();
        RandomSource random();
        boolean powered();
        /** Bellows blowing into the tube. */
        int bellows();
        /** Something clients draw changed. */
        void changed();
        void valveSound();
        void creak();
        /** Essentia of that aspect was let out into the air. */
        void vent(Aspect type);
    }

    public static final int BUFFER_CAPACITY = 8;
    /** Suction each bellows gives a buffer that has room, enough to draw from an unlabelled jar. */
    static final int BELLOWS_SUCTION = 32;
    /** Ticks a tube waits, holding essentia its line no longer asks for, before venting it. */
    static final int VENT_DELAY = 40;
    /** One move in this many creaks. */
    private static final int CREAK_CHANCE = 50;

    private final Kind kind;
    private final Host host;
    /**
     * Indexed by Direction's 3D data value; a closed face neither connects nor moves essentia.
     */
    private final boolean[] open = {true, true, true, true, true, true};
    /** Buffer sides only: 0 free, 1 half the suction, 2 none. */
    private final byte[] choke = new byte[6];
    /**
     * Only ONEWAY uses the facing for flow: it takes in from the opposite side and gives out
     * toward the facing.
     */
    private Direction facing = Direction.NORTH;
    private Aspect filter;
    private AspectAmounts contents = new AspectAmounts();
    /**
     * Both are worked out again by calculateSuction every tick and cleared while a valve is shut;
     * they are never saved.
     */
    private Aspect suctionType;
    private int suction;
    /**
     * For a valve: set from redstone each tick on the server, and from the synced flag on clients.
     */
    private boolean allowFlow = true;
    /**
     * Consecutive ticks spent holding an aspect the line does not want; vent resets it.
     */
    private int stuck;

    public EssentiaTubeFlow(Kind kind, Host host) {
        this.kind = kind;
        this.host = host;
    }

    public Kind kind() { return kind; }
    public Direction facing() { return facing; }
    public Aspect filter() { return filter; }
    /** A copy, so callers cannot change what the tube holds. */
    public AspectAmounts contents() { return contents.copy(); }
    /** Only a valve ever stops the flow. */
    public boolean allowFlow() { return kind != Kind.VALVE || allowFlow; }
    public boolean open(Direction side) { return side != null && open[side.m_122411_()]; }
    public int choke(Direction side) { return side == null ? 0 : choke[side.m_122411_()]; }

    public void face(Direction side) {
        facing = side;
        host.changed();
    }

    public void setOpen(Direction side, boolean value) {
        open[side.m_122411_()] = value;
        host.changed();
    }

    public void cycleChoke(Direction side) {
        // Steps 0, 1, 2, then back to 0.
        choke[side.m_122411_()] = (byte) ((choke[side.m_122411_()] + 1) % 3);
        host.changed();
    }

    /** Null clears it, and the filter then passes every aspect. */
    public void setFilter(Aspect aspect) {
        filter = aspect;
        host.changed();
    }

    private int capacity() { return kind == Kind.BUFFER ? BUFFER_CAPACITY : 1; }
    private boolean passes(Aspect aspect) { return kind != Kind.FILTER || filter == null || filter.equals(aspect); }

    public boolean connectable(Direction side) {
        // A one-way tube only joins along its own axis.
        return open(side) && (kind != Kind.ONEWAY || side.m_122434_() == facing.m_122434_());
    }

    public boolean canInput(Direction side) {
        // With facing north, a one-way tube takes in only from the south side and gives out only
        // to the north.
        return connectable(side) && allowFlow() && (kind != Kind.ONEWAY || side == facing.m_122424_());
    }

    public boolean canOutput(Direction side) {
        return connectable(side) && allowFlow() && (kind != Kind.ONEWAY || side == facing);
    }

    public Aspect suctionType(Direction side) { return canInput(side) ? suctionType : null; }

    public int suction(Direction side) {
        if (!canInput(side)) return 0;
        // A buffer side choked once shows half its suction, twice none.
        int level = choke(side);
        // Suction 20 reads as 10 through a side choked once.
        return level == 2 ? 0 : level == 1 ? suction / 2 : suction;
    }

    /** Anything with more suction may draw from a tube. */
    public int minimumSuction() { return 0; }

    public Aspect essentiaType(Direction side) {
        // Only the first stored aspect is offered, even when a buffer holds several.
        return canOutput(side) && !contents.isEmpty() ? contents.aspects().get(0) : null;
    }

    public int essentiaAmount(Direction side) { return canOutput(side) ? (int) contents.total() : 0; }

    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        if (aspect == null || amount <= 0 || !canOutput(side)) return 0;
        // Never more than asked, and never more than the tube holds of that aspect.
        int taken = Math.min(amount, contents.amount(aspect));
        if (taken > 0) {
            contents.remove(aspect, taken);
            host.markUnsaved();
        }
        return taken;
    }

    public int addEssentia(Aspect aspect, int amount, Direction side) {
        if (aspect == null || amount <= 0 || !canInput(side) || !passes(aspect)) return 0;
        // A plain tube holds a single unit, so it takes only while empty.
        int added = Math.min(amount, capacity() - (int) contents.total());
        if (added > 0) {
            contents.add(aspect, added);
            host.markUnsaved();
        }
        return added;
    }

    /** Server side, once a tick. */
    public void tick() {
        if (kind == Kind.VALVE) {
            boolean open = !host.powered();
            // The sound and client update fire only when the powered state actually changes.
            if (open != allowFlow) {
                allowFlow = open;
                host.valveSound();
                host.changed();
            }
        }
        // Clearing the stored suction too keeps a stale value from lingering while the valve is
        // shut; suction() already reads 0 on every side then.
        if (!allowFlow()) {
            suction = 0;
            suctionType = null;
            return;
        }
        calculateSuction();
        if (suction > 0) pull();
        vent();
    }

    private void calculateSuction() {
        Aspect bestType = null;
        int best = 0;
        // Suction comes from the sides essentia leaves by: the way it is wanted.
        for (Direction side : Direction.values()) {
            // Only sides this tube could give to are counted.
            if (!canOutput(side)) continue;
            EssentiaTransport target = host.neighbor(side);
            Direction back = side.m_122424_();
            if (target == null || !target.canInput(back)) continue;
            int offered = target.suction(back);
            Aspect type = target.suctionType(back);
            // A set filter only passes on suction for its own aspect or for any.
            if (kind == Kind.FILTER && filter != null && type != null && !type.equals(filter)) continue;
            if (offered > best) {
                best = offered;
                bestType = type;
            }
        }
        // A neighbour suction of 20 becomes 19 here, or 10 in a restricted tube; it never goes
        // below 0.
        int passed = kind == Kind.RESTRICTED ? best / 2 : Math.max(0, best - 1);
        // A set filter always asks for its own aspect, even when the strongest neighbour asked for
        // any.
        Aspect type = kind == Kind.FILTER && filter != null ? filter : bestType;
        // A buffer with room and bellows at it draws on its own account, for any aspect.
        if (kind == Kind.BUFFER && contents.total() < BUFFER_CAPACITY) {
            // Two bellows give 64. This replaces the passed-on suction only when larger, and then
            // asks for any aspect.
            int own = BELLOWS_SUCTION * host.bellows();
            if (own > passed) {
                passed = own;
                type = null;
            }
        }
        suction = passed;
        suctionType = type;
    }

    private void pull() {
        // A full tube does not pull; a plain tube is full with one unit.
        if (contents.total() >= capacity()) return;
        for (Direction side : Direction.values()) {
            int mine = suction(side);
            if (mine <= 0) continue;
            EssentiaTransport source = host.neighbor(side);
            Direction back = side.m_122424_();
            if (source == null || !source.canOutput(back) || source.essentiaAmount(back) <= 0) continue;
            // Essentia moves only toward strictly higher suction, and only when this side meets
            // the source's minimum.
            if (source.suction(back) >= mine || mine < source.minimumSuction()) continue;
            // An untyped pull takes whatever the source offers.
            Aspect wanted = suctionType != null ? suctionType : source.essentiaType(back);
            if (wanted == null || !passes(wanted)) continue;
            // A plain tube holds one aspect; a buffer may mix them.
            if (kind != Kind.BUFFER && !contents.isEmpty() && contents.amount(wanted) == 0) continue;
            // At most one unit a tick, from the first side in Direction order that gives any.
            int taken = source.takeEssentia(wanted, 1, back);
            if (taken <= 0) continue;
            contents.add(wanted, taken);
            host.markUnsaved();
            // A 1 in 50 chance on each successful move.
            if (host.random().m_188503_(CREAK_CHANCE) == 0) host.creak();
            return;
        }
    }

    /**
     * A tube left holding an aspect its line now asks not for would block the line for good, so
     * it lets the unit out after VENT_DELAY ticks. Buffers keep what they hold.
     */
    private void vent() {
        // The count restarts whenever the tube is a buffer, is empty, asks for any aspect, or
        // already holds what it asks for.
        if (kind == Kind.BUFFER || contents.isEmpty() || suctionType == null || contents.amount(suctionType) > 0) {
            stuck = 0;
            return;
        }
        // The unit goes after 40 consecutive ticks of being unwanted; ticks on which a shut valve
        // returns early do not reach here.
        if (++stuck < VENT_DELAY) return;
        stuck = 0;
        Aspect held = contents.aspects().get(0);
        // The whole contents are cleared at once; a plain tube holds only the one unit.
        contents = new AspectAmounts();
        host.markUnsaved();
        host.vent(held);
    }

    /**
     * Disk saves keep everything but the suction, which the next tick works out again. Clients
     * get the faces, facing, filter, the valve's state and a buffer's contents.
     */
    public CompoundTag save(boolean disk) {
        CompoundTag tag = new CompoundTag();
        byte mask = 0;
        // Bit i is set when the face with data value i is open; all open gives 63.
        for (int i = 0; i < 6; i++) if (open[i]) mask |= (byte) (1 << i);
        tag.m_128344_("open", mask);
        if (kind == Kind.BUFFER) tag.m_128382_("choke", choke.clone());
        tag.m_128344_("facing", (byte) facing.m_122411_());
        if (filter != null) tag.m_128359_("filter", filter.tag());
        // Contents always go to disk, but to clients only for buffers.
        if (disk || kind == Kind.BUFFER) AspectNbt.write(tag, contents);
        // The server works the valve out from redstone; clients turn the wheel by it.
        if (!disk) tag.m_128379_("flow", allowFlow);
        return tag;
    }

    /** A tag without "open" (a fresh block) leaves every face open. */
    public void load(CompoundTag tag, boolean server) {
        if (tag.m_128441_("open")) {
            byte mask = tag.m_128445_("open");
            for (int i = 0; i < 6; i++) open[i] = (mask & (1 << i)) != 0;
        }
        byte[] saved = tag.m_128463_("choke");
        // Saved values are folded into 0 to 2, and missing sides become 0.
        for (int i = 0; i < 6; i++) choke[i] = i < saved.length ? (byte) Math.floorMod(saved[i], 3) : 0;
        int face = tag.m_128445_("facing");
        // An out-of-range facing falls back to north.
        facing = face >= 0 && face < 6 ? Direction.m_122376_(face) : Direction.NORTH;
        // A name the catalog does not know loads as no filter.
        filter = TCAspects.catalog().find(tag.m_128461_("filter")).orElse(null);
        contents = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        // Anything past the capacity, from an edited save, is dropped.
        while (contents.total() > capacity()) {
            Aspect last = contents.aspects().get(contents.size() - 1);
            // Trimming starts at the last aspect; a plain tube loaded with 3 units of one aspect
            // keeps 1.
            contents.remove(last, (int) Math.min(contents.amount(last), contents.total() - capacity()));
        }
        // Clients treat a tag without the flag as open; the server skips this and gets the valve
        // state from tick().
        if (!server) allowFlow = !tag.m_128441_("flow") || tag.m_128471_("flow");
    }
}
