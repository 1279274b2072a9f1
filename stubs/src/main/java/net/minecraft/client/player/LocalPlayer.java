// Stand-in for Minecraft's LocalPlayer (host): the client's own player, its connection and the chat lines shown to it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_; // connection
    private final List<Component> chat = new ArrayList<>();

    public LocalPlayer(Level level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    /** Goes to the chat, as the game shows it. */
    public void m_213846_(Component message) { chat.add(message); } // sendSystemMessage
    /** Host side: the chat lines, in order. */
    public List<Component> chat() { return chat; }

    private Component overlay;

    /** displayClientMessage: to the action bar above the hotbar, or else to the chat. */
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) overlay = message;
        else chat.add(message);
    }

    /** Host side: the last action bar message, or null. */
    public Component overlay() { return overlay; }
}
