/*
 * Moves a projectile in a straight line, one tick at a time, until it meets a block or another
 * entity. tick calls fly, which casts a block ray and an entity sweep over the same segment and
 * either moves the orb or returns the hit point. burst removes the orb and, on the server, damages
 * every living entity within RADIUS except the shooter. The shooter is kept only as a UUID saved
 * under Shooter, so it stays exempt across reloads.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The eldritch orb: a bolt of the outer lands that flies straight, unbent by gravity, and bursts on
 * the first block or creature in its way, hurting every living thing near the burst but its
 * shooter with magic.
 */
public class EldritchOrbEntity extends Entity {
    /** Blocks a tick. */
    private static final double SPEED = 0.6D;
    /**
     * Half-width of the cube around the burst point in which living entities are hurt.
     */
    private static final double RADIUS = 2.0D;
    private static final float DAMAGE = 4.0F;
    /** Without gravity an orb that misses would fly on for ever, so it fades after five seconds. */
    private static final int LIFETIME = 100;

    /**
     * Null for an orb made without a shooter; then no entity is skipped by fly or spared by burst.
     */
    private UUID shooter;

    public EldritchOrbEntity(EntityType<? extends EldritchOrbEntity> type, Level level) {
        super(type, level);
    }

    /** Leaves the shooter's eyes the way it looks. */
    public EldritchOrbEntity(Level level, LivingEntity shooter) {
        this(TCEntities.ELDRITCH_ORB.get(), level);
        this.shooter = shooter.m_20148_();
        // Velocity is the look direction scaled by SPEED, so the orb covers 0.6 blocks a tick in
        // that direction.
        m_146884_(shooter.m_146892_());
        m_20256_(shooter.m_20154_().m_82490_(SPEED));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 struck = fly(this, shooter);
        // The f_19797_ check against LIFETIME runs only on a clear tick, so an orb that keeps
        // hitting never reaches it; the hit removes it first anyway.
        if (struck != null) burst(struck);
        else if (f_19797_ > LIFETIME) m_146870_();
    }

    /**
     * Moves an orb one tick along its motion, which neither drag nor gravity changes. Returns where
     * it struck a block or an entity other than its shooter (an entity nearer than the block first),
     * leaving the orb where it was; null when the way was clear and the orb has moved.
     */
    static Vec3 fly(Entity orb, UUID shooter) {
        Level level = orb.m_9236_();
        Vec3 from = orb.m_20182_();
        Vec3 to = from.m_82549_(orb.m_20184_());
        BlockHitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, orb));
        // The entity sweep ends where the block hit lies, so an entity behind the block is never
        // struck.
        Vec3 reach = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
        Vec3 struck = null;
        double nearest = Double.MAX_VALUE;
        // The orb's own half-width widens each box, as the orb is not a point.
        for (Entity entity : level.m_45976_(Entity.class, new AABB(from, reach).m_82400_(orb.m_20205_()))) {
            // Skips the orb itself, entities for which m_6087_ is false, and the shooter, matched
            // by UUID.
            if (entity == orb || !entity.m_6087_() || entity.m_20148_().equals(shooter)) continue;
            // Each entity's box is grown by half the orb's width and clipped against the segment;
            // the hit with the smallest squared distance from the start wins.
            var hit = entity.m_20191_().m_82400_(orb.m_20205_() / 2.0D).m_82371_(from, reach);
            if (hit.isPresent() && hit.get().m_82557_(from) < nearest) {
                struck = hit.get();
                nearest = struck.m_82557_(from);
            }
        }
        // An entity hit is preferred over the block hit; since the sweep was cut short at the
        // block, it is always the nearer of the two.
        if (struck != null) return struck;
        if (block.m_6662_() == HitResult.Type.BLOCK) return block.m_82450_();
        // Only a clear segment moves the orb; on a hit it stays put and burst receives the hit
        // point.
        orb.m_146884_(to);
        return null;
    }

    /**
     * The orb is gone either way; only the server hurts anything. A shooter no longer in the level
     * still goes unhurt, as it is known by its id.
     */
    private void burst(Vec3 at) {
        // Removed before the side check, so the client's copy disappears too.
        m_146870_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // The shooter entity is looked up only to credit the damage; it is null when the orb has
        // no shooter UUID.
        Entity owner = shooter == null ? null : level.m_8791_(shooter);
        // Reach is measured from the body, not the feet, so a tall creature struck high is hurt too.
        for (LivingEntity target : level.m_45976_(LivingEntity.class, new AABB(at, at).m_82400_(RADIUS)))
            if (!target.m_20148_().equals(shooter)) target.m_6469_(level.m_269111_().m_269104_(this, owner), DAMAGE);
    }

    /**
     * Nothing extra is registered here.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (shooter != null) tag.m_128362_("Shooter", shooter);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A tag without Shooter leaves the orb with none.
        shooter = tag.m_128403_("Shooter") ? tag.m_128342_("Shooter") : null;
    }
}
