// Stand-in for Minecraft's Attribute (host): a named number a living entity has, with its default.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    /**
     * The description id is dropped here; the game keeps it for getDescriptionId.
     */
    protected Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; }

    public double m_22082_() { return defaultValue; } // getDefaultValue
}
