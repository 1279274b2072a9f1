// Stand-in for Forge's PacketDistributor (host): chooses the players a packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The players of the point's dimension within its radius, on the running server. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        net.minecraft.server.MinecraftServer server = net.minecraft.server.MinecraftServer.current();
        net.minecraft.server.level.ServerLevel level = server == null ? null : server.m_129880_(point.dim);
        return level == null ? List.of() : level.m_6907_().stream().filter(player -> player.m_20275_(point.x, point.y, point.z) < point.r2 * point.r2).toList();
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    /**
     * Forge's PacketTarget sends the packet itself. This stub's target only lists the players,
     * asking the distributor again on each players() call, and SimpleChannel.send does the
     * delivery.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> players.apply(input.get())); }

    /** A point in a dimension and the radius around it (r2 is the radius; the test squares it). */
    public static final class TargetPoint {
        final double x, y, z, r2;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim;

        public TargetPoint(double x, double y, double z, double r2, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.get(); }
    }
}
