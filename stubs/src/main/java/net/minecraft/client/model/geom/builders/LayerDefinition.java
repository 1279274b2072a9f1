// Stand-in for Minecraft's LayerDefinition (host): a mesh with its texture size, baked into model parts.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) { this.mesh = mesh; }

    /**
     * Texture size is dropped; the game scales UVs by it.
     */
    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) { return new LayerDefinition(mesh); } // create

    public ModelPart m_171564_() { return mesh.m_171576_().bake(); } // bakeRoot
}
