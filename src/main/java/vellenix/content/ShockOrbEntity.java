/*
 * A thrown projectile that moves each tick through EldritchOrbEntity.fly with the caster's id, and
 * adds drag and gravity while it flies. On striking, it removes itself and then, on the server
 * only, sends a burst effect, plays a sound and hurts living entities in a sphere around the point
 * struck. Caster, radius and damage are saved in NBT, so a reloaded orb keeps its charge.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.network.FocusEffectPacket;

import thaumcraft.api.wands.WandActors;

/**
 * The earth-shock orb. It flies as a thrown snowball does and discharges where it first strikes
 * a block or an entity, hurting every target its caster may hit within size blocks.
 */
public class ShockOrbEntity extends Entity {
    private static final double GRAVITY = 0.03D;
    private static final double DRAG = 0.99D;
    /** The game removes entities that fall this far below the lowest block of the world (-64). */
    private static final double VOID = -128.0D;

    private UUID caster;
    /**
     * The radius of the discharge in blocks, which is also the size of the burst effect.
     */
    private int size;
    private float damage;

    public ShockOrbEntity(EntityType<? extends ShockOrbEntity> type, Level level) {
        super(type, level);
    }

    /** Placed and launched by FocusProjectiles.fromHand. */
    public ShockOrbEntity(Level level, Player caster, int size, float damage) {
        this(TCEntities.SHOCK_ORB.get(), level);
        this.caster = caster.m_20148_();
        this.size = size;
        this.damage = damage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 struck = EldritchOrbEntity.fly(this, caster);
        if (struck != null) discharge(struck);
        else {
            // The velocity is scaled by 0.99 and then lowered by 0.03, so an orb at rest falls at
            // 0.03 after one tick and 0.0597 after two.
            m_20256_(m_20184_().m_82490_(DRAG).m_82520_(0.0D, -GRAVITY, 0.0D));
            if (m_20186_() < VOID) m_146870_();
        }
    }

    /**
     * The orb is gone either way; only the server hurts anything. An orb whose caster has left the
     * server discharges harmlessly, since targets are judged by what the caster may hit.
     */
    private void discharge(Vec3 at) {
        Level level = m_9236_();
        // Removed first, so the orb also ends on the client, where nothing below runs.
        m_146870_();
        if (!(level instanceof ServerLevel server)) return;
        FocusEffectPacket.burst(level, at, size);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, TCSounds.SHOCK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // The caster is looked up among players online now. An orb with no saved caster, or one
        // whose caster is offline, stops after the sound.
        Player owner = caster == null ? null : server.m_7654_().m_6846_().m_11259_(caster);
        if (owner == null) return;
        // The box is a cube of half-width size, and the distance check trims it to a sphere: with
        // size 3, a target at squared distance 10 is skipped, since 10 > 9.
        for (LivingEntity target : level.m_45976_(LivingEntity.class, new AABB(at, at).m_82400_(size))) {
            if (target.m_20238_(at) > (double) size * size || !WandActors.canTarget(owner, target)) continue;
            // Players are hurt only where the server allows fighting between players.
            if (target instanceof Player && !server.m_7654_().m_129799_()) continue;
            // The damage counts as a player attack by the caster.
            target.m_6469_(level.m_269111_().m_269075_(owner), damage);
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // A missing caster is not written, and it reads back as null.
        if (caster != null) tag.m_128362_("Caster", caster);
        tag.m_128405_("Size", size);
        tag.m_128350_("Damage", damage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        caster = tag.m_128403_("Caster") ? tag.m_128342_("Caster") : null;
        // Absent keys read as 0, so an orb saved without them has no radius and deals no damage.
        size = tag.m_128451_("Size");
        damage = tag.m_128457_("Damage");
    }
}
