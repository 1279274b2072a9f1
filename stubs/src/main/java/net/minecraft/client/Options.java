// Stand-in for Minecraft's Options (host): the client settings this mod reads, at the game's defaults.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory"); // keyInventory (E)
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory"); // keySwapOffhand (F)
    /** Every mapping the controls screen lists; mods add theirs through RegisterKeyMappingsEvent. */
    public KeyMapping[] f_92059_ = {f_92092_, f_92093_}; // keyMappings
    public String f_92075_ = "en_us"; // languageCode
    public boolean f_92125_; // advancedItemTooltips (F3+H), off until toggled
    private final CameraType cameraType = CameraType.FIRST_PERSON;
    /** The field of view in degrees, the game's default 70. */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public CameraType m_92176_() { return cameraType; } // getCameraType
    public OptionInstance<Integer> m_231837_() { return fov; } // fov
    /** How many particles the game shows, by default all. */
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    public OptionInstance<ParticleStatus> m_231929_() { return particles; } // particles
}
