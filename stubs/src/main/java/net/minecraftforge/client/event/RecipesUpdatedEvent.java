// Stand-in for Forge's RecipesUpdatedEvent (host): posted on a client once the server's recipes have arrived.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RecipesUpdatedEvent extends Event {
}
