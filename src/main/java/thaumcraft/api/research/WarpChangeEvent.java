/*
 * Cancelable player event for a pending change to one warp kind; listeners may replace the delta,
 * and getAfter reports the clamped result.
 */
package thaumcraft.api.research;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

import vellenix.research.PlayerKnowledge;

/** Fired before a player's warp changes; the delta may be adjusted or the change cancelled. */
@Cancelable
public class WarpChangeEvent extends PlayerEvent {
    private final PlayerKnowledge.WarpKind kind;
    private final int before;
    private int delta;

    public WarpChangeEvent(ServerPlayer player, PlayerKnowledge.WarpKind kind, int before, int delta) {
        super(player);
        this.kind = kind;
        this.before = before;
        this.delta = delta;
    }

    public ServerPlayer getPlayer() { return (ServerPlayer) getEntity(); }
    public PlayerKnowledge.WarpKind getKind() { return kind; }
    public int getBefore() { return before; }
    public int getDelta() { return delta; }
    public void setDelta(int delta) { this.delta = delta; }
    public int getAfter() {
        // Adds in long so the sum cannot wrap, then clamps it to 0 through Integer.MAX_VALUE. For
        // example, before 5 with delta -9 gives 0, and before Integer.MAX_VALUE with delta 1 stays
        // at Integer.MAX_VALUE.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) before + delta));
    }
}
