/*
 * Cancelable player event for a pending warp encounter, identified by ID and strength; listeners
 * may swap the encounter ID but not the strength.
 */
package thaumcraft.api.research;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired before a warp encounter; the encounter may be replaced or cancelled. */
@Cancelable
public class WarpEncounterEvent extends PlayerEvent {
    private ResourceLocation eventId;
    private final int strength;

    public WarpEncounterEvent(ServerPlayer player, ResourceLocation eventId, int strength) {
        super(player);
        this.eventId = eventId;
        this.strength = strength;
    }

    public ServerPlayer getPlayer() { return (ServerPlayer) getEntity(); }
    public ResourceLocation getEventId() { return eventId; }
    /**
     * A null replacement throws NullPointerException.
     */
    public void setEventId(ResourceLocation value) { eventId = Objects.requireNonNull(value); }
    public int getStrength() { return strength; }
}
