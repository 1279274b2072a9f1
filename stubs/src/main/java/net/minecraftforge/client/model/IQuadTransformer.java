// Stand-in for Forge's IQuadTransformer (host): the layout of a baked quad's vertex ints.
package net.minecraftforge.client.model;

public interface IQuadTransformer {
    /** Ints per vertex: position (3), colour, uv (2), light, normal. */
    int STRIDE = 8;
    /** Where a vertex's packed light sits among its ints. */
    int UV2 = 6;
}
