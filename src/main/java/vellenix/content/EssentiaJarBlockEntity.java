/*
 * Holds up to 64 units of one aspect, with an optional label aspect that fixes what it accepts and
 * what it reports as its suction type. Essentia enters through addToContainer or addEssentia, or
 * through tick(), which on every fifth call pulls one unit from a transport directly above. It
 * leaves through takeFromContainer or takeEssentia, and only via the top face. Every change of
 * state goes through changed(), which notifies EssentiaStorageApi and, when f_46443_ is false,
 * updates the LIT block state and sends block updates. Aspect, label, amount and facing are saved
 * in block NBT and also move to and from item NBT through asItem and readItem.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

import thaumcraft.api.aspects.EssentiaStorageApi;

/**
 * Stored-essentia node for essentia jars and void jars.
 *
 * Connects to essentia transport only through its top face. A jar holds a
 * single aspect; a label restricts it to the filter aspect. A void jar keeps
 * accepting its aspect when full and discards the surplus.
 */
public class EssentiaJarBlockEntity extends BlockEntity
        implements EssentiaVessel, EssentiaSource, EssentiaTransport, RevealedAspectContainer {
    /**
     * The held aspect, or null when empty; empty() keeps it while a label is set.
     */
    private Aspect aspect;
    /**
     * The label; while set, accepts() admits only this aspect and suctionType reports it even when
     * the jar is empty.
     */
    private Aspect filter;
    private int amount;
    /**
     * Counts tick() calls so that the pull runs only on every fifth one.
     */
    private int ticks;
    /**
     * Kept horizontal by face(), label() and NBT loading.
     */
    private Direction facing = Direction.NORTH;

    /** Asks attached conduits to render an extended tube into this block. */
    @Override
    public boolean renderExtendedTube() { return true; }

    public EssentiaJarBlockEntity(BlockPos pos, BlockState state) {
        this(TCArcane.ESSENTIA_JAR_ENTITY.get(), pos, state);
    }

    /**
     * Lets subclasses supply a different block entity type.
     */
    protected EssentiaJarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Read from the current block state on each call, so one entity class serves both jar blocks.
     */
    public boolean voidJar() {
        return m_58900_().m_60713_(TCArcane.VOID_JAR.get());
    }

    @Override
    public Aspect aspect() {
        return aspect;
    }

    public Aspect filter() {
        return filter;
    }

    public Direction facing() {
        return facing;
    }

    /**
     * A direction that fails the m_122434_().m_122479_() check is ignored, and changed() is not
     * called.
     */
    public void face(Direction direction) {
        if (direction.m_122434_().m_122479_()) {
            facing = direction;
            changed();
        }
    }

    @Override
    public int amount() {
        return amount;
    }

    @Override
    public int capacity() {
        return 64;
    }

    @Override
    public boolean accepts(Aspect offered) {
        // Checks only the label; the rule that an unlabeled jar holds one aspect at a time is
        // enforced in addToContainer.
        return offered != null && (filter == null || filter.equals(offered));
    }

    @Override
    public boolean acceptsPhials() {
        return true;
    }

    @Override
    public AspectAmounts revealedAspects() {
        // Returns a new AspectAmounts that has a single entry when the jar holds something.
        return aspect == null || amount <= 0 ? new AspectAmounts() : new AspectAmounts().add(aspect, amount);
    }

    /**
     * An existing label is never replaced. An empty jar takes selected as its label, but a
     * non-empty jar is labeled with its stored aspect and selected is ignored.
     */
    public void label(Aspect selected, Direction side) {
        if (filter != null || selected == null) return;

        if (amount == 0) aspect = selected;
        filter = aspect;
        // Facing follows the clicked side only when that side passes the horizontal check.
        if (side.m_122434_().m_122479_()) facing = side;
        changed();
    }

    /**
     * Stored essentia stays; only the restriction is removed.
     */
    public void removeLabel() {
        filter = null;
        changed();
    }

    public void empty() {
        amount = 0;
        // While labeled, the aspect is kept, so essentiaType still reports it even though the
        // amount is zero.
        if (filter == null) aspect = null;
        changed();
    }

    /**
     * Returns the part of quantity that was not stored. A null or non-positive offer, one the
     * label rejects, or one of another aspect while the jar is non-empty comes back whole.
     * Example: with 60 stored, an offer of 10 adds 4; a normal jar returns 6, while a void jar
     * returns 0 and drops the other 6.
     */
    @Override
    public int addToContainer(Aspect offered, int quantity) {
        if (offered == null || quantity <= 0) return quantity;
        if (!accepts(offered)) return quantity;
        if (amount != 0 && !offered.equals(aspect)) return quantity;
        int added = Math.min(quantity, capacity() - amount);
        // Taken before the add, so a void jar that is already full skips changed() when it
        // swallows input.
        boolean dirty = amount < capacity();
        if (added > 0 || voidJar()) aspect = offered;
        amount += added;
        // A normal jar calls changed() even when it is full and nothing was added.
        if (dirty || !voidJar()) changed();
        return voidJar() ? 0 : quantity - added;
    }

    @Override
    public int availableAmount(Aspect requested) {
        // Any aspect other than the held one reports zero.
        return requested != null && requested.equals(aspect) ? amount : 0;
    }

    @Override
    public boolean contains(Aspect requested, int quantity) {
        // A negative quantity fails; a quantity of zero succeeds whenever requested matches the
        // held aspect.
        return requested != null && quantity >= 0 && requested.equals(aspect) && amount >= quantity;
    }

    @Override
    public boolean takeFromContainer(Aspect requested, int quantity) {
        if (!contains(requested, quantity)) return false;
        amount -= quantity;
        // Emptying by extraction clears the aspect even on a labeled jar; the label stays in
        // place.
        if (amount == 0) aspect = null;
        changed();
        return true;
    }

    // ---- EssentiaTransport ----

    @Override
    public boolean connectable(Direction side) {
        // Only the top face joins transport, so every other side refuses both input and output.
        return side == Direction.UP;
    }

    @Override
    public boolean canInput(Direction side) {
        return connectable(side);
    }

    @Override
    public boolean canOutput(Direction side) {
        return connectable(side);
    }

    @Override
    public Aspect suctionType(Direction side) {
        // A label makes the jar ask for that aspect even when empty; otherwise it asks for
        // whatever it holds, or null.
        return filter != null ? filter : aspect;
    }

    @Override
    public int minimumSuction() {
        // 32 when unlabeled, 48 for a labeled void jar, and 64 for a labeled normal jar.
        return filter == null ? 32 : (voidJar() ? 48 : 64);
    }

    @Override
    public int suction(Direction side) {
        // A void jar never reports 0: it reports 48 while labeled and not full, otherwise 32.
        if (voidJar()) return filter != null && amount < capacity() ? 48 : 32;
        // A normal jar drops to 0 once it holds 64.
        return amount == capacity() ? 0 : minimumSuction();
    }

    @Override
    public Aspect essentiaType(Direction side) {
        return aspect;
    }

    @Override
    public int essentiaAmount(Direction side) {
        return amount;
    }

    @Override
    public int takeEssentia(Aspect selected, int quantity, Direction side) {
        // Either the whole quantity is removed and reported, or 0 is returned.
        return canOutput(side) && takeFromContainer(selected, quantity) ? quantity : 0;
    }

    @Override
    public int addEssentia(Aspect selected, int quantity, Direction side) {
        // Reports how much was accepted; for an accepted offer to a void jar this is the whole
        // quantity.
        return canInput(side) ? quantity - addToContainer(selected, quantity) : 0;
    }

    public void tick() {
        // Does nothing when f_46443_ is set, and otherwise works only on every fifth call.
        if (f_58857_ == null || f_58857_.f_46443_ || ++ticks % 5 != 0) return;
        // A full normal jar stops pulling; a void jar keeps pulling.
        if (!voidJar() && amount == capacity()) return;

        BlockPos above = f_58858_.m_7494_();
        // Stops when m_46805_ reports false for the block above.
        if (!f_58857_.m_46805_(above)) return;

        if (!(f_58857_.m_7702_(above) instanceof EssentiaTransport source)
                || !source.connectable(Direction.DOWN)
                || !source.canOutput(Direction.DOWN)) return;

        // The wanted aspect is the label, else the held aspect when the jar is not empty. Only an
        // empty, unlabeled jar adopts the source's aspect, and then only when the source holds
        // essentia, has lower suction, and has a minimum suction this jar meets. Example: an
        // empty, unlabeled normal jar has suction 32, so it adopts from a source with suction 0
        // and minimum 24, but not from one whose minimum is 48.
        Aspect wanted = filter != null ? filter : amount > 0 ? aspect : null;
        if (wanted == null && source.essentiaAmount(Direction.DOWN) > 0
                && source.suction(Direction.DOWN) < suction(Direction.UP)
                && suction(Direction.UP) >= source.minimumSuction()) {
            wanted = source.essentiaType(Direction.DOWN);
        }
        if (wanted != null && source.suction(Direction.DOWN) < suction(Direction.UP)) {
            // Moves one unit. If the source refuses, takeEssentia returns 0 and addToContainer
            // returns at once, so nothing changes.
            addToContainer(wanted, source.takeEssentia(wanted, 1, Direction.DOWN));
        }
    }

    public ItemStack asItem() {
        // A labeled but empty jar still becomes the filled item, so its label is carried over.
        boolean filled = amount > 0 || filter != null;
        ItemStack stack = new ItemStack(voidJar()
                ? filled ? TCItems.FILLED_VOID_JAR.get() : TCItems.VOID_JAR.get()
                : filled ? TCItems.FILLED_ESSENTIA_JAR.get() : TCItems.ESSENTIA_JAR.get());
        // Aspects are written only when amount is positive; the label uses the AspectFilter key
        // that readItem reads.
        if (amount > 0) AspectNbt.write(stack.m_41784_(), revealedAspects());
        if (filter != null) stack.m_41784_().m_128359_("AspectFilter", filter.tag());
        return stack;
    }

    public void readItem(ItemStack stack) {
        // Resetting first means a stack without a tag yields an empty, unlabeled jar.
        aspect = null;
        filter = null;
        amount = 0;
        if (stack.m_41782_()) {
            AspectAmounts stored = AspectNbt.read(stack.m_41783_(), TCAspects.catalog()).amounts();
            // A tag that lists zero or several aspects leaves the jar empty. The amount is clamped
            // to 0..64, so a stored 100 becomes 64.
            if (stored.size() == 1) {
                aspect = stored.aspects().get(0);
                amount = Math.max(0, Math.min(capacity(), stored.amount(aspect)));
            }
            // A name the catalog does not find leaves the jar unlabeled.
            filter = TCAspects.catalog().find(stack.m_41783_().m_128461_("AspectFilter")).orElse(null);
        }
        changed();
    }

    public void changed() {
        EssentiaStorageApi.changed(this);
        m_6596_();
        // Light, block-update and neighbour calls run only with a level attached and f_46443_
        // false.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            updateLight();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    /**
     * Writes LIT only for states that have the property and only when its value differs from
     * amount > 0.
     */
    private void updateLight() {
        BlockState state = m_58900_();
        if (f_58857_ != null && !f_58857_.f_46443_ && state.m_61138_(EssentiaJarBlock.LIT)
                && state.m_61143_(EssentiaJarBlock.LIT) != amount > 0) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(EssentiaJarBlock.LIT, amount > 0), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // NBT loading does not call changed(), so LIT is brought into line here.
        updateLight();
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        if (aspect != null) nbt.m_128359_("Aspect", aspect.tag());
        if (filter != null) nbt.m_128359_("AspectFilter", filter.tag());
        // Stored as a short, which covers 0..64.
        nbt.m_128376_("Amount", (short) amount);
        nbt.m_128344_("facing", (byte) facing.m_122411_());
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        aspect = TCAspects.catalog().find(nbt.m_128461_("Aspect")).orElse(null);
        filter = TCAspects.catalog().find(nbt.m_128461_("AspectFilter")).orElse(null);
        // An amount without a known aspect is dropped, and any other amount is clamped to 0..64.
        amount = aspect == null ? 0 : Math.max(0, Math.min(capacity(), nbt.m_128448_("Amount")));
        facing = Direction.m_122376_(nbt.m_128445_("facing"));
        // A non-horizontal value falls back to NORTH, matching what face() allows.
        if (!facing.m_122434_().m_122479_()) facing = Direction.NORTH;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
