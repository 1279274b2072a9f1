/*
 * Defines a taintacle variant with reduced values for two attributes, no experience reward and no
 * drops, for which m_5545_ is always false. Once its 200-tick counter runs out on the server, it
 * damages itself.
 */
package vellenix.content;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** A weaker taintacle that dies after 200 ticks and drops nothing. */
public class SmallTaintacleEntity extends TaintacleEntity {

    private int lifetime = 200;

    public SmallTaintacleEntity(EntityType<? extends SmallTaintacleEntity> type, Level level) {
        super(type, level);
        // Zero experience is set here rather than through attributes.
        this.f_21364_ = 0; // no experience reward
    }

    public static AttributeSupplier.Builder attributes() {
        return TaintacleEntity.attributes()
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // The post-decrement reaches zero after 200 server ticks. From then on, every tick
            // while m_6084_ holds deals 10 damage, so the damage repeats until the entity stops
            // being alive.
            if (this.lifetime-- <= 0 && this.m_6084_()) {
                this.m_6469_(this.m_269291_().m_269425_(), 10.0F);
            }
        }
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        return false;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // no drops
    }
}
