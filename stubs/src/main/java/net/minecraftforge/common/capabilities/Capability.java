// Stand-in for Forge's Capability (host): one kind of thing a block entity can offer, told apart by identity.
package net.minecraftforge.common.capabilities;

/**
 * Has no name or other members, unlike Forge's.
 */
public final class Capability<T> {
}
