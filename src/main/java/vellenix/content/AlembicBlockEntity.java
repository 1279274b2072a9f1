/*
 * Stores the alembic's single essentia type and amount (at most 32), an optional label filter and
 * a horizontal front face. Essentia enters through addToContainer and leaves through
 * takeFromContainer, or through takeEssentia for tubes. Every mutation ends with changed(), which
 * marks the entity for saving and, on the server, sends a block update. The update tag reuses the
 * full save, so clients receive the same fields that the load method reads. As a transport, the
 * alembic only gives out: it never accepts input through tubes and exerts no suction.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class AlembicBlockEntity extends BlockEntity implements EssentiaVessel, EssentiaTransport, RevealedAspectContainer, WandInteractable {
    /**
     * Non-null whenever amount is above zero; it is cleared when a take empties the alembic, and
     * it can stay set at zero after labelling an empty alembic.
     */
    private Aspect aspect;
    /**
     * When set, this is the only aspect that addToContainer accepts; it stays in place when the
     * alembic is emptied.
     */
    private Aspect filter;
    private int amount;
    private Direction facing = Direction.NORTH;
    /**
     * Client-only render data that is never saved; load resets the stamp to its initial value.
     */
    public transient long clientRenderStamp = Long.MIN_VALUE;
    public transient byte clientNozzleMask;
    public transient byte clientBelowKind;

    public AlembicBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.ALEMBIC_ENTITY.get(), pos, state); }

    @Override public Aspect aspect() { return aspect; }
    public Aspect filter() { return filter; }
    public Direction facing() { return facing; }
    /**
     * Up and down are ignored, so the front is always horizontal.
     */
    public void face(Direction side) { if (side.m_122434_().m_122479_()) { facing = side; changed(); } }
    @Override public int amount() { return amount; }
    @Override public int capacity() { return 32; }
    @Override public boolean accepts(Aspect selected) { return selected != null; }
    @Override public boolean acceptsPhials() { return false; }

    @Override
    public AspectAmounts revealedAspects() { return aspect == null ? new AspectAmounts() : new AspectAmounts().add(aspect, amount); }

    /**
     * Labelling an empty alembic sets its aspect to the chosen one. A non-empty alembic keeps its
     * aspect and ignores the argument, so the filter always locks to the current contents. An
     * existing label blocks relabelling until it is removed.
     */
    public void label(Aspect selected) { if (filter == null && selected != null) { if (amount == 0) aspect = selected; filter = aspect; changed(); } }
    public void removeLabel() { filter = null; changed(); }
    /**
     * The filter is kept, so an emptied labelled alembic still accepts only the labelled aspect.
     */
    public void empty() { amount = 0; aspect = null; changed(); }

    @Override
    public int addToContainer(Aspect selected, int quantity) {
        // Returns the part not inserted. Null, negative, mismatched or off-label input is returned whole.
        if (selected == null || quantity < 0 || amount > 0 && !selected.equals(aspect) || filter != null && !selected.equals(filter)) return quantity;
        // Example: with 30 stored, adding 5 of the same aspect inserts 2 and returns 3.
        int inserted = Math.min(quantity, capacity() - amount);
        aspect = selected;
        amount += inserted;
        changed();
        return quantity - inserted;
    }

    @Override public boolean contains(Aspect selected, int quantity) { return selected != null && selected.equals(aspect) && quantity >= 0 && amount >= quantity; }

    @Override
    public boolean takeFromContainer(Aspect selected, int quantity) {
        if (!contains(selected, quantity)) return false;
        amount -= quantity;
        // Clearing the aspect at zero lets the next insert choose any aspect, subject to the
        // filter.
        if (amount == 0) aspect = null;
        changed();
        return true;
    }

    // Tubes may attach on any side except the front and the bottom
    @Override public boolean connectable(Direction side) { return side != facing && side != Direction.DOWN; }
    @Override public boolean canInput(Direction side) { return false; }
    @Override public boolean canOutput(Direction side) { return connectable(side); }
    @Override public Aspect suctionType(Direction side) { return null; }
    @Override public int suction(Direction side) { return 0; }
    @Override public int minimumSuction() { return 0; }
    @Override public Aspect essentiaType(Direction side) { return aspect; }
    @Override public int essentiaAmount(Direction side) { return amount; }
    /**
     * Tube draws are all-or-nothing: either the full requested amount is returned or 0, and
     * nothing is taken through the front or the bottom.
     */
    @Override public int takeEssentia(Aspect aspect, int amount, Direction side) { return canOutput(side) && takeFromContainer(aspect, amount) ? amount : 0; }
    @Override public int addEssentia(Aspect aspect, int amount, Direction side) { return 0; }

    public void changed() {
        m_6596_();
        // Flag 2 sends the new state to clients without a neighbour update; on the client only the
        // dirty mark applies.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (aspect != null) tag.m_128359_("aspect", aspect.tag());
        if (filter != null) tag.m_128359_("AspectFilter", filter.tag());
        // The amount fits a short because capacity is 32; the facing is stored as its 3D index.
        tag.m_128376_("amount", (short) amount);
        tag.m_128344_("facing", (byte) facing.m_122411_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing or unknown aspect name yields null, and that forces the amount to 0 below.
        aspect = TCAspects.catalog().find(tag.m_128461_("aspect")).orElse(null);
        filter = TCAspects.catalog().find(tag.m_128461_("AspectFilter")).orElse(null);
        // Stored amounts are clamped to 0 to 32.
        amount = aspect == null ? 0 : Math.max(0, Math.min(capacity(), tag.m_128448_("amount")));
        facing = Direction.m_122376_(tag.m_128445_("facing"));
        // A missing facing reads as byte 0, which is DOWN, so it falls back to NORTH, as does UP.
        if (!facing.m_122434_().m_122479_()) facing = Direction.NORTH;
        clientRenderStamp = Long.MIN_VALUE;
    }

    /**
     * The update tag is the full save data, so the client gets the aspect, filter, amount and
     * facing.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * The render box reaches one block further on each horizontal side than the block itself.
     */
    public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82377_(1, 0, 1); }

    @Override
    public InteractionResult onWandUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        if (!f_58857_.m_7966_(player, f_58858_) || !player.m_36204_(f_58858_, context.m_43719_(), stack)) return InteractionResult.FAIL;
        // A wand click turns the front to the clicked face on the server; clicks on the top or
        // bottom are ignored by face().
        if (!f_58857_.f_46443_) face(context.m_43719_());
        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(f_58857_.f_46443_);
    }

    @Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.empty(); }
    @Override public void onWandUseTick(ItemStack wand, Player player, int remaining) {}
    @Override public void onWandRelease(ItemStack wand, Level level, Player player, int remaining) {}

    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
