// Stand-in for Forge's FluidType (host): the physical properties a fluid shares with its flowing and source forms.
package net.minecraftforge.fluids;

public class FluidType {
    private final int density;
    private final int viscosity;

    public FluidType(Properties properties) {
        density = properties.density;
        viscosity = properties.viscosity;
    }

    public int getDensity() { return density; }
    public int getViscosity() { return viscosity; }
    /** A density of zero or less rises, as a gas. */
    public boolean isLighterThanAir() { return density <= 0; }

    /** Water's values unless set. */
    public static final class Properties {
        private int density = 1000;
        private int viscosity = 1000;

        private Properties() {}

        public static Properties create() { return new Properties(); }
        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
    }
}
