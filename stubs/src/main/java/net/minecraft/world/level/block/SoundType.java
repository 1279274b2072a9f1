// Stand-in for Minecraft's SoundType (host): the sounds a block makes; sounds are only named here.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, "stone"); // STONE
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.5F, "metal"); // METAL

    private final float volume;
    private final float pitch;
    /**
     * Only a break sound is kept; Minecraft's sound types also carry step, place, hit and fall
     * sounds.
     */
    private final SoundEvent breakSound;

    private SoundType(float volume, float pitch, String material) {
        this.volume = volume;
        this.pitch = pitch;
        breakSound = SoundEvent.m_262824_(new ResourceLocation("block." + material + ".break"));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
}
