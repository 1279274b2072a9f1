// Stand-in for Minecraft's SoundSource (host): the volume category a sound plays in.
package net.minecraft.sounds;

/**
 * Lacks the name string each of the game's categories carries.
 */
public enum SoundSource { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }
