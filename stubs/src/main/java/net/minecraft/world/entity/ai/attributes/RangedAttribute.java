// Stand-in for Minecraft's RangedAttribute (host): an attribute whose values are clamped to a range.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double min;
    private final double max;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.min = min;
        this.max = max;
    }

    /**
     * A NaN stays NaN here, while the game turns it into the minimum.
     */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); } // sanitizeValue
}
