/*
 * A relay node of the vis network that holds an attunement color (-1 or 0–5), draws a beam toward
 * its parent and flashes when vis passes through it. Where f_46443_ is false it follows the parent
 * through networkParent(), keeps the CONNECTED block state in step with it, and writes the parent
 * position and point in m_5995_. On the other side m_142466_ stores these as clientParent and
 * clientParentPoint for drawing. Consuming a primal aspect queues a block event, and its handler
 * m_7531_ recolors this relay and then each parent relay up the chain. tick() fades the beam, and
 * every twentieth network tick it records in the static NEARBY map the closest relay within six
 * blocks of each player, which nearby() reads back.
 */
package vellenix.content;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

import thaumcraft.api.fx.LegacyEffects;

public class VisRelayBlockEntity extends VisNetworkNodeBlockEntity implements WandInteractable {
    /**
     * Weak keys let entries go when their players go, and weak values do not hold a removed relay.
     * Written by tick(), read and pruned by nearby().
     */
    private static final Map<Player, WeakReference<VisRelayBlockEntity>> NEARBY = new WeakHashMap<>();
    /**
     * Order matters: the index of a primal here travels as the block event value and is reused in
     * pulse() as an index into ShardType.values().
     */
    private static final String[] PRIMALS = {"aer", "ignis", "aqua", "terra", "ordo", "perditio"};
    /**
     * -1 means unattuned, otherwise 0–5; m_142466_ turns any stored value outside -1..5 back into
     * -1.
     */
    private byte color = -1;
    private BlockPos clientParent;
    private Vec3 clientParentPoint;
    /**
     * Set to 5 by a flash and lowered by one each tick(). While it is nonzero, onVisConsumed
     * starts no new flash and the m_7531_ chain walk stops at this relay.
     */
    private int pulse;
    /**
     * Beam tint: pulse() sets it from a shard color, and on the f_46443_ side tick() raises each
     * channel by 0.025 per tick, up to 1.0.
     */
    private float red = 0.5F;
    private float green = 0.5F;
    private float blue = 0.5F;
    /**
     * Held at 0.8 while pulsing, then lowered by 0.025 per tick to a floor of 0.3.
     */
    private float beamOpacity = 0.3F;
    /**
     * Consumer positions already shown a drain effect in the current transferWindow.
     */
    private final Set<BlockPos> visibleTransfers = new HashSet<>();
    /**
     * Long.MIN_VALUE can never equal a quotient of division by 11, so the first drain always opens
     * a new window.
     */
    private long transferWindow = Long.MIN_VALUE;

    public VisRelayBlockEntity(BlockPos pos, BlockState state) {
        this(TCArcane.VIS_RELAY_ENTITY.get(), pos, state);
    }

    protected VisRelayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public int range() { return 8; }

    @Override
    public boolean source() { return false; }

    @Override
    public byte attunement() { return color; }

    /**
     * Returns false here. When it returns true, the bounding box grows downward and
     * onParentChanged leaves the block state alone.
     */
    public boolean charger() { return false; }

    @Override
    public AABB getRenderBoundingBox() {
        // Extends to the parent point so the beam is not culled.
        AABB box = new AABB(f_58858_);
        // A charger also covers the block below, so the box grows one unit downward.
        if (charger()) box = box.m_82363_(0.0D, -1.0D, 0.0D);
        Vec3 parent = this.displayedParentPoint();
        // With no parent point only the block box is used; otherwise the point is padded by 0.25
        // on each side and joined to the box.
        return parent == null ? box : box.m_82367_(new AABB(parent, parent).m_82400_(0.25D));
    }

    @Override
    protected void onConsumerDrain(BlockPos consumer, Aspect aspect, int amount) {
        // Runs only with a level, where f_46443_ is false, and never for a drain whose consumer
        // sits at this relay's own position.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.f_58858_.equals(consumer)) return;

        // Dividing m_46467_() by 11 puts calls into windows of 11 units. The set is cleared
        // whenever the window changes, so each consumer gets at most one effect per window.
        long window = this.f_58857_.m_46467_() / 11L;
        if (window != this.transferWindow) {
            this.visibleTransfers.clear();
            this.transferWindow = window;
        }
        // add returns false for a consumer already shown in this window, which skips the effect.
        if (!this.visibleTransfers.add(consumer.m_7949_())) return;

        RandomSource random = this.f_58857_.m_213780_();
        // The effect ends at the consumer's corner plus three random offsets from the level's
        // random source, so repeated drains land at varied points.
        Vec3 target = Vec3.m_82528_(consumer).m_82520_(
                random.m_188501_(), random.m_188501_(), random.m_188501_());
        LegacyEffects.emit(this.f_58857_, "vis_drain",
                this.f_58858_.m_252807_(), target, aspect.color(), 1.0F, 160, 1,
                0.1F, 0.0F);
    }

    public Direction orientation() {
        return this.m_58900_().m_61143_(VisRelayBlock.FACING);
    }

    /**
     * Shifts the block point by 0.05 against the facing direction; child relays aim their beams
     * here when this relay is their parent.
     */
    public Vec3 beamPoint() {
        return Vec3.m_82512_(this.f_58858_).m_82546_(
                Vec3.m_82528_(this.orientation().m_122436_()).m_82490_(0.05D));
    }

    /**
     * On the f_46443_ side the parent is looked up at the synced clientParent and returned only if
     * that position passes m_46805_ and holds a network node. Otherwise parent() is used.
     */
    public VisNetworkNodeBlockEntity displayedParent() {
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            return this.clientParent != null && this.f_58857_.m_46805_(this.clientParent)
                    && this.f_58857_.m_7702_(this.clientParent) instanceof VisNetworkNodeBlockEntity node ? node : null;
        }
        return this.parent();
    }

    /**
     * On the f_46443_ side a relay parent gives its beamPoint, otherwise the synced
     * clientParentPoint is used while its position passes m_46805_. The other side uses
     * networkParent().point(), and null means no beam.
     */
    public Vec3 displayedParentPoint() {
        if (this.f_58857_ == null) return null;
        if (!this.f_58857_.f_46443_) {
            var parent = this.networkParent();
            return parent == null ? null : parent.point();
        }

        VisNetworkNodeBlockEntity nativeParent = this.displayedParent();
        if (nativeParent instanceof VisRelayBlockEntity relay) return relay.beamPoint();
        return this.clientParent != null && this.f_58857_.m_46805_(this.clientParent)
                ? this.clientParentPoint : null;
    }

    public boolean pulsing() { return this.pulse > 0; }

    public float red() { return this.red; }

    public float green() { return this.green; }

    public float blue() { return this.blue; }

    public float beamOpacity() { return this.beamOpacity; }

    /**
     * Steps run in order: the visuals decay, pulse counts down, then tickNetwork() runs. Only the
     * side where f_46443_ is false goes on to the player scan, once every 20 networkTicks.
     */
    public void tick() {
        if (this.f_58857_ == null) return;
        if (this.f_58857_.f_46443_) {
            this.red = Math.min(1.0F, this.red + 0.025F);
            this.green = Math.min(1.0F, this.green + 0.025F);
            this.blue = Math.min(1.0F, this.blue + 0.025F);
            this.beamOpacity = this.pulse > 0 ? 0.8F : Math.max(0.3F, this.beamOpacity - 0.025F);
        }
        if (this.pulse > 0) this.pulse--;
        this.tickNetwork();
        if (this.f_58857_.f_46443_ || this.networkTicks % 20 != 0) return;
        double cx = this.f_58858_.m_123341_() + 0.5D, cy = this.f_58858_.m_123342_() + 0.5D,
                cz = this.f_58858_.m_123343_() + 0.5D;
        // Remember the closest relay within six blocks of each player.
        for (Player player : this.f_58857_.m_6907_()) {
            double distSqr = player.m_20275_(cx, cy, cz);
            // 36 is six blocks squared, compared with the squared distance to the block center.
            if (distSqr > 36.0D) continue;
            WeakReference<VisRelayBlockEntity> reference = NEARBY.get(player);
            VisRelayBlockEntity previous = reference == null ? null : reference.get();
            // The stored relay is kept only if it is live, in this level and strictly closer. On a
            // tie, or if it is gone, this relay replaces it.
            if (VisNetwork.live(previous) && previous.m_58904_() == this.f_58857_
                    && player.m_20182_().m_82557_(Vec3.m_82512_(previous.m_58899_())) < distSqr) continue;
            NEARBY.put(player, new WeakReference<>(this));
        }
    }

    /**
     * Returns null on the f_46443_ side. The cached relay must still be live, in the player's
     * level and within squared distance 26 (about 5.1 blocks). Otherwise the entry is removed.
     */
    public static VisRelayBlockEntity nearby(Player player) {
        if (player.m_9236_().f_46443_) return null;
        WeakReference<VisRelayBlockEntity> reference = NEARBY.get(player);
        VisRelayBlockEntity relay = reference == null ? null : reference.get();
        if (VisNetwork.live(relay) && relay.m_58904_() == player.m_9236_()
                && player.m_20182_().m_82557_(Vec3.m_82512_(relay.m_58899_())) < 26.0D) return relay;
        NEARBY.remove(player);
        return null;
    }

    public void setAttunement(int selected) {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        // Any value outside 0–5 becomes -1, so the wand cycle wraps: 5 + 1 = 6 gives -1, and -1 +
        // 1 gives 0.
        this.color = (byte) (selected >= 0 && selected < 6 ? selected : -1);
        this.refreshNetwork();
        this.m_6596_();
        // Flag 2 sends the update to clients so they redraw the new color.
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        this.f_58857_.m_5594_(null, this.f_58858_, TCSounds.CRYSTAL.get(), SoundSource.BLOCKS, 0.2F, 1.0F);
    }

    @Override
    protected void onParentChanged() {
        // Chargers never change their block state here.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.charger()) return;
        // Stops when the position fails m_46805_ or no longer holds this entity's block, so a
        // removed relay does not write a state.
        if (!this.f_58857_.m_46805_(this.f_58858_)
                || !this.f_58857_.m_8055_(this.f_58858_).m_60713_(this.m_58900_().m_60734_())) return;
        boolean connected = this.networkParent() != null;
        // The state is written with flag 3 only when CONNECTED actually differs, which avoids
        // needless updates.
        if (this.m_58900_().m_61143_(VisRelayBlock.CONNECTED) != connected)
            this.f_58857_.m_7731_(this.f_58858_,
                    this.m_58900_().m_61124_(VisRelayBlock.CONNECTED, connected), 3);
    }

    @Override
    protected void onVisConsumed(Aspect aspect) {
        // A relay that is already pulsing ignores further consumption until pulse reaches zero.
        if (this.f_58857_ == null || this.pulse != 0) return;
        for (int i = 0; i < PRIMALS.length; i++) {
            // Only the six primal aspects flash; any other aspect leaves the loop with no effect.
            if (!PRIMALS[i].equals(aspect.tag())) continue;
            this.pulse = 5;
            // Block event id 0 carries the primal index, which m_7531_ handles.
            this.f_58857_.m_7696_(this.f_58858_, this.m_58900_().m_60734_(), 0, i);
            return;
        }
    }

    /**
     * Unpacks 0xRRGGBB into 0–1 floats; for example, tint 0xFF8000 gives red 1.0, green 128/255 ≈
     * 0.502 and blue 0.
     */
    private void pulse(int index) {
        int rgb = ShardType.values()[index].tint();
        this.pulse = 5;
        this.red = ((rgb >> 16) & 0xff) / 255.0F;
        this.green = ((rgb >> 8) & 0xff) / 255.0F;
        this.blue = (rgb & 0xff) / 255.0F;
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Any event other than id 0 with a value from 0 to 5 is passed to the superclass.
        if (id != 0 || value < 0 || value >= PRIMALS.length) return super.m_7531_(id, value);
        // Only the f_46443_ side draws the flash; both sides report the event as handled.
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            this.pulse(value);
            HashSet<BlockPos> seen = new HashSet<>();
            seen.add(this.f_58858_);
            VisNetworkNodeBlockEntity node = this.displayedParent();
            // Flashes each parent relay in turn. The walk stops at a non-relay parent, at a
            // position already seen (which ends a cycle), or at a relay already pulsing.
            while (node instanceof VisRelayBlockEntity relay && seen.add(relay.m_58899_()) && !relay.pulsing()) {
                relay.pulse(value);
                node = relay.displayedParent();
            }
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128344_("color", this.color);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing color key reads as -1.
        this.color = tag.m_128441_("color") ? tag.m_128445_("color") : (byte) -1;
        if (this.color < -1 || this.color > 5) this.color = -1;
        // Tag type 4 is a long.
        this.clientParent = tag.m_128425_("Parent", 4)
                ? BlockPos.m_122022_(tag.m_128454_("Parent")) : null;
        // Ignore a cached parent more than nine blocks away or with a non-finite point.
        if (this.clientParent != null && this.clientParent.m_123331_(this.f_58858_) > 81.0D)
            this.clientParent = null;
        // Without ParentX the point falls back to m_82512_ of the parent position.
        this.clientParentPoint = this.clientParent == null ? null
                : tag.m_128441_("ParentX") ? new Vec3(tag.m_128459_("ParentX"), tag.m_128459_("ParentY"),
                tag.m_128459_("ParentZ")) : Vec3.m_82512_(this.clientParent);
        // Failing either the finiteness or the distance test clears both position and point.
        if (this.clientParentPoint != null && (!Double.isFinite(this.clientParentPoint.f_82479_)
                || !Double.isFinite(this.clientParentPoint.f_82480_)
                || !Double.isFinite(this.clientParentPoint.f_82481_)
                || this.clientParentPoint.m_82557_(Vec3.m_82512_(this.f_58858_)) > 81.0D)) {
            this.clientParent = null;
            this.clientParentPoint = null;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the parent position and point to the full saved tag for m_142466_ to read. With no
        // parent no Parent key is written, so the receiver clears clientParent.
        CompoundTag tag = this.m_187482_();
        var parent = this.networkParent();
        if (parent != null) {
            tag.m_128356_("Parent", parent.key().position().m_121878_());
            Vec3 point = parent.point();
            tag.m_128347_("ParentX", point.f_82479_);
            tag.m_128347_("ParentY", point.f_82480_);
            tag.m_128347_("ParentZ", point.f_82481_);
        }
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        // Each wand use moves to the next attunement, wrapping from 5 to -1 through
        // setAttunement's range check.
        this.setAttunement(this.color + 1);
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) {
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {
    }

    @Override
    public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
