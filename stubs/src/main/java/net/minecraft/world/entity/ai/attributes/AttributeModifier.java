// Stand-in for Minecraft's AttributeModifier (host): a change to an attribute's value, known by its id.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; } // getId
    public double m_22218_() { return amount; } // getAmount
    public Operation m_22217_() { return operation; } // getOperation

    /**
     * The game's text also labels each field, as amount= and operation=.
     */
    @Override public String toString() { return "AttributeModifier{" + amount + ", " + operation + ", " + name + ", " + id + "}"; }

    /** ADDITION adds to the base; MULTIPLY_BASE adds amount times the base; MULTIPLY_TOTAL multiplies the sum by 1 + amount. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
