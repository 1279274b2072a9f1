// Stand-in for Minecraft's MeshDefinition (host): a model's root part before baking.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition();

    public PartDefinition m_171576_() { return root; } // getRoot
}
