// Stand-in for Minecraft's ServerboundPlayerActionPacket (host): only its action kinds, which ServerPlayerGameMode is handed directly here.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
    /**
     * Only this action exists here, while the game has more.
     */
    public enum Action { START_DESTROY_BLOCK }

    private ServerboundPlayerActionPacket() {}
}
