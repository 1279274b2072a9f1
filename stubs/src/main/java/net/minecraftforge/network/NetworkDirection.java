// Stand-in for Forge's NetworkDirection (host): which way a packet travels.
package net.minecraftforge.network;

/**
 * Forge also has the two login directions; this stub has only the play ones.
 */
public enum NetworkDirection { PLAY_TO_CLIENT, PLAY_TO_SERVER }
