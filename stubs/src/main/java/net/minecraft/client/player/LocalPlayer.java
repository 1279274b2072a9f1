// Stand-in for Minecraft's LocalPlayer (host): the client's own player and its connection; chat and the action bar are not drawn here.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_; // connection

    public LocalPlayer(Level level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    /**
     * Shown nowhere in this stub; the game adds it to the chat.
     */
    public void m_213846_(Component message) {} // sendSystemMessage
    /** displayClientMessage: to the action bar above the hotbar, or else to the chat. */
    public void m_5661_(Component message, boolean actionBar) {}
}
