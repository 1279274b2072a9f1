// Stand-in for Minecraft's SoundManager (host): the client's sound player; sound plays nowhere here.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {} // play
}
