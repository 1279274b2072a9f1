// Stand-in for Minecraft's AttributeMap (host): a living entity's attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances;
    /** Whether the type was given attributes; only then is a missing one refused, as the game does. */
    private final boolean supplied;

    public AttributeMap(AttributeSupplier supplier) {
        instances = supplier.instances();
        // The game has no such exemption: a missing instance is read through the type's supplier,
        // which throws for an attribute it lacks.
        supplied = supplier != DefaultAttributes.NONE;
    }

    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); } // getInstance
    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); } // hasAttribute

    /** An attribute the type lacks is refused; a type nothing supplied reads every attribute's default, so such types still work. */
    public double m_22181_(Attribute attribute) { // getValue
        AttributeInstance instance = instances.get(attribute);
        if (instance == null && supplied) throw new IllegalArgumentException("Can't find attribute " + net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getKey(attribute));
        return instance == null ? attribute.m_22082_() : instance.m_22135_();
    }
}
