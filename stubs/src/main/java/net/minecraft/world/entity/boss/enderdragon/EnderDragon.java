// Stand-in for Minecraft's EnderDragon (host): the dragon boss, hurt through its parts.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public final EnderDragonPart f_31080_; // head
    private final EnderDragonPart body;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        f_31080_ = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        body = new EnderDragonPart(this, "body", 5.0F, 3.0F);
    }

    /** A hit on the head counts in full; elsewhere a quarter, plus up to one point. */
    public boolean m_31120_(EnderDragonPart part, DamageSource source, float amount) { // hurt
        return super.m_6469_(source, part == f_31080_ ? amount : amount / 4.0F + Math.min(amount, 1.0F));
    }

    /** Damage to the dragon itself lands on its body. */
    @Override public boolean m_6469_(DamageSource source, float amount) { return !m_9236_().f_46443_ && m_31120_(body, source, amount); } // hurt
}
