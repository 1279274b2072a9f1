// Stand-in for Minecraft's DamageSources (host): makes the damage sources of the game's damage types.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, mob); } // mobAttack
}
