// Stand-in for Minecraft's Packet (host): a game packet for a listener of type T; the mod only passes them on.
package net.minecraft.network.protocol;

/**
 * Empty here, unlike the game's Packet, which declares write and handle.
 */
public interface Packet<T> {
}
