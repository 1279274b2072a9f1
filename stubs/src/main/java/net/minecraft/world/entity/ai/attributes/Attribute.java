// Stand-in for Minecraft's Attribute (host): a named number a living entity has, with its default.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String m_22087_() { return descriptionId; } // getDescriptionId
    public double m_22082_() { return defaultValue; } // getDefaultValue
}
