/*
 * Player event carrying the aspect a server player discovered; the constructor accepts only a
 * ServerPlayer, so the cast in getPlayer holds.
 */
package thaumcraft.api.research;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import thaumcraft.api.aspects.Aspect;

/** Aspect discovery notification. */
public class AspectDiscoveredEvent extends PlayerEvent {
    private final Aspect aspect;
    public AspectDiscoveredEvent(ServerPlayer player, Aspect aspect) {
        super(player);
        this.aspect = aspect;
    }
    public ServerPlayer getPlayer() { return (ServerPlayer) getEntity(); }
    public Aspect getAspect() { return aspect; }
}
