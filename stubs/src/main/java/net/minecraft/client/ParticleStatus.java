// Stand-in for Minecraft's ParticleStatus (host): the particle setting's three levels.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
