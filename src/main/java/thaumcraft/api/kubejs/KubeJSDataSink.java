package thaumcraft.api.kubejs;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;

/**
 * Writer for KubeJS data-pack documents.
 */
@FunctionalInterface
public interface KubeJSDataSink {
    /** Writes a document at the given resource path. */
    void write(ResourceLocation path, JsonElement document);
}
