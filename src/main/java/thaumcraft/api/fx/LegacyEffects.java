/*
 * Packs a named particle effect into a network packet and sends it to every player in the same
 * level who is close enough to see it. The packet carries the level's dimension id along with the
 * effect's parameters, and the client-side handler does the drawing.
 */
package thaumcraft.api.fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.network.LegacyEffectPacket;
import vellenix.network.TCNetwork;

/**
 * TC4's named particle effects, shown to the players near them. Server side only: a client level
 * draws nothing here, the packet's handler does.
 */
public final class LegacyEffects {
    /** Players this far from an effect's start see it. */
    private static final double RANGE = 64.0D;

    private LegacyEffects() {}

    /**
     * Sends the named effect (see LegacyEffectPacket.show for the names drawn): count motes of the
     * colour (0xRRGGBB) and scale, each travelling from toward to at speed blocks a tick, pulled down
     * by gravity, for at most age ticks.
     */
    public static void emit(Level level, String name, Vec3 from, Vec3 to, int color, float scale, int age, int count, float speed, float gravity) {
        // On a client level the call returns silently, so code shared by both sides may call emit
        // without checking which side it runs on.
        if (!(level instanceof ServerLevel server)) return;
        LegacyEffectPacket packet = new LegacyEffectPacket(server.m_46472_().m_135782_(), name, from, to, color, scale, age, count, speed, gravity);
        // The player's distance is compared with RANGE squared, 4096. Only the start point is
        // measured, so an effect that starts more than 64 blocks from a player is not sent to that
        // player even if it ends near them.
        for (ServerPlayer player : server.m_6907_()) if (player.m_20238_(from) <= RANGE * RANGE) TCNetwork.send(player, packet);
    }
}
