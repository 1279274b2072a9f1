// Stand-in for Minecraft's MobEffectCategory (host).
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
