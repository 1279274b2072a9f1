// Stand-in for Minecraft's ParticleTypes (host): the game's particle kinds the mod names; nothing is drawn here.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * A bare options object known only by its id, where the game's is a registered particle type.
     */
    public static final ParticleOptions f_123756_ = named("minecraft:large_smoke"); // LARGE_SMOKE

    private ParticleTypes() {}

    private static ParticleOptions named(String id) {
        return new ParticleOptions() {
            @Override public String toString() { return id; }
        };
    }
}
