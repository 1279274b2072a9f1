// Stand-in for Forge's TagsUpdatedEvent (host): posted after the datapack reload has bound the tags.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
