/*
 * Event carrying the scanning player, what was scanned and the scan's outcome, for listeners that
 * react once knowledge has changed. It has no setters, so listeners can only read it.
 */
package thaumcraft.api.research;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;

/** Posted after a completed scan has been applied to the player's knowledge. */
public class ScanEvent extends PlayerEvent {
    private final ScanTarget target;
    private final ScanRules.Result result;

    public ScanEvent(ServerPlayer player, ScanTarget target, ScanRules.Result result) {
        super(player);
        this.target = target;
        this.result = result;
    }

    /** The cast holds because the only constructor takes a ServerPlayer. */
    public ServerPlayer getPlayer() { return (ServerPlayer) getEntity(); }
    public ScanTarget getTarget() { return target; }
    /**
     * The base Event already has a getResult method, so the scan outcome uses a different name.
     */
    public ScanRules.Result getScanResult() { return result; }
}
