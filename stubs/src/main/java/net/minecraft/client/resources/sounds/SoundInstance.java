// Stand-in for Minecraft's SoundInstance (host): one playing of a sound, as handed to the sound manager.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
