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
    protected net.minecraft.world.entity.ai.control.LookControl f_21342_; // lookControl
    protected net.minecraft.world.entity.ai.control.MoveControl f_21341_; // moveControl
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing;
    private LivingEntity target;

    /**
     * The game also builds goal and target selectors and a jump control here and registers goals;
     * this stub does not.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21342_ = new net.minecraft.world.entity.ai.control.LookControl(this);
        f_21341_ = new net.minecraft.world.entity.ai.control.MoveControl(this);
        sensing = new net.minecraft.world.entity.ai.sensing.Sensing(this);
        f_21344_ = m_6037_(level);
    }

    /**
     * The game also adds attack knockback here; this stub adds only the follow range.
     */
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D); } // createMobAttributes

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); } // createNavigation
    public PathNavigation m_21573_() { return f_21344_; } // getNavigation
    public PathNavigation getNavigation() { return m_21573_(); }
    public net.minecraft.world.entity.ai.control.LookControl m_21563_() { return f_21342_; } // getLookControl
    public net.minecraft.world.entity.ai.control.LookControl getLookControl() { return m_21563_(); }
    public net.minecraft.world.entity.ai.control.MoveControl m_21566_() { return f_21341_; } // getMoveControl
    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() { return m_21566_(); }
    public net.minecraft.world.entity.ai.sensing.Sensing m_21574_() { return sensing; } // getSensing
    public net.minecraft.world.entity.ai.sensing.Sensing getSensing() { return m_21574_(); }

    /** mobInteract: a player used the mob with the hand; the base does nothing with it. */
    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }

    public LivingEntity m_5448_() { return target; } // getTarget
    public void m_6710_(LivingEntity value) { target = value; } // setTarget

    protected boolean m_8028_() { return false; } // shouldDespawnInPeaceful
    public boolean m_6785_(double distanceToPlayer) { return true; } // removeWhenFarAway
    public int m_5792_() { return 4; } // getMaxSpawnClusterSize
    protected SoundEvent m_7515_() { return null; } // getAmbientSound
    public int m_8100_() { return 80; } // getAmbientSoundInterval

    /** playAmbientSound: the mob's ambient sound, when it has one (sounds are not played here). */
    public void m_8032_() {
        SoundEvent sound = m_7515_();
        // The game passes the mob's varying voice pitch; this stub always uses 1.0.
        if (sound != null) m_5496_(sound, m_6121_(), 1.0F);
    }

    public void m_21373_() { // playAmbientSound
        SoundEvent sound = m_7515_();
        if (sound != null) m_5496_(sound, m_6121_(), 1.0F);
    }

    /** restrictTo: no goal here wanders by the restriction, so it is not kept. */
    public void m_21446_(BlockPos center, int radius) {}

    /** finalizeSpawn: the mob's own setup as it is spawned; the base keeps the group's data as it is. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData groupData, CompoundTag tag) {
        // The game also gives the follow range a random spawn bonus and may make the mob
        // left-handed before it returns the data.
        return groupData;
    }

    /** checkSpawnRules: whether the mob may spawn here for the reason; the base always lets it. */
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }

    /** checkMobSpawnRules: a spawner spawns anywhere; otherwise the block below must be one to stand on. */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockPos below = pos.m_7495_();
        return reason == MobSpawnType.SPAWNER || level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    /** As the game's order: the navigation steps along its path, the mob's own server logic runs, then the move and look controls act. */
    @Override protected void m_6140_() { // serverAiStep
        // The game first ticks the sensing and both selectors, and ends with the jump control.
        f_21344_.m_7638_();
        m_8024_();
        f_21341_.m_8126_();
        f_21342_.m_8128_();
    }

    protected void m_8024_() {} // customServerAiStep
}
