// Stand-in for Minecraft's ServerPlayer (host): a player connected to the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(); // connection
    public final MinecraftServer f_8924_; // server
    public final MinecraftServer server; // the same server, under its official name
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this); // gameMode

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
        this.server = server;
    }

    /** As the server player's tick: then the open menu sends its changes, and it closes once it is no longer usable. */
    @Override public void m_8119_() { // tick
        super.m_8119_();
        f_36096_.m_38946_();
        if (!f_36096_.m_6875_(this)) m_6915_();
    }

    /**
     * Every player starts in survival here, whatever the world's default mode, unlike Minecraft,
     * where the player list sets it.
     */
    private net.minecraft.world.level.GameType gameType = net.minecraft.world.level.GameType.SURVIVAL;

    /** setGameMode: the mode's abilities, published to the client; false when the player already had the mode. */
    public boolean m_143403_(net.minecraft.world.level.GameType mode) {
        if (mode == gameType) return false;
        // Only the mode and abilities change here; Minecraft's also sends the client a game-mode
        // event and, for spectator, drops shoulder entities and stops riding.
        gameType = mode;
        mode.m_46398_(m_150110_());
        m_6885_();
        return true;
    }

    @Override public boolean m_5833_() { return gameType == net.minecraft.world.level.GameType.SPECTATOR; } // isSpectator

    public String m_6302_() { return m_36316_().getName(); } // getScoreboardName
    public boolean m_20310_(int level) { return f_8924_.m_129944_(m_36316_()) >= level; } // hasPermissions

    /** The message reaches the client end of the player's connection. */
    public void m_213846_(Component message) { f_8906_.f_9742_.received().add(message); } // sendSystemMessage
    public void sendSystemMessage(Component message) { m_213846_(message); }
    /** displayClientMessage: reaches the connection as a system message does, for the chat or the action bar. */
    @Override public void m_5661_(Component message, boolean actionBar) { f_8906_.f_9742_.received().add(message); }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    /** playNotifySound: heard by this player only; there is no sound here. */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
}
