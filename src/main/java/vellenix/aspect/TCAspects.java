/*
 * Registers the bundled aspect definitions into a custom Forge registry and builds AspectCatalog
 * instances from that registry's contents. register must receive the mod event bus so that
 * registerEntries runs on RegisterEvent and records each bundled tag's id. catalog() caches its
 * result until the registry instance or key count changes, or until an id remap clears the cache.
 */
package vellenix.aspect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IdMappingEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryBuilder;

import thaumcraft.api.data.StartupDefinitions;

/** Authoritative Forge registry of every VelleNix aspect. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class TCAspects {
    private static final DeferredRegister<Aspect> ENTRIES
            = DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("thaumcraft", "aspects"), "thaumcraft");
    public static final Supplier<IForgeRegistry<Aspect>> REGISTRY = ENTRIES.makeRegistry(RegistryBuilder::new);
    /**
     * Keyed by the tag exactly as defined, which may lack a namespace.
     */
    private static final Map<String, ResourceLocation> BUILT_INS = new LinkedHashMap<>();
    private static CatalogCache cached;

    private record CatalogCache(IForgeRegistry<Aspect> registry, int size, AspectCatalog catalog) {}
    /**
     * Any id remapping drops the cache, so the next catalog call rebuilds it.
     */
    @SubscribeEvent
    public static synchronized void remapped(IdMappingEvent event) { cached = null; }
    private static void registerEntries(RegisterEvent event) {
        // RegisterEvent fires once per registry; only the aspects registry is handled here.
        if (!event.getRegistryKey().equals(ENTRIES.getRegistryKey())) return;
        for (var definition : AspectDefinitions.bundled().all()) {
            // A bare tag gets the thaumcraft namespace, so "ignis" becomes thaumcraft:ignis, while
            // "other:x" stays as written.
            var id = ResourceLocation.parse(definition.tag().contains(":") ? definition.tag() : "thaumcraft:" + definition.tag());
            event.register(ENTRIES.getRegistryKey(), id, () -> definition);
            BUILT_INS.put(definition.tag(), id);
        }
    }
    private TCAspects() {}
    public static void register(IEventBus bus) {
        ENTRIES.register(bus);
        bus.addListener(TCAspects::registerEntries);
    }
    public static Aspect get(LegacyAspect definition) { return REGISTRY.get().getValue(BUILT_INS.get(definition.tag())); }
    public static synchronized AspectCatalog catalog() {
        IForgeRegistry<Aspect> registry = REGISTRY.get();
        int size = registry.getKeys().size();
        // A rebuild happens only when the registry object or its key count differs, so swapping
        // contents at the same size reuses the old catalog.
        if (cached != null && cached.registry() == registry && cached.size() == size) return cached.catalog();
        LinkedHashMap<String, Aspect> ordered = new LinkedHashMap<>();
        // Built-ins come first in bundled order, then other entries whose tag is not yet present,
        // so a built-in tag keeps its bundled position.
        BUILT_INS.forEach((tag, id) -> ordered.put(tag, registry.getValue(id)));
        registry.getValues().forEach((Aspect value) -> ordered.putIfAbsent(value.tag(), value));
        AspectCatalog result = new AspectCatalog(ordered.values(),
                StartupDefinitions.rules().allowAspectCycles(), StartupDefinitions.rules().aspectAliases());
        cached = new CatalogCache(registry, size, result);
        return result;
    }
}
