/*
 * Keeps the server's entity aspect rules and answers what aspects an entity carries. On each data
 * reload, the nested listener builds a resolver from the "entity_aspects" JSON files and the
 * "entity_aspect_contributions" files. It stores that resolver in static fields and publishes the
 * raw files through ServerAspectData. Lookups turn an entity into an EntityFacts record and ask
 * the shared resolver for a result. Editor-supplied amounts and then override rules are layered on
 * top of that result. A reload must happen before any lookup or call to inference, and a server
 * stop clears the live resolver again.
 */
package vellenix.aspect.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.BrainyZombieEntity;
import vellenix.content.GolemEntity;
import vellenix.content.PechEntity;
import vellenix.content.WispEntity;

public class EntityAspects {
    /**
     * Live resolver, read once into a local by resolver(). It is null before the first reload and
     * after a server stop.
     */
    private static volatile EntityAspectResolver resolver;
    /**
     * Last resolver built by a reload, without inference rules. inference always starts from this
     * one, so extra rules from an earlier call are replaced rather than piled up.
     */
    private static EntityAspectResolver authored;
    private static Map<ResourceLocation, JsonElement> authoredFiles = Map.of();

    public static void inference(List<EntityAspectRule> extra) {
        // Depends on a prior reload, since authored is null until then.
        resolver = authored.withAdditional(extra);
        // The sorted copy gives a stable file order. The inference entry replaces any authored
        // file with the same id.
        TreeMap<ResourceLocation, JsonElement> files = new TreeMap<>(authoredFiles);
        files.put(ResourceLocation.parse("thaumcraft:advanced_inference"), EntityAspectJson.encode(extra));
        ServerAspectData.capture("entity_aspects", files);
    }

    private EntityAspects() {}

    public static void addReloadListener(final AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(final ServerStoppedEvent event) {
        resolver = null;
    }

    public static EntityAspectResolver resolver() {
        EntityAspectResolver current = resolver;
        // Callers that run before load or after stop fail loudly here instead of getting an empty
        // answer.
        if (current == null) throw new IllegalStateException("Entity aspect data has not loaded");
        return current;
    }

    public static Optional<EntityAspectResolver.Result> resolve(Entity entity) {
        Optional<EntityAspectResolver.Result> base = resolveBeforeOverrides(entity);
        String id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        List<AspectOverrides.Rule> rules =
                EditorResources.overrides().match("entity", id, EditorResources.entityTags(entity.m_6095_()), null);
        // With no matching override rules, the pre-override result is returned unchanged,
        // including an empty one.
        if (rules.isEmpty()) return base;
        // The base aspects are handed over lazily. orElseThrow assumes apply yields a value once
        // at least one rule matched.
        AspectAmounts value =
                AspectOverrides.apply(rules, () -> base.map(EntityAspectResolver.Result::aspects), TCAspects.catalog())
                        .orElseThrow();
        return Optional.of(new EntityAspectResolver.Result(
                value,
                base.map(EntityAspectResolver.Result::legacyIdentity).orElse("modern:entity:" + id)));
    }

    public static Optional<EntityAspectResolver.Result> resolveBeforeOverrides(Entity entity) {
        Optional<EntityAspectResolver.Result> base = resolveOriginal(entity);
        // An editor entry replaces the base aspects wholesale but keeps the base identity when
        // there is one.
        Optional<AspectAmounts> edited = EditorResources.entity(entity.m_6095_());
        return edited.isEmpty() ? base : Optional.of(new EntityAspectResolver.Result(
                edited.get(),
                base.map(EntityAspectResolver.Result::legacyIdentity).orElse("modern:entity:" + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))));
    }

    private static Optional<EntityAspectResolver.Result> resolveOriginal(Entity entity) {
        // Wisps skip the table lookup: their amounts are 2 of their tagged aspect, 1 praecantatio
        // and 1 aer. An unknown tag gives an empty result.
        if (entity instanceof WispEntity wisp) {
            // A wisp's aspects come from its own aspect tag plus Praecantatio and Aer.
            var base = TCAspects.catalog().find(wisp.aspectTag()).map(aspect -> new EntityAspectResolver.Result(new AspectAmounts()
                    .add(aspect, 2).add(TCAspects.catalog().require("praecantatio"), 1).add(TCAspects.catalog().require("aer"), 1),
                    "Thaumcraft.WispType" + aspect.tag()));
            // Registered contributions are still added on top. orElseThrow fails if the wisp's
            // type has no registry key.
            return base.map(value -> resolver().contribute(facts(entity).orElseThrow(), value));
        }
        // Any other entity with no registry key resolves to empty.
        return facts(entity).flatMap(resolver()::resolve);
    }

    public static Optional<String> legacyName(Entity entity) {
        // Every wisp shares this one legacy name, unlike the per-tag identity used in
        // resolveOriginal.
        if (entity instanceof WispEntity) return Optional.of("Thaumcraft.Wisp");
        return facts(entity).flatMap(resolver()::legacyName);
    }

    private static Optional<EntityFacts> facts(Entity entity) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (type == null) return Optional.empty();
        // Non-matching entity kinds fall back to null, false, -1 or "" in their slots, so the
        // resolver sees one shape for every entity.
        return Optional.of(new EntityFacts(
                type.toString(),
                entity instanceof Player player ? player.m_36316_().getName() : null,
                entity instanceof LivingEntity living && living.m_6162_(),
                entity instanceof ZombieVillager || entity instanceof BrainyZombieEntity zombie && zombie.villager(),
                entity instanceof Creeper creeper && creeper.m_32310_() == 1,
                entity instanceof Creeper ignitedCreeper && ignitedCreeper.m_7090_(),
                entity instanceof Boat boat && boat.m_28554_() == Boat.Type.OAK,
                entity instanceof PechEntity pech ? pech.profession() : -1,
                entity instanceof GolemEntity golem
                        ? (golem.configuration().customMaterial() == null
                        ? golem.configuration().material().name()
                        : golem.configuration().customMaterial().toString())
                        : ""));
    }

    /**
     * Registered through addReloadListener and runs on every datapack reload.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "entity_aspects");
        }

        @Override
        protected void apply(final Map<ResourceLocation, JsonElement> files, final ResourceManager manager, final ProfilerFiller profiler) {
            // Files are passed in id order so the tables do not depend on map iteration order. An
            // id that parses to null or names an unregistered entity type counts as unknown.
            EntityAspectJson.Tables tables = EntityAspectJson.tablesKnown(
                    new TreeMap<>(files).values(), TCAspects.catalog(),
                    id -> {
                        ResourceLocation rl = ResourceLocation.m_135820_(id);
                        return rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl);
                    });
            List<EntityAspectContributions.Entry> additions = new ArrayList<>();
            TreeMap<ResourceLocation, JsonElement> contributionFiles = new TreeMap<>();
            // Only .json resources are read, and they are read in id order, so contributions are
            // appended deterministically.
            manager.m_214159_("entity_aspect_contributions", id -> id.m_135815_().endsWith(".json"))
                    .entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> {
                        try (BufferedReader reader = entry.getValue().m_215508_()) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            String path = entry.getKey().m_135815_();
                            // Strips the folder prefix and the five-character ".json" suffix, e.g.
                            // "entity_aspect_contributions/zombie.json" becomes "zombie" in the
                            // same namespace.
                            contributionFiles.put(new ResourceLocation(entry.getKey().m_135827_(), path.substring("entity_aspect_contributions/".length(), path.length() - 5)), json);
                            additions.addAll(EntityAspectContributions.decode(json,
                                    id -> ForgeRegistries.ENTITY_TYPES.containsKey(ResourceLocation.parse(id))));
                        } catch (Exception e) {
                            // One bad contribution file aborts the whole reload and names the file
                            // that failed.
                            throw new IllegalArgumentException("Invalid entity contribution " + entry.getKey(), e);
                        }
                    });
            resolver = new EntityAspectResolver(tables, TCAspects.catalog(),
                    new EntityAspectContributions(additions, TCAspects.catalog()));
            // authored is the same instance as the live resolver until inference swaps the live
            // one.
            authored = resolver;
            authoredFiles = Map.copyOf(files);
            // The raw files are published after the fields are set, so what is shared matches the
            // resolver now in use.
            ServerAspectData.capture("entity_aspects", files);
            ServerAspectData.capture("entity_aspect_contributions", contributionFiles);
            VelleNix.LOGGER.info("Loaded {} entity aspect rules", tables.rules().size());
        }
    }
}
