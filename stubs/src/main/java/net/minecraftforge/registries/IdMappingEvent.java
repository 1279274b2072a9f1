// Stand-in for Forge's IdMappingEvent (host): registry ids were remapped.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Has no members, unlike Forge's, which carries the remapped ids.
 */
public class IdMappingEvent extends Event {
}
