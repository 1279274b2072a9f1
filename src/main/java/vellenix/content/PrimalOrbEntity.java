/*
 * Moves the orb each tick through EldritchOrbEntity.fly. When fly returns a point, the orb removes
 * itself and sets off a fireless explosion there that breaks no blocks. An orb that strikes
 * nothing is removed once its age passes LIFETIME. The shooter's id, which fly is given, is the
 * only state saved.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The primal orb, all six primals bound in one: it drifts straight, slower than the eldritch orb,
 * and explodes on the first block or creature in its way. The blast spares the terrain.
 */
public class PrimalOrbEntity extends Entity {
    private static final float POWER = 2.0F;
    /** Without gravity an orb that misses would fly on for ever, so it fades after ten seconds. */
    private static final int LIFETIME = 200;

    private UUID shooter;

    public PrimalOrbEntity(EntityType<? extends PrimalOrbEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 struck = EldritchOrbEntity.fly(this, shooter);
        if (struck != null) {
            // The orb is removed before the blast, which is centred on the point struck rather
            // than on the orb's position.
            m_146870_();
            // The level hurts nothing on a client.
            m_9236_().m_255391_(this, struck.f_82479_, struck.f_82480_, struck.f_82481_, POWER, false, Level.ExplosionInteraction.NONE);
        } else if (f_19797_ > LIFETIME) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // A missing shooter is not written, and it reads back as null below.
        if (shooter != null) tag.m_128362_("Shooter", shooter);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        shooter = tag.m_128403_("Shooter") ? tag.m_128342_("Shooter") : null;
    }
}
