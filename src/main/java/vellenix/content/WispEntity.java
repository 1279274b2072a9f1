/*
 * A hostile flying mob that carries an aspect tag, synced to clients and saved under "Type", and
 * wanders, targets and zaps on the server. Each server AI step first makes sure a valid aspect is
 * set, removes the mob on peaceful difficulty, steers toward a random waypoint checked by
 * traversable, then charges attackCounter toward a zap while a target is in range. Taking damage
 * sets the attacker and the source's owner as target and holds them there for a while. On the
 * client each tick only runs renderer effects.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.WispRenderer;
import vellenix.network.FocusEffectPacket;

public class WispEntity extends FlyingMob implements Enemy {
    private static final EntityDataAccessor<String> TYPE =
            SynchedEntityData.m_135353_(WispEntity.class, EntityDataSerializers.f_135030_);

    private static final List<String> EERIE_ASPECTS = List.of("tenebrae", "exanimis", "perditio", "alienis", "venenum", "mortuus");
    /**
     * Non-primal aspects, rebuilt only when the catalog size differs from cachedCatalogSize; the
     * starting size of -1 forces a build on the first call.
     */
    private static volatile List<Aspect> cachedNonPrimals = List.of();
    private static volatile int cachedCatalogSize = -1;

    /**
     * Ticks left before the course is re-evaluated; it is post-decremented each AI step, so it
     * runs below zero until reset.
     */
    int courseCooldown;
    /**
     * Ticks during which the current target is not replaced by the random retarget; it counts down
     * every AI step.
     */
    int aggroCooldown;
    /**
     * Charges up to 20, which fires a zap, then restarts negative to give a rest period.
     */
    int attackCounter;
    Vec3 waypoint = Vec3.f_82478_;
    // not persisted; re-derived from the synced tag by initializeAspect
    private boolean aspectInitialized;

    public WispEntity(EntityType<? extends WispEntity> type, Level level) {
        super(type, level);
        f_21364_ = 5;
    }

    public static AttributeSupplier.Builder attributes() {
        // The 3.0 set for f_22281_ is read back in zap as the base damage.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 22.0D).m_22268_(Attributes.f_22281_, 3.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TYPE, "");
    }

    public String aspectTag() {
        return f_19804_.m_135370_(TYPE);
    }

    public void setAspectTag(String tag) {
        f_19804_.m_135381_(TYPE, tag);
        // Only a non-empty tag found in the catalog marks the aspect as settled; anything else
        // leaves the flag false, so the next AI step rolls a new tag.
        aspectInitialized = tag != null && !tag.isEmpty() && TCAspects.catalog().find(tag).isPresent();
    }

    @Override
    protected int m_7302_(int air) {
        return air;
    }

    @Override
    protected Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }

    @Override
    public boolean m_6785_(double distance) {
        return true;
    }

    @Override
    public int m_5792_() {
        return 2;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_) {
            if (source.m_7640_() instanceof LivingEntity attacker) {
                m_6710_(attacker);
                // 200 ticks of aggroCooldown keep this attacker from being swapped out by the
                // 1-in-1000 retarget in the AI step.
                aggroCooldown = 200;
            }
            if (source.m_7639_() instanceof LivingEntity owner) {
                m_6710_(owner);
                aggroCooldown = 200;
            }
        }
        return super.m_6469_(source, amount);
    }

    private static List<Aspect> nonPrimalAspects() {
        List<Aspect> all = TCAspects.catalog().all();
        if (all.size() != cachedCatalogSize) {
            cachedNonPrimals = all.stream().filter(a -> !a.isPrimal()).toList();
            cachedCatalogSize = all.size();
        }
        return cachedNonPrimals;
    }

    void initializeAspect() {
        if (aspectInitialized) {
            return;
        }
        // A valid tag can arrive through data sync or loading without the flag being set, so it is
        // accepted here instead of being re-rolled.
        if (!aspectTag().isEmpty() && TCAspects.catalog().find(aspectTag()).isPresent()) {
            aspectInitialized = true;
            return;
        }
        if (m_9236_().m_204166_(m_20183_()).m_203565_(TCBiomes.EERIE)) {
            // If the chosen eerie tag is missing from the catalog, setAspectTag leaves the flag
            // false and the roll repeats next step.
            setAspectTag(EERIE_ASPECTS.get(f_19796_.m_188503_(EERIE_ASPECTS.size())));
        } else {
            // nextInt(10) is nonzero 9 times in 10, so 90% of wisps get a primal aspect and 10% a
            // non-primal one.
            List<Aspect> choices = f_19796_.m_188503_(10) != 0 ? TCAspects.catalog().primals() : nonPrimalAspects();
            setAspectTag(choices.get(f_19796_.m_188503_(choices.size())).tag());
        }
    }

    @Override
    protected void m_8024_() {
        initializeAspect();
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            m_146870_();
            return;
        }

        Vec3 delta = waypoint.m_82546_(m_20182_());
        double lengthSqr = delta.m_82556_();
        // 3600 is 60 squared: a waypoint closer than 1 block or farther than 60 is replaced by a
        // random point up to 16 blocks away horizontally and 8 vertically.
        if (lengthSqr < 1.0D || lengthSqr > 3600.0D) {
            waypoint = m_20182_().m_82520_((f_19796_.m_188501_() * 2.0F - 1.0F) * 16.0F, (f_19796_.m_188501_() * 2.0F - 1.0F) * 8.0F, (f_19796_.m_188501_() * 2.0F - 1.0F) * 16.0F);
        }

        if (courseCooldown-- <= 0) {
            delta = waypoint.m_82546_(m_20182_());
            double length = delta.m_82553_();
            // Each course check either pushes toward the waypoint and waits 8 to 15 ticks, or
            // picks a closer point (12 and 6 blocks) and waits 10 to 21 ticks.
            if (length > 1.0E-8D && traversable(waypoint, length)) {
                courseCooldown = f_19796_.m_188503_(8) + 8;
                // Scaling by 0.1 / length turns the offset into a 0.1-long vector, so every push
                // adds the same speed whatever the distance.
                m_20256_(m_20184_().m_82549_(delta.m_82490_(0.1D / length)));
            } else {
                courseCooldown = f_19796_.m_188503_(12) + 10;
                waypoint = m_20182_().m_82520_((f_19796_.m_188501_() * 2.0F - 1.0F) * 12.0F, (f_19796_.m_188501_() * 2.0F - 1.0F) * 6.0F, (f_19796_.m_188501_() * 2.0F - 1.0F) * 12.0F);
            }
        }

        if (m_5448_() != null && !m_5448_().m_6084_()) {
            m_6710_(null);
        }

        aggroCooldown--;
        if (f_19796_.m_188503_(1000) == 0 && (m_5448_() == null || aggroCooldown <= 0)) {
            // Queries the level for the closest player within 16 blocks; a hit is held for only 50
            // ticks, unlike the 200 set by taking damage.
            m_6710_(m_9236_().m_45924_(m_20185_(), m_20186_(), m_20189_(), 16.0D, true));
            if (m_5448_() != null) {
                aggroCooldown = 50;
            }
        }

        LivingEntity target = m_5448_();
        // 256 is 16 squared, so attacks build only within 16 blocks.
        if (target != null && m_20280_(target) < 256.0D) {
            m_146922_((float) (-Math.atan2(target.m_20185_() - m_20185_(), target.m_20189_() - m_20189_()) * 180.0D / Math.PI));
            f_20883_ = m_146908_();
            // On odd ticks with the counter below 18, a counter already above zero keeps climbing
            // without a sight check; otherwise sight is required. A negative counter gets false on
            // odd ticks and neither branch changes it, so it climbs back only on even ticks with
            // sight.
            if (((f_19797_ & 1) != 0 && attackCounter < 18 ? attackCounter > 0 : m_142582_(target))) {
                if (++attackCounter == 20) {
                    zap(target);
                }
            } else if (attackCounter > 0) {
                attackCounter--;
            }
        } else {
            m_146922_((float) (-Math.atan2(m_20184_().f_82479_, m_20184_().f_82481_) * 180.0D / Math.PI));
            f_20883_ = m_146908_();
            if (attackCounter > 0) {
                attackCounter--;
            }
        }
    }

    /**
     * The destination must be loaded, air and free of fluid, and have a non-air block within 10
     * blocks below it, so wisps stay near the ground. The path is then probed in strides; for
     * example, length 10 with width 0.5 gives stride 1.25 and 8 steps.
     */
    boolean traversable(Vec3 destination, double length) {
        BlockPos pos = BlockPos.m_274446_(destination);
        if (!m_9236_().m_46805_(pos) || !m_9236_().m_46859_(pos) || !m_9236_().m_6425_(pos).m_76178_()) {
            return false;
        }

        boolean nearGround = false;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        for (int i = 0; i < 11; i++) {
            probe.m_142448_(pos.m_123342_() - i);
            if (!m_9236_().m_46859_(probe)) {
                nearGround = true;
                break;
            }
        }
        if (!nearGround) {
            return false;
        }

        double stride = Math.max(1.25D, m_20205_() * 1.5D);
        int steps = (int) Math.floor(length / stride);
        if (steps <= 0) {
            return true;
        }

        Vec3 step = destination.m_82546_(m_20182_()).m_82490_(stride / length);
        AABB box = m_20191_();
        for (int i = 1; i <= steps; i++) {
            box = box.m_82383_(step);
            probe.m_122178_((int) Math.floor((box.f_82288_ + box.f_82291_) * 0.5D), (int) Math.floor((box.f_82289_ + box.f_82292_) * 0.5D), (int) Math.floor((box.f_82290_ + box.f_82293_) * 0.5D));
            // A stride fails only when the block at the box centre is not air and the moved box
            // actually collides.
            if (!m_9236_().m_46859_(probe) && !m_9236_().m_45756_(this, box)) {
                return false;
            }
        }
        // The last stride's box must also be collision-free, since the loop can stop short of the
        // destination.
        return m_9236_().m_45756_(this, box);
    }

    void zap(LivingEntity target) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), TCSounds.ZAP.get(), SoundSource.HOSTILE, 1.0F, 1.1F);
        FocusEffectPacket.lightning(m_9236_(), this, target);
        Vec3 motion = target.m_20184_();
        // A target moving faster than 0.1 on any axis is hit 40% of the time for the base damage;
        // a still one 66% of the time for base + 1, e.g. 3 + 1 = 4.
        boolean moving = Math.abs(motion.f_82479_) > 0.1F || Math.abs(motion.f_82480_) > 0.1F || Math.abs(motion.f_82481_) > 0.1F;
        if (f_19796_.m_188501_() < (moving ? 0.4F : 0.66F)) {
            target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_) + (moving ? 0 : 1));
        }
        // Resets to -20..-1, so 21 to 40 further increments are needed before the next zap.
        attackCounter = -20 + f_19796_.m_188503_(20);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            WispRenderer.effects(this);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            // The burst is raised 0.45 above the feet, near the body's middle.
            FocusEffectPacket.burst(m_9236_(), m_20182_().m_82520_(0.0D, 0.45D, 0.0D), 1.0F);
        }
    }

    /**
     * Left empty, so this step adds no drops.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
    }

    @Override
    protected SoundEvent m_7515_() {
        return TCSounds.WISP_LIVE.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12031_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return TCSounds.WISP_DEAD.get();
    }

    @Override
    protected float m_6121_() {
        return 0.25F;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Type", aspectTag());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading goes through setAspectTag, so an unknown saved tag is replaced on the first AI
        // step.
        setAspectTag(tag.m_128461_("Type"));
    }
}
