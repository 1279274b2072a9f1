// Stand-in for Minecraft's AttributeSupplier (host): the attributes an entity type starts with, and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    /** Host side: the entity's own copy of each attribute. */
    public Map<Attribute, AttributeInstance> instances() {
        Map<Attribute, AttributeInstance> result = new LinkedHashMap<>();
        values.forEach((attribute, value) -> result.put(attribute, new AttributeInstance(attribute, value)));
        return result;
    }

    public static Builder m_22244_() { return new Builder(); } // builder

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {}
        /** Forge's: a builder that starts from the supplier's attributes and base values. */
        public Builder(AttributeSupplier supplier) { values.putAll(supplier.values); }

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); } // add
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; } // add
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); } // build
    }
}
