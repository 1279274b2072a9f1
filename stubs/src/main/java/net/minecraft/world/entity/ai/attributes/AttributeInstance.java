// Stand-in for Minecraft's AttributeInstance (host): one attribute's base value on one entity, and the modifiers on it (worn equipment adds them).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void m_22100_(double value) { baseValue = value; } // setBaseValue

    /** One modifier per id; adding one whose id is already there fails, as in the game. */
    public void m_22118_(AttributeModifier modifier) { // addTransientModifier
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void m_22120_(UUID id) { modifiers.remove(id); } // removeModifier

    /** Base plus additions, plus base times each MULTIPLY_BASE, then times 1 + each MULTIPLY_TOTAL; clamped by a ranged attribute. */
    public double m_22135_() { // getValue
        // The game caches this value until a change marks the instance dirty; here it is worked
        // out again on every call.
        double base = baseValue;
        for (AttributeModifier modifier : modifiers.values()) if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) base += modifier.m_22218_();
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * modifier.m_22218_();
        for (AttributeModifier modifier : modifiers.values()) if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0D + modifier.m_22218_();
        return attribute instanceof RangedAttribute ranged ? ranged.m_6740_(value) : value;
    }
}
