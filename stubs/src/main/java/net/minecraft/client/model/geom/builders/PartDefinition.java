// Stand-in for Minecraft's PartDefinition (host): a model part before baking; nothing is drawn, so its boxes, pose and children are not kept.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) { return new PartDefinition(); } // addOrReplaceChild

    ModelPart bake() { return new ModelPart(); }
}
