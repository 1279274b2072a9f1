// Stand-in for Minecraft's AttributeInstance (host): one attribute's base value on one entity; no modifiers exist here.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute m_22099_() { return attribute; } // getAttribute
    public double m_22115_() { return baseValue; } // getBaseValue
    public void m_22100_(double value) { baseValue = value; } // setBaseValue

    public double m_22135_() { // getValue
        return attribute instanceof RangedAttribute ranged ? ranged.m_6740_(baseValue) : baseValue;
    }
}
