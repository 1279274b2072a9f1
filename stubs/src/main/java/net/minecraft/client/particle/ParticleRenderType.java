// Stand-in for Minecraft's ParticleRenderType (host): how the particle engine batches a particle; nothing is drawn here.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107433_ = new ParticleRenderType() { @Override public String toString() { return "PARTICLE_SHEET_TRANSLUCENT"; } }; // PARTICLE_SHEET_TRANSLUCENT
}
