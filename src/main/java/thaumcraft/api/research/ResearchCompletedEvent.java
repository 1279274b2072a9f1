/*
 * Player event carrying the key of a research entry a server player completed; the constructor
 * takes only a ServerPlayer, so the cast in getPlayer holds.
 */
package thaumcraft.api.research;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Notification that a player completed a research entry. */
public class ResearchCompletedEvent extends PlayerEvent {
    private final String researchKey;

    public ResearchCompletedEvent(ServerPlayer player, String researchKey) {
        super(player);
        this.researchKey = researchKey;
    }

    public ServerPlayer getPlayer() { return (ServerPlayer) getEntity(); }
    public String getResearchKey() { return researchKey; }
}
