// Stand-in for Minecraft's AttributeMap (host): a living entity's attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) { instances = supplier.instances(); }

    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); } // getInstance
    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); } // hasAttribute

    /** An attribute the type was not given reads as its default, so types without registered attributes still work. */
    public double m_22181_(Attribute attribute) { // getValue
        AttributeInstance instance = instances.get(attribute);
        return instance == null ? attribute.m_22082_() : instance.m_22135_();
    }
}
