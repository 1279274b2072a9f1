// Stand-in for Minecraft's TagsProvider (host): collects a mod's tags of one registry and writes each as data/<ns>/tags/<folder>/<path>.json.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class TagsProvider<T> implements DataProvider {
    private final PackOutput.PathProvider paths;
    private final ResourceKey<? extends Registry<T>> registry;
    private final CompletableFuture<HolderLookup.Provider> lookup;
    private final String modId;
    private final ExistingFileHelper helper;
    private final String folder;
    /** The tags built so far, each a list of entries in the order added: "ns:id", "#ns:tag", or {"id", "required": false}. */
    private final Map<ResourceLocation, List<Object>> builders = new LinkedHashMap<>();
    private final CompletableFuture<TagLookup<T>> contents = new CompletableFuture<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registry, CompletableFuture<HolderLookup.Provider> lookup,
                           String modId, ExistingFileHelper helper) {
        this.registry = registry;
        this.lookup = lookup;
        this.modId = modId;
        this.helper = helper;
        // Items and blocks keep the plural folders of old; other registries use their registry path.
        this.folder = "tags/" + (registry.equals(Registries.f_256913_) ? "items" : registry.equals(Registries.f_256747_) ? "blocks" : registry.m_135782_().m_135815_());
        this.paths = output.m_245269_(PackOutput.Target.DATA_PACK, folder);
    }

    protected abstract void m_6577_(HolderLookup.Provider provider); // addTags

    /** contentsGetter: completes with this provider's tags once it has run, for a provider that builds on them. */
    public CompletableFuture<TagLookup<T>> m_274426_() { return contents; }

    /** Host side: the entry list of a tag, created empty on first use. */
    protected List<Object> builder(TagKey<T> tag) { return builders.computeIfAbsent(tag.f_203868_(), ignored -> new ArrayList<>()); }

    @Override public String m_6055_() { return "Tags for " + registry.m_135782_() + " mod id " + modId; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput output) {
        return lookup.thenCompose(provider -> {
            m_6577_(provider);
            contents.complete(tag -> builders.containsKey(tag.f_203868_()));
            List<CompletableFuture<?>> files = new ArrayList<>();
            builders.forEach((tag, entries) -> {
                // As the game does: a required tag reference must be built here or exist in a pack, else the run fails.
                List<String> missing = new ArrayList<>();
                // Only tag references are checked; the game also fails the run on a required
                // element id absent from the registry.
                for (Object entry : entries)
                    if (entry instanceof String id && id.startsWith("#")) {
                        ResourceLocation referenced = new ResourceLocation(id.substring(1));
                        if (!builders.containsKey(referenced) && (helper == null || !helper.exists(referenced, PackType.SERVER_DATA, ".json", folder)))
                            missing.add(id);
                    }
                if (!missing.isEmpty()) throw new IllegalArgumentException("Couldn't define tag " + tag + " as it is missing following references: " + missing);
                JsonArray values = new JsonArray();
                for (Object entry : entries) {
                    if (entry instanceof String id) values.add(id);
                    else {
                        OptionalEntry optional = (OptionalEntry) entry;
                        JsonObject object = new JsonObject();
                        object.addProperty("id", optional.id());
                        object.addProperty("required", false);
                        values.add(object);
                    }
                }
                JsonObject json = new JsonObject();
                json.add("values", values);
                files.add(DataProvider.m_253162_(output, json, paths.m_245731_(tag)));
            });
            return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
        });
    }

    /** Host side: an entry that may be absent when the tag loads. */
    protected record OptionalEntry(String id) {}

    /** What a provider built, for another provider to build on. */
    @FunctionalInterface
    public interface TagLookup<T> {
        /** Host side: whether the tag was built. */
        boolean contains(TagKey<T> tag);
    }
}
