// Stand-in for Minecraft's DustParticleOptions (host): a coloured dust mote of some size; particles do nothing here.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /**
     * Colour and scale are dropped, where the game's options keep both for the particle.
     */
    public DustParticleOptions(Vector3f color, float scale) {}
}
