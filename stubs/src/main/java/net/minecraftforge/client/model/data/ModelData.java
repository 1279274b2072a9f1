// Stand-in for Forge's ModelData (host): extra data a model may read; the mod passes only the empty one.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
