// Stand-in for Forge's TickEvent (host): posted at the start and end of each tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) { this.phase = phase; }

    /** Posted around each tick of the client. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }

    /** Posted around each frame the client draws. */
    public static class RenderTickEvent extends TickEvent {
        public RenderTickEvent(Phase phase) { super(phase); }
    }

    /** Posted around each tick of the server. */
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() { return server; }
    }

    /** Posted around each tick of one level, on the side that runs it. */
    public static class LevelTickEvent extends TickEvent {
        public final net.minecraft.world.level.Level level;

        public LevelTickEvent(Phase phase, net.minecraft.world.level.Level level) {
            super(phase);
            this.level = level;
        }
    }

    /** Posted around each player's update. */
    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
        }

        /** A listener may name the player's fields either way (tickCount, fallDistance); both names agree around it. */
        @Override public void hostSync() { player.syncFieldNames(); }
    }
}
