// Stand-in for Minecraft's SoundEvent (host): a sound by its id; sound itself plays nowhere here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private SoundEvent() {}

    /**
     * The location is dropped, where the game's SoundEvent keeps it.
     */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(); } // createVariableRangeEvent
}
