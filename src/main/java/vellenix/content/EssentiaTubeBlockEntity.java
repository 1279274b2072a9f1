/*
 * Block entity that hosts an EssentiaTubeFlow and ties it to the world. It forwards transport
 * queries and essentia transfers to the flow, and gives the flow neighbors, randomness, redstone
 * and bellows state, sounds and change notices. Server ticks drive the flow, while client ticks
 * only count down the vent effect and turn the valve. Creak and vent effects travel as block
 * events with ids 0 and 1, and the handler decodes them on the client. Wand use opens or closes
 * sides, cycles a buffer's choke, or turns the facing.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

import thaumcraft.api.transport.EssentiaConnections;

public class EssentiaTubeBlockEntity extends BlockEntity implements EssentiaTransport,
        RevealedAspectContainer, WandInteractable, EssentiaTubeFlow.Host {
    private final EssentiaTubeFlow flow;
    /**
     * Used by random() only while no level is attached, so sound pitches can still be drawn.
     */
    private final RandomSource detachedRandom = RandomSource.m_216327_();
    /**
     * Valve wheel angle, kept within 0 to 360 by tick. It moves 20 per client tick, so going from
     * 360 to 0 takes 18 ticks.
     */
    private float rotation;
    /**
     * Set to 50 by each vent event and lowered once per client tick. The hiss plays only once it
     * reaches 0, so vents less than 50 ticks apart stay silent after the first.
     */
    private int clientVent;
    /**
     * Grey default, also used when a vent event's data names no aspect.
     */
    private int ventColor = 0xAAAAAA;

    /**
     * Client-side connection cache. Loading tag data resets the stamp to this initial
     * Long.MIN_VALUE.
     */
    public transient long clientConnStamp = Long.MIN_VALUE;
    public transient byte clientConnMask;
    public transient byte clientExtMask;
    public transient byte clientNeighborMask;
    public transient boolean clientExternal;

    @Override
    public AABB getRenderBoundingBox() { return new AABB(m_58899_()).m_82400_(0.5D); }

    public EssentiaTubeBlockEntity(BlockPos pos, BlockState state) {
        this(TCArcane.ESSENTIA_TUBE_ENTITY.get(), pos, state);
    }

    protected EssentiaTubeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) type, pos, state);
        // The block must be an EssentiaTubeBlock; its kind fixes the flow's behavior for this
        // entity's lifetime.
        this.flow = new EssentiaTubeFlow(((EssentiaTubeBlock) state.m_60734_()).kind(), this);
    }

    public EssentiaTubeFlow flow() { return this.flow; }

    public float rotation() { return this.rotation; }

    public int clientVent() { return this.clientVent; }

    public int ventColor() { return this.ventColor; }

    public void tick() {
        if (this.f_58857_ == null) return;
        if (!this.f_58857_.f_46443_) {
            this.flow.tick();
        } else {
            if (this.clientVent > 0) this.clientVent--;
            // Rotation moves toward 0 while flow is allowed and toward 360 while it is blocked.
            if (this.flow.kind() == EssentiaTubeFlow.Kind.VALVE)
                this.rotation = this.flow.allowFlow() ? Math.max(0, this.rotation - 20)
                        : Math.min(360, this.rotation + 20);
        }
    }

    /**
     * Returns null without a level or side, and for unloaded positions, so it never reads a block
     * entity there.
     */
    public BlockEntity adjacent(Direction side) {
        if (this.f_58857_ == null || side == null) return null;
        BlockPos pos = this.f_58858_.m_121945_(side);
        return this.f_58857_.m_46805_(pos) ? this.f_58857_.m_7702_(pos) : null;
    }

    public boolean hasTransport(Direction side) {
        BlockEntity te = adjacent(side);
        // A null side passes a null facing through, and the neighbor's transport status goes in as
        // the default answer.
        return EssentiaConnections.connects(te, side == null ? null : side.m_122424_(),
                te instanceof EssentiaTransport);
    }

    @Override
    public EssentiaTransport neighbor(Direction side) {
        if (side == null) return null;
        BlockEntity te = adjacent(side);
        if (te == null) return null;
        Direction facing = side.m_122424_();
        // Both ends must agree: the connection check and the neighbor's own connectable on the
        // facing side.
        return EssentiaConnections.connects(te, facing, te instanceof EssentiaTransport) && te instanceof EssentiaTransport t
                && t.connectable(facing) ? t : null;
    }

    @Override
    public void markUnsaved() {
        m_6596_();
        // Buffers also notify neighboring blocks, since their contents are visible from outside.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_
                && this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER)
            this.f_58857_.m_46717_(this.f_58858_, m_58900_().m_60734_());
    }

    @Override
    public RandomSource random() {
        return this.f_58857_ == null ? this.detachedRandom : this.f_58857_.f_46441_;
    }

    @Override
    public boolean powered() { return this.f_58857_ != null && this.f_58857_.m_276867_(this.f_58858_); }

    @Override
    public int bellows() {
        return this.f_58857_ == null ? 0
                : BellowsBlockEntity.count(this.f_58857_, this.f_58858_, Arrays.asList(Direction.values()));
    }

    @Override
    public void changed() {
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Unlike markUnsaved, this also sends a block update with flag 2 so clients get the
            // new state.
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
            if (this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER)
                this.f_58857_.m_46717_(this.f_58858_, m_58900_().m_60734_());
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        if (this.f_58857_ != null && !this.f_58857_.f_46443_)
            this.f_58857_.m_5594_(null, this.f_58858_, sound, SoundSource.BLOCKS, volume, pitch);
    }

    @Override
    public void valveSound() {
        sound(TCSounds.SQUEEK.get(), 0.7F, 0.9F + random().m_188501_() * 0.2F);
    }

    @Override
    public void creak() {
        // Block event 0 becomes the creak sound in the event handler.
        if (this.f_58857_ != null)
            this.f_58857_.m_7696_(this.f_58858_, m_58900_().m_60734_(), 0, 0);
    }

    @Override
    public void vent(Aspect type) {
        // Data is the aspect's catalog index plus one; null, or an aspect missing from the catalog
        // (indexOf gives -1), both send 0, which decodes to grey.
        if (this.f_58857_ != null)
            this.f_58857_.m_7696_(this.f_58858_, m_58900_().m_60734_(), 1,
                    type == null ? 0 : TCAspects.catalog().all().indexOf(type) + 1);
    }

    @Override
    public boolean m_7531_(int id, int data) {
        // Events 0 and 1 are reported as handled on both sides, but only the client acts on them.
        if (id != 0 && id != 1) return super.m_7531_(id, data);
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            if (id == 0) {
                this.f_58857_.m_7785_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D,
                        this.f_58858_.m_123343_() + 0.5D, TCSounds.CREAK.get(), SoundSource.BLOCKS,
                        1.0F, 1.3F + random().m_188501_() * 0.2F, false);
            } else {
                if (this.clientVent <= 0) {
                    this.f_58857_.m_7785_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D,
                            this.f_58858_.m_123343_() + 0.5D, SoundEvents.f_11937_, SoundSource.BLOCKS,
                            0.1F, 1.0F + random().m_188501_() * 0.1F, false);
                }
                this.clientVent = 50;
                List<Aspect> types = TCAspects.catalog().all();
                // For example, data 3 picks types.get(2).color(); 0 or anything past the catalog
                // size falls back to grey.
                this.ventColor = data > 0 && data <= types.size() ? types.get(data - 1).color() : 0xAAAAAA;
            }
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Full flow state goes into saved data, while the update tag sent to clients uses
        // save(false).
        tag.m_128391_(this.flow.save(true));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The second argument is true except on a client level.
        this.flow.load(tag, this.f_58857_ == null || !this.f_58857_.f_46443_);
        this.clientConnStamp = Long.MIN_VALUE;
    }

    @Override
    public CompoundTag m_5995_() { return this.flow.save(false); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AspectAmounts revealedAspects() {
        // Filters reveal their filter aspect with amount -1 (none if unset), buffers reveal their
        // contents, and every other kind reveals nothing.
        return this.flow.kind() == EssentiaTubeFlow.Kind.FILTER
                ? this.flow.filter() == null ? new AspectAmounts()
                        : new AspectAmounts().add(this.flow.filter(), -1)
                : this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER ? this.flow.contents() : new AspectAmounts();
    }

    /**
     * These transport methods pass straight to the flow, which holds all state for them.
     */
    @Override
    public boolean connectable(Direction side) { return this.flow.connectable(side); }

    @Override
    public boolean canInput(Direction side) { return this.flow.canInput(side); }

    @Override
    public boolean canOutput(Direction side) { return this.flow.canOutput(side); }

    @Override
    public Aspect suctionType(Direction side) { return this.flow.suctionType(side); }

    @Override
    public int suction(Direction side) { return this.flow.suction(side); }

    @Override
    public int minimumSuction() { return this.flow.minimumSuction(); }

    @Override
    public Aspect essentiaType(Direction side) { return this.flow.essentiaType(side); }

    @Override
    public int essentiaAmount(Direction side) { return this.flow.essentiaAmount(side); }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        return this.flow.takeEssentia(aspect, amount, side);
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction side) {
        return this.flow.addEssentia(aspect, amount, side);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        // Permission is checked for this block before the part trace, and client calls return
        // SUCCESS before any change.
        if (player == null || this.f_58857_ == null) return InteractionResult.PASS;
        if (!this.f_58857_.m_7966_(player, this.f_58858_)
                || !player.m_36204_(this.f_58858_, context.m_43719_(), stack))
            return InteractionResult.FAIL;
        int part = EssentiaTubeBlock.tracePart(this, player);
        if (part < 0) return InteractionResult.PASS;
        if (this.f_58857_.f_46443_) return InteractionResult.SUCCESS;
        // Parts 0 to 5 are the six sides; higher parts are the center.
        if (part < 6) {
            Direction side = Direction.m_122376_(part);
            // Sneaking on a buffer side cycles its choke instead of opening or closing it.
            if (this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER && player.m_6144_()) {
                this.flow.cycleChoke(side);
                sound(TCSounds.SQUEEK.get(), 0.6F, 1.1F + random().m_188501_() * 0.2F);
            } else {
                BlockEntity neighborBlock = adjacent(side);
                // A neighboring tube is toggled along with this side, but a non-buffer tube never
                // toggles a buffer's side.
                if (neighborBlock instanceof EssentiaTubeBlockEntity neighbor
                        && (this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER
                        || neighbor.flow.kind() != EssentiaTubeFlow.Kind.BUFFER)) {
                    BlockPos pos = neighbor.m_58899_();
                    // The neighbor's permission is checked before either side changes, so a
                    // failure leaves both unchanged.
                    if (!this.f_58857_.m_7966_(player, pos)
                            || !player.m_36204_(pos, side.m_122424_(), stack))
                        return InteractionResult.FAIL;
                    // Both sides get the inverse of this side's state read before the change, so
                    // they end up matching.
                    neighbor.flow.setOpen(side.m_122424_(), !this.flow.open(side));
                }
                this.flow.setOpen(side, !this.flow.open(side));
                sound(TCSounds.TOOL.get(), 0.5F, 0.9F + random().m_188501_() * 0.2F);
            }
        } else if (this.flow.kind() != EssentiaTubeFlow.Kind.BUFFER) {
            // Indices run from facing + 1 to 19 modulo 6, so all six directions are tried, ending
            // with the current one. From facing 2 the order is 3, 4, 5, 0, 1, 2.
            for (int index = this.flow.facing().m_122411_() + 1; index < 20; index++) {
                Direction next = Direction.m_122376_(index % 6);
                // A valve must face a side with no transport; other kinds must face away from a
                // connected transport.
                boolean allowed = this.flow.kind() == EssentiaTubeFlow.Kind.VALVE
                        ? !hasTransport(next)
                        : hasTransport(next.m_122424_()) && this.flow.connectable(next.m_122424_());
                if (allowed) {
                    this.flow.face(next);
                    break;
                }
            }
            // The sound plays even if no direction qualified and the facing stayed the same.
            sound(TCSounds.TOOL.get(), 0.5F, 0.9F + random().m_188501_() * 0.2F);
        }
        // Server calls that reach this point return CONSUME, including a buffer's center, which
        // changes nothing.
        return InteractionResult.CONSUME;
    }

    /**
     * The remaining wand hooks do nothing for tubes.
     */
    @Override
    public Optional<net.minecraft.world.item.ItemStack> onWandUse(Level level,
            net.minecraft.world.item.ItemStack stack, Player player) { return java.util.Optional.empty(); }

    @Override
    public void onWandUseTick(net.minecraft.world.item.ItemStack stack, Player player, int remaining) {}

    @Override
    public void onWandRelease(net.minecraft.world.item.ItemStack stack, Level level, Player player, int remaining) {}
}
