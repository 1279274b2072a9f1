// Stand-in for Minecraft's Mob (host): a living entity with a target, a navigation and its own server AI step.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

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
    public int m_8100_() { return 80; } // getAmbientSoundInterval

    public void m_21373_() { // playAmbientSound
        SoundEvent sound = m_7515_();
        if (sound != null) m_5496_(sound, m_6121_(), 1.0F);
    }

    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    /** Keeps the mob's wandering within the radius of the centre; -1 is no restriction. */
    public void m_21446_(BlockPos center, int radius) { // restrictTo
        restrictCenter = center;
        restrictRadius = radius;
    }

    /** finalizeSpawn: the mob's own setup as it is spawned; the base keeps the group's data as it is. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    /** checkSpawnRules: whether the mob may spawn here for the reason; the base always lets it. */
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }

    /** checkMobSpawnRules: a spawner spawns anywhere; otherwise the block below must be one to stand on. */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockPos below = pos.m_7495_();
        return reason == MobSpawnType.SPAWNER || level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    /** The navigation steps along its path, then the mob's own server logic runs. */
    @Override protected void m_6140_() { // serverAiStep
        f_21344_.m_7638_();
        m_8024_();
    }

    protected void m_8024_() {} // customServerAiStep
}
