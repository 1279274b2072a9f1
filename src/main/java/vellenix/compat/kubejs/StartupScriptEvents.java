/*
 * Gathers pack-defined aspects, wand rods and caps, focus upgrades and golem materials and tasks
 * from KubeJS startup events, building each one through fluent setters into a JSON row. The static
 * publish passes each Definitions container over its rows: it validates each definition, hands the
 * surviving rows to StartupDefinitionSources with a reference-check callback, and queues installer
 * runnables for the caller to run. A definition shares one rejected flag across these phases, so a
 * failure in validate, validateReferences or install logs a warning and shuts it out of the later
 * ones. Golem materials and tasks are registered as soon as the script calls them, and their rows
 * only feed the fingerprint. Script callbacks run through observe, which logs their runtime
 * exceptions.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.rhino.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import vellenix.aspect.AspectDefinitions;
import vellenix.content.GolemEntity;
import vellenix.content.GolemMaterial;

import thaumcraft.api.data.StartupDefinitionSources;
import thaumcraft.api.data.StartupDefinitions;
import thaumcraft.api.golems.GolemApi;
import thaumcraft.api.wands.FocusUpgradeType;
import thaumcraft.api.wands.WandRod;

public final class StartupScriptEvents {
    private StartupScriptEvents() {
    }

    /**
     * Only pack-owned ids pass. An id with no colon, the minecraft or thaumcraft namespace, or the
     * id of any loaded mod throws. For example, "mypack:fire" passes when no mod is named mypack,
     * but "fire" fails.
     */
    private static ResourceLocation packId(String raw) {
        ResourceLocation id = ResourceLocation.parse(raw);
        if (!raw.contains(":") || id.m_135827_().equals("minecraft") || id.m_135827_().equals("thaumcraft")
                || ModList.get().getMods().stream().anyMatch(mod -> mod.getModId().equals(id.m_135827_()))) {
            throw new IllegalArgumentException("Use a new pack namespace for " + raw);
        }
        return id;
    }

    /**
     * Turns a short texture id into a full texture path under textures/ ending in .png, leaving
     * either part alone when it is already there. For example, "mypack:item/rod" becomes
     * "mypack:textures/item/rod.png", and "mypack:textures/a.png" is unchanged.
     */
    private static String texture(String raw) {
        ResourceLocation id = ResourceLocation.parse(raw);
        String path = id.m_135815_();
        if (!path.startsWith("textures/")) {
            path = "textures/" + path;
        }
        if (!path.endsWith(".png")) {
            path += ".png";
        }
        return ResourceLocation.fromNamespaceAndPath(id.m_135827_(), path).toString();
    }

    private static JsonArray strings(String... values) {
        JsonArray rows = new JsonArray();
        for (String value : values) {
            rows.add(value);
        }
        return rows;
    }

    /**
     * Holds one kind of definition keyed by normalized id. The LinkedHashMap keeps script order,
     * so rows are published in the order the script created them.
     */
    private static final class Definitions<T extends Definition> {
        final Map<String, T> values = new LinkedHashMap<>();

        /**
         * The duplicate check throws straight into the script call. Each kind has its own
         * container, so a rod and a cap may share an id.
         */
        T add(T item) {
            if (values.putIfAbsent(item.id, item) != null)
                throw new IllegalArgumentException("Duplicate startup definition " + item.id);
            return item;
        }

        /**
         * A definition whose validate throws is rejected before its row is added, so its row never
         * reaches StartupDefinitionSources. The installer is still queued only for those that
         * passed.
         */
        void publish(String kind, List<Runnable> installers) {
            JsonArray rows = new JsonArray();
            for (T value : values.values()) {
                try {
                    value.validate();
                    rows.add(value.row);
                    // The rejected flag is read when the installer runs, not when it is queued, so
                    // a rejection made by the reference check before that point also skips
                    // install.
                    installers.add(() -> {
                        if (!value.rejected) {
                            try {
                                value.install();
                            } catch (RuntimeException ex) {
                                value.error(ex);
                            }
                        }
                    });
                } catch (RuntimeException ex) {
                    value.error(ex);
                }
            }
            // This must match the field name each Definition subclass passes to its constructor:
            // Upgrade stores its id under "key", and every other kind uses "tag".
            String key = kind.equals("focus_upgrades") ? "key" : "tag";
            StartupDefinitionSources.registerScriptRows(kind, rows, (row, all) -> {
                // The returned boolean tells the source whether this definition is still accepted
                // after its references are checked.
                T value = values.get(row.get(key).getAsString());
                if (!value.rejected) {
                    try {
                        value.validateReferences(all);
                    } catch (RuntimeException ex) {
                        value.error(ex);
                    }
                }
                return !value.rejected;
            });
        }
    }

    public static final class AspectTypes extends EventJS {
        private final Definitions<AspectType> entries = new Definitions<>();

        public AspectType create(String id) {
            return entries.add(new AspectType(id));
        }
    }

    public static final class AspectType extends Definition {
        AspectType(String id) {
            super(id, "tag", "aspects/");
            // The length limit applies to the full namespaced string passed in, so "mypack:"
            // counts toward the 64 characters.
            if (id.length() > 64)
                throw new IllegalArgumentException("Aspect tag exceeds 64 characters: " + id);
            // These defaults give a white aspect with no components, chat colour "f" and blend
            // factor 1 until the script overrides them.
            row.addProperty("color", 0xffffff);
            row.add("components", new JsonArray());
            row.addProperty("chatColor", "f");
            row.addProperty("blendFactor", 1);
        }

        /**
         * Only 24-bit RGB is accepted, so 0x1000000 or any negative value throws here at script
         * time.
         */
        public AspectType color(int rgb) {
            if (rgb < 0 || rgb > 0xffffff)
                throw new IllegalArgumentException("color must be 0x000000..0xffffff");
            row.addProperty("color", rgb);
            return this;
        }

        /**
         * The two tags are stored as given. Whether they exist, and whether they form cycles, is
         * checked only later in validateReferences.
         */
        public AspectType components(String left, String right) {
            row.add("components", StartupScriptEvents.strings(left, right));
            return this;
        }

        public AspectType texture(String path) {
            row.addProperty("texture", StartupScriptEvents.texture(path));
            return this;
        }

        public AspectType chatColor(String color) {
            row.addProperty("chatColor", color);
            return this;
        }

        public AspectType blendFactor(int factor) {
            row.addProperty("blendFactor", factor);
            return this;
        }

        /**
         * Indexes every published row by tag, then walks this aspect's component graph depth
         * first. The walk starts from this aspect's own tag, so the aspect's own row must be among
         * the rows passed in.
         */
        @Override
        void validateReferences(JsonArray all) {
            HashMap<String, JsonObject> byId = new HashMap<>();
            all.forEach(element -> {
                JsonObject row = element.getAsJsonObject();
                byId.put(row.get("tag").getAsString(), row);
            });
            checkParents(id, byId, new HashSet<>(), new HashSet<>(),
                    StartupDefinitions.rules().allowAspectCycles());
        }

        /**
         * path holds the tags on the current chain and complete holds the tags already proven
         * sound. The two sets are shared across the recursion.
         */
        private static void checkParents(String tag, Map<String, JsonObject> rows, Set<String> path,
                Set<String> complete, boolean allowCycles) {
            // A tag reached again through another branch is checked only once. For example, if a
            // has components b and c, and b also lists c, then c is walked under b and skipped
            // when it is reached from a.
            if (complete.contains(tag))
                return;
            // Meeting a tag that is already on the current chain means the graph has a cycle. For
            // example, with a→b and b→a, the walk holds {a,b} and re-adding a fails. When the
            // rules allow cycles, only this branch stops.
            if (!path.add(tag)) {
                if (!allowCycles)
                    throw new IllegalArgumentException("Cyclic aspect components at " + tag);
                return;
            }
            // Caps the chain at 256 tags, which limits how deep the recursion can go.
            if (path.size() > 256)
                throw new IllegalArgumentException("Aspect component chain exceeds the catalog depth limit");
            JsonObject definition = rows.get(tag);
            if (definition == null)
                throw new IllegalArgumentException("Unknown component aspect " + tag);
            for (JsonElement parent : definition.getAsJsonArray("components"))
                checkParents(parent.getAsString(), rows, path, complete, allowCycles);
            // The tag leaves the chain before it is marked complete, so later branches treat it as
            // done rather than as a cycle.
            path.remove(tag);
            complete.add(tag);
        }
    }

    public static final class WandPartsEvent extends EventJS {
        private final Definitions<Rod> rods = new Definitions<>();
        private final Definitions<Cap> caps = new Definitions<>();

        public Rod rod(String id, int capacity) {
            return rods.add(new Rod(id, capacity));
        }

        public Cap cap(String id, double cost) {
            return caps.add(new Cap(id, cost));
        }
    }

    /**
     * The self-typed parameter lets the shared setters return Rod or Cap, so a script can chain
     * setters specific to the subclass.
     */
    public static abstract class Part<T extends Part<T>> extends Definition {
        Part(String id, String prefix) {
            // The default texture takes the part's path under models/wand_<prefix>_. For example,
            // the rod "mypack:gold" gets "mypack:textures/models/wand_rod_gold.png".
            super(id, "tag", "models/wand_" + prefix + "_");
        }

        abstract T self();

        public T texture(String path) {
            row.addProperty("texture", StartupScriptEvents.texture(path));
            return self();
        }

        /**
         * Parsing normalizes the item id and throws on malformed input. An id with no namespace is
         * stored with the minecraft namespace.
         */
        public T item(String item) {
            row.addProperty("item", ResourceLocation.parse(item).toString());
            return self();
        }

        public T research(String key) {
            row.addProperty("research", key);
            return self();
        }

        public T craftCost(int cost) {
            if (cost < 0 || cost > 10000)
                throw new IllegalArgumentException("craftCost must be 0..10000");
            row.addProperty("craftCost", cost);
            return self();
        }

        /**
         * A part with no item() call is rejected during publish.
         */
        @Override
        void validate() {
            if (!row.has("item"))
                throw new IllegalArgumentException("Missing wand component item");
        }
    }

    public static final class Rod extends Part<Rod> {
        private BiConsumer<ItemStack, ServerPlayer> update;

        /**
         * Capacity must be between 1 and 14316557. Anything outside that range throws when the
         * script creates the rod.
         */
        Rod(String id, int capacity) {
            super(id, "rod");
            if (capacity < 1 || capacity > 14316557)
                throw new IllegalArgumentException("Invalid wand capacity: " + capacity);
            row.addProperty("capacity", capacity);
        }

        @Override
        Rod self() {
            return this;
        }

        public Rod staff(boolean value) {
            row.addProperty("staff", value);
            return this;
        }

        public Rod regenerates(String aspect) {
            row.addProperty("regenerates", aspect);
            return this;
        }

        /**
         * A later call replaces the earlier handler. With no handler, install registers nothing.
         */
        public Rod onUpdate(BiConsumer<ItemStack, ServerPlayer> handler) {
            update = handler;
            return this;
        }

        @Override
        void validateReferences(JsonArray all) {
            // The regenerated aspect is checked against AspectDefinitions.bundled(), not against
            // the pack rows in all.
            if (row.has("regenerates")) {
                AspectDefinitions.bundled().require(row.get("regenerates").getAsString());
            }
        }

        @Override
        void install() {
            if (update != null) {
                WandRod.registerUpdate(id, (stack, player) -> {
                    // The handler runs only for server players, and only when the player's
                    // f_19797_ is a multiple of 20. Its exceptions are logged and the rod stays
                    // registered.
                    if (player instanceof ServerPlayer server && player.f_19797_ % 20 == 0) {
                        StartupScriptEvents.observe("wand onUpdate", id, () -> update.accept(stack, server));
                    }
                });
            }
        }
    }

    public static final class Cap extends Part<Cap> {
        Cap(String id, double cost) {
            super(id, "cap");
            row.addProperty("cost", cost(cost));
            row.add("aspectCosts", new JsonObject());
        }

        /**
         * A cost must be finite, non-negative and no greater than Float.MAX_VALUE. This check is
         * shared by the base cost and by each aspect multiplier.
         */
        private static double cost(double cost) {
            if (!Double.isFinite(cost) || cost < 0 || cost > Float.MAX_VALUE)
                throw new IllegalArgumentException("Invalid cost: " + cost);
            return cost;
        }

        @Override
        Cap self() {
            return this;
        }

        /**
         * Calling this again with the same aspect replaces the earlier multiplier in the JSON
         * object.
         */
        public Cap aspectCost(String aspect, double multiplier) {
            row.getAsJsonObject("aspectCosts").addProperty(aspect, cost(multiplier));
            return this;
        }

        @Override
        void validateReferences(JsonArray all) {
            for (String tag : row.getAsJsonObject("aspectCosts").keySet()) {
                AspectDefinitions.bundled().require(tag);
            }
        }
    }

    public static final class FocusUpgrades extends EventJS {
        private final Definitions<Upgrade> upgrades = new Definitions<>();

        public Upgrade create(String id) {
            return upgrades.add(new Upgrade(id));
        }
    }

    /**
     * Unlike the Definitions-based kinds, golem materials and tasks are registered with GolemApi
     * when the script calls them, with no separate validation pass.
     */
    public static final class Golems extends EventJS {
        /**
         * The TreeMap sorts rows by "material/<id>" or "task/<id>", so the fingerprint does not
         * depend on script order. Reusing an id replaces the earlier row.
         */
        private final Map<String, JsonObject> definitions = new TreeMap<>();

        public void material(String raw, JsonObject options) {
            ResourceLocation id = packId(raw);
            // Every field the script leaves out falls back to the legacy wood material.
            GolemApi.Material base = GolemApi.Material.legacy(GolemMaterial.WOOD);
            java.util.Set<String> accepted = java.util.Set.of("health", "armor", "speed", "fireResistant", "upgrades",
                    "carry", "regenerationDelay", "strength", "sinks", "texture");
            // Unknown keys throw, so a misspelled field fails instead of being silently ignored.
            for (String field : options.keySet()) {
                if (!accepted.contains(field))
                    throw new IllegalArgumentException("Unknown golem material field " + field + " for " + id);
            }
            // After the unknown-field check, the resolved material is registered straight away. An
            // exception while reading a field, such as a fractional health value, throws into the
            // script before anything is registered.
            GolemApi.Material material = new GolemApi.Material(
                    integer(options, "health", base.health()),
                    integer(options, "armor", base.armor()),
                    GsonHelper.m_13820_(options, "speed", base.speed()),
                    GsonHelper.m_13855_(options, "fireResistant", base.fireResistant()),
                    integer(options, "upgrades", base.upgrades()),
                    integer(options, "carry", base.carry()),
                    integer(options, "regenerationDelay", base.regenerationDelay()),
                    integer(options, "strength", base.strength()),
                    GsonHelper.m_13855_(options, "sinks", base.sinks()),
                    ResourceLocation.parse(texture(GsonHelper.m_13851_(options, "texture", base.texture().toString()))));
            GolemApi.registerMaterial(id, material);
            // The row records the resolved values, defaults included, not just the options the
            // script supplied.
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            row.addProperty("kind", "material");
            row.addProperty("health", material.health());
            row.addProperty("armor", material.armor());
            row.addProperty("speed", material.speed());
            row.addProperty("fireResistant", material.fireResistant());
            row.addProperty("upgrades", material.upgrades());
            row.addProperty("carry", material.carry());
            row.addProperty("regenerationDelay", material.regenerationDelay());
            row.addProperty("strength", material.strength());
            row.addProperty("sinks", material.sinks());
            row.addProperty("texture", material.texture().toString());
            definitions.put("material/" + id, row);
        }

        /**
         * intValueExact rejects fractional or out-of-range numbers. For example, 20 and 20.0 both
         * give 20, but 2.5 throws.
         */
        private static int integer(JsonObject fields, String name, int fallback) {
            return fields.has(name) ? fields.get(name).getAsBigDecimal().intValueExact() : fallback;
        }

        public void task(String raw, Consumer<GolemEntity> work) {
            ResourceLocation id = packId(raw);
            Objects.requireNonNull(work, "task needs a function");
            GolemApi.registerTask(id, (golem, goals, targets) -> {
                // The goal is added only when golem.m_9236_().f_46443_ is false, and it is given
                // priority 1.
                if (!golem.m_9236_().f_46443_) {
                    goals.m_25352_(1, new Goal() {
                        public boolean m_8036_() {
                            return true;
                        }

                        public boolean m_183429_() {
                            return true;
                        }

                        // The script work runs when the golem's f_19797_ is a multiple of 20.
                        // Failures are logged under the raw id the script passed.
                        public void m_8037_() {
                            if (golem.f_19797_ % 20 == 0)
                                observe("golem task", raw, () -> work.accept(golem));
                        }
                    });
                }
            });
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            row.addProperty("kind", "task");
            definitions.put("task/" + id, row);
        }

        /**
         * With no golem definitions, no "golems" entry is added to the fingerprint. The array is
         * built at this call, and the supplier always returns that same array.
         */
        void publish() {
            if (definitions.isEmpty())
                return;
            JsonArray rows = new JsonArray();
            definitions.values().forEach(rows::add);
            StartupDefinitionSources.includeInFingerprint("golems", () -> rows);
        }
    }

    /**
     * Carries the arguments of a focus installation to a script's onApply handler as one object.
     */
    public static final class InstalledFocus {
        public final ItemStack focus;
        public final net.minecraft.server.level.ServerLevel level;
        public final net.minecraft.core.BlockPos pos;
        public final ServerPlayer player;
        public final int rank;

        InstalledFocus(ItemStack focus, net.minecraft.server.level.ServerLevel level,
                net.minecraft.core.BlockPos pos, ServerPlayer player, int rank) {
            this.focus = focus;
            this.level = level;
            this.pos = pos;
            this.player = player;
            this.rank = rank;
        }
    }

    public static final class Upgrade extends Definition {
        private Consumer<InstalledFocus> applied;

        Upgrade(String id) {
            super(id, "key", "focus_upgrades/");
        }

        public Upgrade aspects(String... tags) {
            row.add("aspects", StartupScriptEvents.strings(tags));
            return this;
        }

        /**
         * Each item is parsed only so that malformed ids throw. The strings are stored exactly as
         * the script wrote them, not normalized.
         */
        public Upgrade foci(String... items) {
            for (String item : items)
                ResourceLocation.parse(item);
            row.add("foci", StartupScriptEvents.strings(items));
            return this;
        }

        /**
         * Each rank must be 1 to 5. Duplicates are kept, and calling this with no ranks leaves an
         * empty array, which validate then rejects.
         */
        public Upgrade ranks(int... ranks) {
            JsonArray values = new JsonArray();
            for (int rank : ranks) {
                if (rank < 1 || rank > 5)
                    throw new IllegalArgumentException("rank must be 1..5");
                values.add(rank);
            }
            row.add("ranks", values);
            return this;
        }

        public Upgrade texture(String path) {
            row.addProperty("texture", StartupScriptEvents.texture(path));
            return this;
        }

        public Upgrade name(String key) {
            row.addProperty("name", key);
            return this;
        }

        public Upgrade description(String key) {
            row.addProperty("description", key);
            return this;
        }

        public Upgrade onApply(Consumer<InstalledFocus> handler) {
            applied = handler;
            return this;
        }

        /**
         * An upgrade needs at least one aspect, one focus item and one rank, otherwise it is
         * rejected before its row is published.
         */
        @Override
        void validate() {
            for (String field : List.of("aspects", "foci", "ranks")) {
                if (!row.has(field) || row.getAsJsonArray(field).isEmpty())
                    throw new IllegalArgumentException("Missing " + field);
            }
        }

        @Override
        void validateReferences(JsonArray all) {
            for (JsonElement tag : row.getAsJsonArray("aspects")) {
                AspectDefinitions.bundled().require(tag.getAsString());
            }
        }

        /**
         * The behavior is registered only when onApply was given. Each installation builds a fresh
         * InstalledFocus and logs, rather than throws, any script error.
         */
        @Override
        void install() {
            if (applied == null)
                return;
            FocusUpgradeType.registerBehavior(id, new FocusUpgradeType.Behavior() {
                @Override
                public void installed(ItemStack focus, net.minecraft.server.level.ServerLevel level,
                        net.minecraft.core.BlockPos pos, ServerPlayer player, int rank) {
                    observe("focus onApply", Upgrade.this.id,
                            () -> Upgrade.this.applied.accept(new InstalledFocus(focus, level, pos, player, rank)));
                }
            });
        }
    }

    /**
     * Publishes the four kinds in a fixed order (aspects, rods, caps, focus upgrades) and returns
     * their installers in that same order. Golems are published separately through Golems.publish.
     */
    static List<Runnable> publish(AspectTypes aspects, WandPartsEvent parts, FocusUpgrades focus) {
        ArrayList<Runnable> callbacks = new ArrayList<>();
        aspects.entries.publish("aspects", callbacks);
        parts.rods.publish("wand_rods", callbacks);
        parts.caps.publish("wand_caps", callbacks);
        focus.upgrades.publish("focus_upgrades", callbacks);
        return callbacks;
    }

    /**
     * Only RuntimeException is caught. A failed callback is logged each time it fails and does not
     * reject the definition it belongs to.
     */
    private static void observe(String action, String id, Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException ex) {
            ScriptType.STARTUP.console.error(action + " for " + id, ex);
        }
    }

    /**
     * Base for the kinds managed by Definitions. It owns the JSON row, the normalized id and the
     * rejected flag that every publish phase checks.
     */
    public abstract static class Definition {
        final String id;
        final JsonObject row = new JsonObject();
        private final String location;
        boolean rejected;

        Definition(String raw, String field, String defaultTexture) {
            ResourceLocation key = packId(raw);
            this.id = key.toString();
            // Records the script source and line that created the definition, so warnings point at
            // the script. Without a current Rhino context, only the id is used.
            Context context = ScriptManager.getCurrentContext();
            int[] line = new int[1];
            String source = context == null ? null : Context.getSourcePositionFromStack(context, line);
            this.location = source == null ? id : source + "#" + line[0] + " " + id;
            // The id is stored under the field the subclass names, and a default texture derived
            // from the id is stored until the script overrides it.
            row.addProperty(field, id);
            row.addProperty("texture",
                    texture(key.m_135827_() + ":" + defaultTexture + key.m_135815_()));
        }

        void validate() {
        }

        void validateReferences(JsonArray all) {
        }

        void install() {
        }

        /**
         * Warns only the first time, then marks the definition rejected. Later failures of the
         * same definition stay silent.
         */
        final void error(RuntimeException error) {
            if (!rejected) {
                ScriptType.STARTUP.console.warn("Skipping startup definition at " + location + ": " + error.getMessage());
            }
            rejected = true;
        }
    }
}
