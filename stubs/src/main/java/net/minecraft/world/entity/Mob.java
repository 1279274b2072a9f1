// Stand-in for Minecraft's Mob (host): a living entity with a target, a navigation and its own server AI step.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    protected int f_21364_; // xpReward
    protected PathNavigation f_21344_; // navigation
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21344_ = m_6037_(level);
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D); } // createMobAttributes

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); } // createNavigation
    public PathNavigation m_21573_() { return f_21344_; } // getNavigation

    public LivingEntity m_5448_() { return target; } // getTarget
    public void m_6710_(LivingEntity value) { target = value; } // setTarget

    protected boolean m_8028_() { return false; } // shouldDespawnInPeaceful
    public boolean m_6785_(double distanceToPlayer) { return true; } // removeWhenFarAway
    public int m_5792_() { return 4; } // getMaxSpawnClusterSize
    protected SoundEvent m_7515_() { return null; } // getAmbientSound

    /** The navigation steps along its path, then the mob's own server logic runs. */
    @Override protected void m_6140_() { // serverAiStep
        f_21344_.m_7638_();
        m_8024_();
    }

    protected void m_8024_() {} // customServerAiStep
}
