/*
 * Supplies item aspect data to the server from JSON files under "item_aspects" and from rules
 * inferred at runtime. A reload decodes those files into rules and wraps them in a resolver
 * published through the volatile `direct` field. `inference` rebuilds that resolver from the
 * stored authored rules plus the inferred ones. `baseSession` builds one shared
 * ItemBaseAspectSession per combination of input data instances and reuses it until any of those
 * instances is replaced. Tag updates and server stop drop the cached session, and stop also drops
 * the resolver.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorItemResolver;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.ServerAspectData;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ItemAspects {
    /**
     * Volatile so `directResolver` and `baseSession` can read it without taking the class lock
     * that writers hold.
     */
    private static volatile ItemAspectResolver direct;
    /**
     * Read once without the lock in `baseSession` and again inside it, which is why it must be
     * volatile.
     */
    private static volatile SessionCache cached;
    /**
     * Rules and files kept from the last reload, so `inference` can rebuild the resolver without
     * rereading resources.
     */
    private static List<ItemAspectRule> authoredRules = List.of();
    private static Map<ResourceLocation, JsonElement> authoredFiles = Map.of();
    /**
     * Records the exact input instances a session was built from; `baseSession` compares them by
     * reference to decide reuse.
     */
    private record SessionCache(LegacyItemIdentity identity, RecipeAspectData recipes, AspectCatalog catalog,
            ItemAspectResolver direct, PotionAspectData potions, RecipeAspectData crafting,
            ItemBaseAspectSession session) { }

    @SubscribeEvent
    public static synchronized void tagsUpdated(TagsUpdatedEvent event) {
        // New tags can change tag-based rule matches, so the cached session and the resolver's tag
        // cache are both discarded.
        cached = null;
        if (direct != null) direct.clearTagCache();
        ItemStackAspects.tagsUpdated();
    }

    private ItemAspects() { }

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        direct = null;
        cached = null;
        EditorResources.clear();
    }

    /**
     * Throws until a reload has been applied, and again after `stopped`.
     */
    public static ItemAspectResolver directResolver() {
        var current = direct;
        if (current == null) throw new IllegalStateException("Item aspect data has not loaded");
        return current;
    }

    public static Optional<AspectAmounts> direct(ItemStack stack) {
        if (stack.m_41619_()) return Optional.empty();
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item with no registry key has no aspects rather than an error.
        if (id == null) return Optional.empty();
        // Tag strings from rules are parsed as ResourceLocations and tested against this stack's
        // own tags.
        return directResolver().resolve(id.toString(), tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag))), stack.m_41783_());
    }


    /**
     * Reads all six inputs before locking, so a session is only reused when every one is the same
     * instance as when it was built.
     */
    public static ItemBaseAspectSession baseSession() {
        var identity = LegacyItemMappings.identity();
        var recipes = RecipeAspects.data();
        var catalog = TCAspects.catalog();
        var resolver = directResolver();
        var potions = PotionAspects.data();
        var crafting = RuntimeCraftingAspects.data();
        var snap = cached;
        if (snap != null && snap.identity() == identity && snap.recipes() == recipes && snap.catalog() == catalog
                && snap.direct() == resolver && snap.potions() == potions && snap.crafting() == crafting) return snap.session();
        // Double-checked: another thread may have built a matching session while this one waited
        // for the lock.
        synchronized (ItemAspects.class) {
            snap = cached;
            if (snap != null && snap.identity() == identity && snap.recipes() == recipes && snap.catalog() == catalog
                    && snap.direct() == resolver && snap.potions() == potions && snap.crafting() == crafting) return snap.session();
            // Tags are tested on the registry item named by the id, not on a particular stack.
            var session = new ItemBaseAspectSession(identity, recipes, catalog, resolver,
                (id, tag) -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))
                    .m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))),
                PotionAspects::decorate, crafting);
            // Keyed by the inputs read before the lock; if one changed meanwhile, the next call
            // sees a mismatch and rebuilds.
            cached = new SessionCache(identity, recipes, catalog, resolver, potions, crafting, session);
            return session;
        }
    }

    /**
     * Authored rules come first, then the inferred ones; editor data is taken from
     * `EditorResources.server()` instead of being reloaded.
     */
    public static synchronized void inference(List<ItemAspectRule> additional) {
        var rules = new ArrayList<>(authoredRules);
        rules.addAll(additional);
        direct = new EditorItemResolver(
                new ItemAspectResolver(rules, TCAspects.catalog(), false, InferenceLimits.server(), AspectRegistryTargets.itemTags()),
                EditorResources.server(),
                TCAspects.catalog(),
                (id, tag) -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))
                        .m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));
        // A new resolver instance already fails the reference check in `baseSession`; clearing
        // here drops the old session at once.
        cached = null;
        // Sync the authored files together with the inferred rules.
        var files = new TreeMap<>(authoredFiles);
        // The inferred rules travel as one extra entry under a fixed id, replacing any authored
        // file with that id; the TreeMap keeps entries sorted by id.
        files.put(ResourceLocation.parse("thaumcraft:advanced_inference"),
                ItemAspectJson.encode(additional));
        ServerAspectData.capture("item_aspects", files);
    }
    /**
     * Reads every JSON file under the "item_aspects" resource directory.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "item_aspects"); }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                ProfilerFiller profiler) {
            var rules = new ArrayList<ItemAspectRule>();
            // Sorting by file id makes rule order independent of the map's iteration order.
            files.entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> rules.addAll(ItemAspectJson.decodeKnown(
                        entry.getValue(), TCAspects.catalog(), AspectRegistryTargets::item)));
            direct = new EditorItemResolver(
                    new ItemAspectResolver(rules, TCAspects.catalog(), false, InferenceLimits.server(), AspectRegistryTargets.itemTags()),
                    EditorResources.load(manager),
                    TCAspects.catalog(),
                    (id, tag) -> ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))
                            .m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));
            // Replacing the stored rules means earlier inferred rules are gone until `inference`
            // runs again.
            authoredRules = List.copyOf(rules);
            authoredFiles = Map.copyOf(files);
            // Only authored files are captured here; `inference` later adds the inferred entry.
            ServerAspectData.capture("item_aspects", files);
            VelleNix.LOGGER.info("Loaded {} direct item aspect rules for {} items",
                    direct.ruleCount(), direct.itemCount());
        }
    }
}
