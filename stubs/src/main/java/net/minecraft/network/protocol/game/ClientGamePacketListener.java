// Stand-in for Minecraft's ClientGamePacketListener (host): the client end of the game connection, which handles packets sent to it.
package net.minecraft.network.protocol.game;

/**
 * No handler methods here, unlike the game's listener.
 */
public interface ClientGamePacketListener {}
