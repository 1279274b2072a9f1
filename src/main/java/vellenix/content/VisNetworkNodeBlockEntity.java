/*
 * A base block entity that puts its block into VisNetwork. tickNetwork() registers it on its first
 * server call, and removal or a chunk unload unregisters it. The network's callbacks
 * (parentChanged, consumed, consumerDrain) are passed on to overridable hooks. Links are looked up
 * from VisNetwork each time and never held here, and all network calls are skipped on the client.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

import thaumcraft.api.visnet.VisEndpoint;

/**
 * A block entity that is a member of its level's vis network (VisNetwork): relays, chargers and
 * aura nodes. It joins the network on its first server tick and leaves when removed or unloaded;
 * the network itself picks the parent.
 */
public abstract class VisNetworkNodeBlockEntity extends BlockEntity implements VisEndpoint {
    /**
     * Built from the position at construction, so it names this block spot for the entity's whole
     * life.
     */
    private final VisEndpoint.Key key;
    /** Ticks this entity has run; the network joins on the first server one. */
    protected int networkTicks;

    protected VisNetworkNodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        key = new VisEndpoint.Key(f_58858_);
    }

    @Override public VisEndpoint.Key key() { return key; }
    @Override public Level level() { return f_58857_; }
    /** Beams and line of sight run between beam points. */
    @Override public Vec3 point() { return beamPoint(); }
    public Vec3 beamPoint() { return Vec3.m_82512_(f_58858_); }
    /**
     * Valid only while the entity is not removed, has a level, and is still the entity at its own
     * position; a newer entity at the same spot makes this one invalid.
     */
    @Override public boolean valid() { return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == this; }
    /** Any member may be a parent; range, attunement and line of sight decide which one is. */
    @Override public boolean relay() { return true; }
    /**
     * Accepts every other endpoint; narrowing it is left to an override.
     */
    @Override public boolean connectsTo(VisEndpoint other) { return true; }
    /** Only sources hold vis; everything else passes it on. */
    @Override public int drain(Aspect aspect, int amount) { return 0; }

    @Override public void parentChanged(VisEndpoint parent) {
        // The subclass hook runs before the update is sent, so what it changes goes out with that
        // update. Flag 2 reaches clients without a neighbour update, and old and new state are the
        // same because only the entity's data changed.
        onParentChanged();
        // Clients draw the beam from the parent in the update tag, so they hear of every change.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
    @Override public void consumed(Aspect aspect, int amount) { onVisConsumed(aspect); }
    @Override public void consumerDrain(BlockPos consumer, Aspect aspect, int amount) { onConsumerDrain(consumer, aspect, amount); }

    /**
     * Empty hooks; a subclass overrides only the ones it needs.
     */
    protected void onParentChanged() {}
    protected void onVisConsumed(Aspect aspect) {}
    protected void onConsumerDrain(BlockPos consumer, Aspect aspect, int amount) {}

    /** The network parent when it is one of these block entities; null otherwise or on the client. */
    public VisNetworkNodeBlockEntity parent() { return networkParent() instanceof VisNetworkNodeBlockEntity node ? node : null; }
    /** The checked link upward; null when unlinked, on the client, or when the link no longer holds. */
    public VisEndpoint networkParent() { return f_58857_ == null || f_58857_.f_46443_ ? null : VisNetwork.parent(this); }

    /** Draws vis of a primal from this member's source, along its links; returns what came. */
    public int consumeVis(Aspect aspect, int requested) { return VisNetwork.consume(this, aspect, requested); }

    /** Drops the current link and looks for the best one again at once (after an attunement change). */
    public void refreshNetwork() {
        // Clients never hold links.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // The old link is dropped before register looks for the best one again.
        VisNetwork.refresh(this);
        VisNetwork.register(this);
    }

    /** Counts the tick; the first one on the server joins the network. */
    protected void tickNetwork() {
        // Post-increment: the test sees 0 only on the first call, and every later call just
        // counts.
        if (networkTicks++ == 0 && f_58857_ != null && !f_58857_.f_46443_) VisNetwork.register(this);
    }

    @Override public void m_7651_() { // setRemoved
        super.m_7651_();
        // Unregistered after the superclass has marked it removed, so valid() is already false by
        // then.
        VisNetwork.unregister(this);
    }

    @Override public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unloading also leaves the network. On the next load a new entity starts with
        // networkTicks at 0 and registers again.
        VisNetwork.unregister(this);
    }
}
