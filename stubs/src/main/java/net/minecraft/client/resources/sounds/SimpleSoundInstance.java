// Stand-in for Minecraft's SimpleSoundInstance (host): a sound played once at a pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {}

    /** forUI: a sound not placed in the world, as interface clicks are. */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) { return new SimpleSoundInstance(); }
}
