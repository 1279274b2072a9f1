// Stand-in for Forge's ModelProvider (host): builds models under one folder (block or item) and writes them to assets/<ns>/models.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    protected final PackOutput output;
    protected final String modid;
    protected final String folder;
    public final ExistingFileHelper existingFileHelper;
    private final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();

    /**
     * Forge checks each argument for null here; this stub stores them unchecked, so a null fails
     * only when it is first used.
     */
    protected ModelProvider(PackOutput output, String modid, String folder, BiFunction<ResourceLocation, ExistingFileHelper, T> factory, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    public ResourceLocation modLoc(String name) { return new ResourceLocation(modid, name); }

    public ResourceLocation mcLoc(String name) { return new ResourceLocation(name); }

    /** A bare name lands in this provider's folder; "ns:name" keeps its namespace. A model built here counts as existing from now on. */
    public T getBuilder(String path) {
        ResourceLocation location = path.contains(":") ? new ResourceLocation(path) : modLoc(path);
        if (!location.m_135815_().contains("/")) location = new ResourceLocation(location.m_135827_(), folder + "/" + location.m_135815_());
        existingFileHelper.trackGenerated(location, PackType.CLIENT_RESOURCES, ".json", "models");
        return generatedModels.computeIfAbsent(location, id -> factory.apply(id, existingFileHelper));
    }

    /** The parent must already exist (or have been built by a provider of this run). */
    public T withExistingParent(String name, ResourceLocation parent) {
        if (!existingFileHelper.exists(parent, PackType.CLIENT_RESOURCES, ".json", "models"))
            throw new IllegalStateException("Model " + parent + " does not exist in any known resource pack");
        return getBuilder(name).parent(new ModelFile(parent) {});
    }

    void clear() { generatedModels.clear(); }

    CompletableFuture<?> generateAll(CachedOutput cache) {
        return CompletableFuture.allOf(generatedModels.entrySet().stream().map(model -> DataProvider.m_253162_(cache, model.getValue().toJson(),
                output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve(model.getKey().m_135827_()).resolve("models").resolve(model.getKey().m_135815_() + ".json")))
                .toArray(CompletableFuture[]::new));
    }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { // run
        clear();
        registerModels();
        return generateAll(cache);
    }
}
