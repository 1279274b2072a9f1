// Stand-in for Forge's Capability (host): names one kind of thing a block entity can offer.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    /** Host side: Forge makes capabilities as their interfaces register. */
    public Capability(String name) { this.name = name; }

    public String getName() { return name; }
}
