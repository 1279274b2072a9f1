// Stand-in for Minecraft's DamageSources (host): makes the damage sources of the game's damage types.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, mob); } // mobAttack
    public DamageSource m_269075_(net.minecraft.world.entity.player.Player player) { return new DamageSource("player", player, player); } // playerAttack
    public DamageSource m_269425_() { return new DamageSource("magic", null, null); } // magic
    public DamageSource m_269341_() { return new DamageSource("outOfWorld", null, null); } // fellOutOfWorld: damage nothing resists
    public DamageSource m_269104_(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirect) { return new DamageSource("indirectMagic", source, indirect); } // indirectMagic
}
