/*
 * Sends short particle effects from the server to nearby players and draws them on the client.
 * Each static helper builds a packet in its level's dimension and passes it to send. send does
 * nothing off a server level; otherwise it forwards the packet to every player within RANGE of the
 * from point. On the client, show drops packets from another dimension, picks a dust colour and
 * lays out motes by kind. vector is shared with LegacyEffectPacket, so changing its layout changes
 * both packets.
 */
package vellenix.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import vellenix.client.ArcanePedestalRenderer;
import vellenix.client.EldritchMist;

/**
 * A visual effect the server shows the players near it: a bolt or a burst. Positions are in the
 * named dimension; data carries the effect's colour as 0xRRGGBB.
 */
public record FocusEffectPacket(ResourceLocation dimension, Kind kind, Vec3 from, Vec3 to, float size, long data) {
    /**
     * WARP_RELIEF: warp washed away around a player (sanity soap); its data is unused. WARP_EVENT: the pulse
     * around a player a warp event strikes; MIST_LONG: the mist that hides eldritch guardians arriving.
     */
    public enum Kind { LIGHTNING, BURST, WARP_RELIEF, WARP_EVENT, MIST_LONG, BLOCK_SPARKLE, PEDESTAL_SPARKLE }

    /** Players this far from the effect see it. */
    private static final double RANGE = 64.0D;
    /**
     * Colours are 0xRRGGBB, and show splits them into three channels between 0 and 1.
     */
    private static final long LIGHTNING_COLOR = 0x9FBFFFL;
    private static final long BURST_COLOR = 0xFFFFFFL;
    private static final long RELIEF_COLOR = 0xC080FFL;
    private static final long ARC_COLOR = 0xA040E0L;
    private static final long WARP_COLOR = 0x7A2FA0L;
    private static final long MIST_COLOR = 0x9A8FB0L;

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130085_(dimension);
        buffer.m_130068_(kind);
        vector(buffer, from);
        vector(buffer, to);
        buffer.writeFloat(size);
        buffer.writeLong(data);
    }

    public static FocusEffectPacket decode(FriendlyByteBuf buffer) {
        return new FocusEffectPacket(buffer.m_130281_(), buffer.m_130066_(Kind.class), vector(buffer), vector(buffer), buffer.readFloat(), buffer.readLong());
    }

    /** A bolt between the middles of the two entities. Only a server level sends anything. */
    public static void lightning(Level level, Entity source, Entity target) {
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.LIGHTNING, middle(source), middle(target), 1.0F, LIGHTNING_COLOR));
    }

    /**
     * A bolt between an entity's middle and a block's centre, outward from the entity or inward to it.
     * Only a server level sends anything.
     */
    public static void blockArc(ServerLevel level, Entity source, BlockPos pos, boolean outward) {
        // Both ends use the block's centre. outward only decides which point is from, and so which
        // point send measures the range from.
        Vec3 block = Vec3.m_82512_(pos);
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.LIGHTNING, outward ? middle(source) : block,
                outward ? block : middle(source), 1.0F, ARC_COLOR));
    }

    /** A violet bolt between two points, as a node or an unstable altar strikes. Only a server level sends anything. */
    public static void nodeZap(ServerLevel level, Vec3 from, Vec3 to) {
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.LIGHTNING, from, to, 1.0F, ARC_COLOR));
    }

    /** A sparkle of the colour (0xRRGGBB) over one block. Only a server level sends anything. */
    public static void blockSparkle(ServerLevel level, BlockPos pos, int color) {
        Vec3 block = Vec3.m_82512_(pos);
        // The mask keeps the low 24 bits, so a negative int such as -1 becomes 0xFFFFFF instead of
        // spreading its sign into the long's high bits.
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.BLOCK_SPARKLE, block, block, 1.0F, color & 0xFFFFFFL));
    }

    /**
     * Sparkles over an infusion pedestal: as a component leaves it, or, done, as the result appears
     * on the center one (ArcanePedestalRenderer.sparkles). Only a server level sends anything.
     */
    public static void pedestalSparkles(ServerLevel level, BlockPos pedestal, boolean done) {
        Vec3 block = Vec3.m_82512_(pedestal);
        // data carries done as 1 or 0, and show turns any nonzero value back into true.
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.PEDESTAL_SPARKLE, block, block, 1.0F, done ? 1L : 0L));
    }

    /** A burst of the given size at one point. Only a server level sends anything. */
    public static void burst(Level level, Vec3 at, float size) {
        send(level, new FocusEffectPacket(level.m_46472_().m_135782_(), Kind.BURST, at, at, size, BURST_COLOR));
    }

    /** Client handler: shows the effect if the player is in the packet's dimension. */
    public static void show(FocusEffectPacket packet) {
        Level level = Minecraft.m_91087_().f_91073_;
        // A packet from a dimension the player is not in shows nothing.
        if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension())) return;
        // Only the warp and mist kinds ignore data. PEDESTAL_SPARKLE's data is its done flag, but
        // that branch never uses this dust.
        long color = switch (packet.kind()) {
            case WARP_RELIEF -> RELIEF_COLOR;
            case WARP_EVENT -> WARP_COLOR;
            case MIST_LONG -> MIST_COLOR;
            default -> packet.data();
        };
        // For example, colour 0xFF8000 gives red 1.0, green 128/255 (about 0.5) and blue 0, and
        // size becomes the dust scale.
        var dust = new DustParticleOptions(new Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F), packet.size());
        switch (packet.kind()) {
            case LIGHTNING -> {
                // One mote every quarter block, pushed sideways at random so the line looks jagged.
                Vec3 delta = packet.to().m_82546_(packet.from());
                // A 3-block bolt gives ceil(12) = 12 steps and 13 motes, both ends included. A
                // zero-length bolt still gets one step, which also keeps the division below off
                // zero.
                int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 4.0D));
                for (int i = 0; i <= steps; i++) {
                    Vec3 at = packet.from().m_82549_(delta.m_82490_(i / (double) steps));
                    level.m_7106_(dust, at.f_82479_ + jitter(level), at.f_82480_ + jitter(level), at.f_82481_ + jitter(level), 0.0D, 0.0D, 0.0D);
                }
            }
            case WARP_RELIEF -> {
                // Thirty motes drifting up around the player, from the feet to head height.
                for (int i = 0; i < 30; i++) {
                    // jitter spans ±0.1, so times five the spread is ±0.5 block around the player,
                    // and the height is random from 0 to 2.
                    level.m_7106_(dust, packet.from().f_82479_ + jitter(level) * 5.0D, packet.from().f_82480_ + level.f_46441_.m_188500_() * 2.0D,
                            packet.from().f_82481_ + jitter(level) * 5.0D, 0.0D, 0.05D, 0.0D);
                }
            }
            case WARP_EVENT -> {
                // A ring of forty motes at chest height, spreading outward from the player.
                for (int i = 0; i < 40; i++) {
                    // Each mote leaves at i/40 of a full turn: mote 10 is at a quarter turn and
                    // moves 0.2 along z and none along x.
                    double angle = Math.PI * 2.0D * i / 40.0D;
                    level.m_7106_(dust, packet.from().f_82479_, packet.from().f_82480_ + 1.0D, packet.from().f_82481_,
                            Math.cos(angle) * 0.2D, 0.0D, Math.sin(angle) * 0.2D);
                }
            }
            case MIST_LONG -> {
                // Besides the motes, EldritchMist's long mist is started on this client.
                EldritchMist.longMist();
                // Two hundred slow motes in an eight-block cloud around the player.
                for (int i = 0; i < 200; i++) {
                    // jitter times 80 spreads the motes up to 8 blocks sideways from the player,
                    // and up to 3 blocks up.
                    level.m_7106_(dust, packet.from().f_82479_ + jitter(level) * 80.0D, packet.from().f_82480_ + level.f_46441_.m_188500_() * 3.0D,
                            packet.from().f_82481_ + jitter(level) * 80.0D, 0.0D, 0.01D, 0.0D);
                }
            }
            case BLOCK_SPARKLE -> {
                // Eight still motes scattered through the block.
                for (int i = 0; i < 8; i++) {
                    // ±0.5 on every axis keeps the motes inside the block around its centre.
                    level.m_7106_(dust, packet.from().f_82479_ + jitter(level) * 5.0D, packet.from().f_82480_ + jitter(level) * 5.0D,
                            packet.from().f_82481_ + jitter(level) * 5.0D, 0.0D, 0.0D, 0.0D);
                }
            }
            // from was the pedestal's centre, so the position recovered from it is the pedestal's
            // own block.
            case PEDESTAL_SPARKLE -> ArcanePedestalRenderer.sparkles(level, BlockPos.m_274446_(packet.from()), packet.data() != 0);
            case BURST -> {
                // Twenty motes per unit of size, flung outwards in random directions.
                int count = Math.max(1, Math.round(20.0F * packet.size()));
                for (int i = 0; i < count; i++) {
                    level.m_7106_(dust, packet.from().f_82479_, packet.from().f_82480_, packet.from().f_82481_,
                            jitter(level), jitter(level), jitter(level));
                }
            }
        }
    }

    private static double jitter(Level level) {
        // Centres a random double in [0, 1) and scales it, giving a value in [-0.1, 0.1).
        return (level.f_46441_.m_188500_() - 0.5D) * 0.2D;
    }

    private static void send(Level level, FocusEffectPacket packet) {
        if (!(level instanceof ServerLevel server)) return;
        Vec3 at = packet.from();
        for (ServerPlayer player : server.m_6907_()) {
            // Squared distances are compared, 64 × 64 = 4096, so no root is taken. Only the from
            // point counts, however far to lies.
            if (player.m_20238_(at) <= RANGE * RANGE) TCNetwork.send(player, packet);
        }
    }

    private static Vec3 middle(Entity entity) {
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() / 2.0D, 0.0D);
    }

    /** Also LegacyEffectPacket's codec for its points. */
    static void vector(FriendlyByteBuf buffer, Vec3 vector) {
        // Three doubles in x, y, z order, which the overload below reads back in the same order.
        buffer.writeDouble(vector.f_82479_);
        buffer.writeDouble(vector.f_82480_);
        buffer.writeDouble(vector.f_82481_);
    }

    static Vec3 vector(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}
