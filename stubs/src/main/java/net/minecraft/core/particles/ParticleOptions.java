// Stand-in for Minecraft's ParticleOptions (host): what kind of particle to show, with its settings.
package net.minecraft.core.particles;

/**
 * Declares nothing, where the game's interface asks for getType and network writing.
 */
public interface ParticleOptions {
}
