/*
 * Loads research data from resource packs, merges it into one JSON bundle, and decodes that bundle
 * into validated Snapshot objects, with one field for the server and one for the client. As a
 * reload listener, m_5944_ reads and patches the bundle and m_5787_ decodes it. Until the
 * server-start event marks configuration ready, the server snapshot is decoded without tutorials;
 * after that, publish runs the full pipeline of contributors, tutorials, prerequisites, amendments
 * and page conditions. A copy of the raw bundle is kept so starting and tagsUpdated can republish
 * it, clearServer resets that state, and accept installs a bundle for the client. display picks
 * the snapshot for the current side, and a static filter hides research that snapshot lists as
 * hidden.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.thread.EffectiveSide;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.data.BookDefinitionMigration;

import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchDataContributors;
import thaumcraft.api.research.ResearchPrerequisites;
import thaumcraft.api.wands.WandAttributes;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ResearchDefinitions extends SimplePreparableReloadListener<JsonObject> {
    /**
     * Decoded, validated view of one bundle, kept together with a copy of the JSON it was decoded
     * from, plus the recipe bindings and hidden research keys read back out of that JSON.
     */
    public record Snapshot(
            ResearchCatalog catalog,
            ResearchPages pages,
            ResearchPageRecipes recipes,
            JsonObject json,
            Map<String, List<ResourceLocation>> bindings,
            Set<String> hiddenResearch) {
        /**
         * Derives the last two components from the JSON itself: bindings come from the
         * recipeBindings object, and the hidden set comes from packHiddenResearch, which becomes
         * an empty set when that key is absent.
         */
        public Snapshot(ResearchCatalog catalog, ResearchPages pages, ResearchPageRecipes recipes, JsonObject json) {
            this(
                    catalog,
                    pages,
                    recipes,
                    json,
                    ResearchPackEdits.decodeBindings(json.getAsJsonObject("recipeBindings")),
                    json.has("packHiddenResearch")
                            ? json.getAsJsonArray("packHiddenResearch").asList().stream()
                            .map(JsonElement::getAsString).collect(Collectors.toUnmodifiableSet())
                            : Set.of());
        }
    }

    static {
        // Hides a research key only when the snapshot for the current side lists it in
        // hiddenResearch; while no snapshot is loaded for that side, every key stays enabled.
        ResearchCategories.registerEnablementFilter(
                ResourceLocation.parse("thaumcraft:datapack_research"),
                key -> {
                    Snapshot snapshot = display();
                    return snapshot == null || !snapshot.hiddenResearch().contains(key);
                });
    }

    /**
     * Each assignment replaces a whole snapshot, and volatile makes the new reference visible to
     * readers such as display on other threads.
     */
    private static volatile Snapshot server;
    private static volatile Snapshot client;
    /**
     * Copy of the last bundle taken in m_5787_, kept so publish can be rerun when the server
     * starts or tags reload.
     */
    private static JsonObject rawServer;
    /**
     * Set by starting and cleared by clearServer; it decides whether m_5787_ runs the full publish
     * pipeline or a reduced decode.
     */
    private static boolean configurationReady;

    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) {
        // Only tag reloads caused by server data loading trigger a republish, and only once the
        // server has started and a bundle has been loaded.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD
                && configurationReady && rawServer != null) {
            publish(rawServer);
        }
    }

    @SubscribeEvent
    public static void starting(ServerAboutToStartEvent event) {
        // Configuration is marked ready before publishing because publish reads the bookTutorials
        // server setting; a bundle loaded earlier was decoded without tutorials and is now
        // published in full.
        configurationReady = true;
        if (rawServer != null) {
            publish(rawServer);
        }
    }

    /**
     * Materializes tutorial research when enabled, evaluating each entry's conditions array with
     * an empty condition context.
     */
    private static JsonObject tutorials(JsonObject source, boolean enabled) {
        return TutorialResearch.materialize(
                source,
                enabled,
                entry -> CraftingHelper.processConditions(entry, "conditions", ICondition.IContext.EMPTY));
    }

    /**
     * Each step receives the output of the one before, so tutorial research exists before
     * prerequisites are expanded, and page conditions run last on the amended data. server is
     * assigned only after decode succeeds, so a bundle that fails validation leaves the previous
     * snapshot in place.
     */
    private static void publish(JsonObject source) {
        source = ResearchDataContributors.apply(ResearchDataContributors.Phase.BEFORE_PUBLICATION, source);
        source = tutorials(source, TCConfig.SERVER.revival.bookTutorials.get());
        // Prerequisites are expanded before amendments are applied.
        source = ResearchPrerequisites.materialize(source);
        source = ResearchAmendments.materialize(
                source,
                ModList.get()::isLoaded,
                entry -> CraftingHelper.processConditions(entry, "conditions", ICondition.IContext.EMPTY));
        source = ResearchPageConditions.materialize(
                source,
                entry -> CraftingHelper.processConditions(entry, "conditions", ICondition.IContext.EMPTY));
        // Wand attributes travel inside the bundle so that accept can restore them from the same
        // JSON.
        source.add("wandAttributes", WandAttributes.refreshServer());
        server = decode(source);
    }

    public static Snapshot server() { return server; }
    /**
     * On the server side this returns the server snapshot, otherwise the one installed by accept;
     * either can be null before loading.
     */
    public static Snapshot display() { return EffectiveSide.get().isServer() ? server : client; }
    public static void clearClient() { client = null; }

    /**
     * Resets all server state, so the next reload takes the reduced decode path in m_5787_ until
     * starting runs again.
     */
    public static void clearServer() {
        server = null;
        rawServer = null;
        configurationReady = false;
    }

    /**
     * Decodes before touching wand attributes or the client field, so a bundle that fails
     * validation changes neither; a bundle without wandAttributes installs an empty object.
     */
    public static void accept(JsonObject source) {
        Snapshot next = decode(source);
        WandAttributes.accept(source.has("wandAttributes") ? source.getAsJsonObject("wandAttributes")
                : new JsonObject());
        client = next;
    }

    public static Snapshot decode(JsonObject source) {
        return decode(source, TCAspects.catalog());
    }

    /**
     * Merges categories by key, then checks that every cross-reference resolves; any failure
     * throws, and the returned snapshot holds a deep copy of source.
     */
    public static Snapshot decode(JsonObject source, AspectCatalog aspects) {
        // LinkedHashMap keeps each key at the position of its first occurrence, so merged
        // categories keep their original order.
        LinkedHashMap<String, ResearchCatalog.Category> merged = new LinkedHashMap<>();
        for (JsonElement element : source.getAsJsonArray("categories")) {
            ResearchCatalog.Category category = ResearchCatalog.decodeCategory(element.getAsJsonObject());
            ResearchCatalog.Category existing = merged.get(category.key());
            if (existing != null) {
                // Categories sharing a key are merged; their artwork must agree.
                if (!existing.icon().equals(category.icon())
                        || !existing.background().equals(category.background())) {
                    throw new IllegalArgumentException(
                            "Conflicting research category artwork: " + category.key());
                }
                // Research of the later entry is appended after the earlier entry's research. The
                // later modId wins only when it matches the namespace of the shared icon; for
                // example, entries with modId a and b whose icon is in namespace a keep a.
                ArrayList<ResearchDefinition> combined = new ArrayList<>(existing.research());
                combined.addAll(category.research());
                category = new ResearchCatalog.Category(
                        existing.key(), existing.icon(), existing.background(), combined,
                        category.modId().equals(ResearchOrigins.namespace(category.icon()))
                                ? category.modId() : existing.modId());
            }
            merged.put(category.key(), category);
        }
        ResearchCatalog catalog = new ResearchCatalog(List.copyOf(merged.values()), aspects);
        // Every parent list, whether plain, hidden or any-of, is checked against the catalog with
        // require.
        for (ResearchDefinition definition : catalog.all()) {
            for (String parent : definition.parents()) catalog.require(parent);
            for (String parent : definition.hiddenParents()) catalog.require(parent);
            for (String parent : definition.parentsAny()) catalog.require(parent);
            for (ResearchDefinition.Stack stack : definition.triggers().items().orElse(List.of())) {
                // Validate tags and NBT here so invalid data fails at resource load.
                stack.ore().ifPresent(ResearchClues::materialTag);
                ResearchClues.readNbt(stack.nbt());
            }
        }
        // Pages are validated against the catalog, then each page's aspect keys and optional
        // research key are checked individually.
        ResearchPages pages = ResearchPages.decode(source.getAsJsonArray("pages"));
        pages.validate(catalog);
        for (List<ResearchPage> bookPages : pages.entries().values()) {
            for (ResearchPage page : bookPages) {
                page.aspects().keySet().forEach(aspects::require);
                page.research().ifPresent(catalog::require);
            }
        }
        // Recipes are decoded last because they are validated against the decoded pages.
        ResearchPageRecipes recipes = ResearchPageRecipes.decode(source.getAsJsonArray("recipes"));
        recipes.validate(pages);
        return new Snapshot(catalog, pages, recipes, source.deepCopy());
    }

    /**
     * Decodes the pack twice with tutorials off: once as read, and once with amendments applied
     * for the currently loaded mods. An error in either form is thrown here, and both results are
     * discarded.
     */
    public static void validatePack(ResourceManager manager) {
        JsonObject source = readBundle(manager);
        decode(tutorials(source, false));
        JsonObject amended = ResearchAmendments.materialize(
                source,
                ModList.get()::isLoaded,
                entry -> CraftingHelper.processConditions(entry, "conditions", ICondition.IContext.EMPTY));
        decode(tutorials(amended, false));
    }

    @Override
    protected JsonObject m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        return readBundle(manager);
    }

    /**
     * Assemble the server/client interchange object from the pack's research data.
     */
    private static JsonObject readBundle(ResourceManager manager) {
        // Each key holds the concatenated entries of one data directory, read in sorted file
        // order.
        JsonObject source = new JsonObject();
        source.add("categories", read(manager, "research_catalog", "categories"));
        source.add("pages", read(manager, "research_pages", "entries"));
        source.add("recipes", read(manager, "research_page_recipes", "entries"));
        source.add("additions", read(manager, "research_page_additions", "entries"));
        source.add("changes", read(manager, "research_changes", "entries"));
        source.add("replacements", read(manager, "research_text_replacements", "entries"));
        source.add("recipeBindings", ResearchPackEdits.bindings(manager));
        // Contributors run before and after the additions step, and pack patches are applied
        // between the first contributor phase and the additions.
        source = ResearchDataContributors.apply(ResearchDataContributors.Phase.BEFORE_ADDITIONS, source);
        ResearchPackEdits.apply(
                source, read(manager, "research_patches", "entries"));
        return ResearchDataContributors.apply(ResearchDataContributors.Phase.AFTER_ADDITIONS,
                ResearchPageAdditions.apply(source));
    }

    /**
     * Concatenates the type array of every .json file under directory, sorted by resource
     * location, so the result does not depend on the order in which files are listed.
     */
    private static JsonArray read(ResourceManager manager, String directory, String type) {
        JsonArray result = new JsonArray();
        manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json"))
                .entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                    // Any failure inside, including the explicit checks below and a missing format
                    // field, is rethrown with the file's location attached.
                    try (var reader = entry.getValue().m_215508_()) {
                        JsonObject document = JsonParser.parseReader(reader).getAsJsonObject();
                        // Surface a script error reported for the file.
                        if (document.has("script_error")) {
                            throw new IllegalArgumentException(document.get("script_error").getAsString());
                        }
                        // Only format 1 is supported.
                        if (document.get("format").getAsInt() != 1) {
                            throw new IllegalArgumentException("Unsupported research format");
                        }
                        // Page files get missing ids filled in from the namespace of the file that
                        // holds them.
                        if (directory.equals("research_pages")) {
                            BookDefinitionMigration.upgradeMissingIds(
                                    document.getAsJsonArray(type), entry.getKey().m_135827_());
                        }
                        if (directory.equals("research_catalog")) {
                            // Record the file's namespace on each category entry.
                            ResearchOrigins.annotate(document.getAsJsonArray(type),
                                    entry.getKey().m_135827_());
                        }
                        result.addAll(document.getAsJsonArray(type));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Invalid research file: " + entry.getKey(), e);
                    }
                });
        return result;
    }

    @Override
    protected void m_5787_(JsonObject source, ResourceManager manager, ProfilerFiller profiler) {
        if (configurationReady) {
            publish(source);
        } else {
            // Configuration is not ready yet; decode without tutorials until
            // the server start event publishes the full data.
            server = decode(tutorials(source, false));
        }
        // Stored only after decoding succeeded, so a failing reload leaves the previous raw bundle
        // for later republishing.
        rawServer = source.deepCopy();
    }
}
