/*
 * Collects research definitions that server scripts declare through a KubeJS "research" event and
 * turns them into generated JSON data files. Scripts call category, research, modify, hide, note,
 * bind and pageRecipe on one event object, which fills its maps and arrays, while Category, Entry,
 * Fields and Pages are chainable builders that write into JSON rows held by that object. After the
 * scripts return, generate assembles the files and validates them together with the packs already
 * loaded. Only then does it add them to the data pack; if anything fails it writes a single error
 * file instead. register must run before generate, because generate reads the handler that
 * register stores.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.script.data.VirtualKubeJSDataPack;
import dev.latvian.mods.kubejs.util.ConsoleJS;
import dev.latvian.mods.rhino.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

import vellenix.research.ResearchDefinitions;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;

public class ResearchDataEvent extends EventJS {
    /**
     * Set by register and read by generate, so register has to run first.
     */
    private static EventHandler handler;

    /**
     * Keyed by validated name. Insertion order fixes the order of categories, and of their
     * research rows, in the catalog file.
     */
    private final Map<String, Category> categories = new LinkedHashMap<>();
    /**
     * Used here only to reject a second research with the same name. The entries themselves reach
     * the output through their category's list.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * patches, changes, displays and bindings each become a separate file in documents, and each
     * is written only when it is non-empty.
     */
    private final JsonArray patches = new JsonArray();
    private final JsonArray changes = new JsonArray();
    private final JsonArray displays = new JsonArray();
    private final JsonObject bindings = new JsonObject();
    /**
     * Maps each feature name to the script source and line that last declared it, as
     * "source#line". The whole map is printed in the failure message so the failing call can be
     * located.
     */
    private final Map<String, String> scriptLines = new LinkedHashMap<>();

    public static void register(EventGroup group) {
        handler = group.server("research", () -> ResearchDataEvent.class);
    }

    /**
     * Records the server error count before posting, because a failing script callback is logged
     * rather than thrown. A changed count is turned into an exception so that no partial data is
     * added. That case, and any reflection, id or validation failure, ends in the catch, which
     * logs the problem and writes a catalog file that carries only script_error.
     */
    public static void generate(DataPackEventJS pack) {
        if (!handler.hasListeners()) return;
        ResearchDataEvent event = new ResearchDataEvent();
        var server = ConsoleJS.SERVER.errors.size();
        handler.post(event);
        try {
            if (ConsoleJS.SERVER.errors.size() != server) {
                throw new IllegalArgumentException("Research callback failed; see the preceding script error");
            }
            Map<net.minecraft.resources.ResourceLocation, JsonObject> out = event.documents();
            if (out.isEmpty()) return;
            // Validate the generated files together with the packs that are already loaded
            Field field = DataPackEventJS.class.getDeclaredField("wrappedManager");
            field.setAccessible(true);
            var base = new ArrayList<PackResources>(((MultiPackResourceManager) field.get(pack)).m_7536_().toList());
            // The generated documents go into a separate virtual pack appended last, so validation
            // sees them on top of every already loaded pack.
            var next = new VirtualKubeJSDataPack(true);
            out.forEach((id, data) -> next.addData(id, data.toString()));
            base.add(next);
            ResearchDefinitions.validatePack(new MultiPackResourceManager(PackType.SERVER_DATA, base));
            // Files reach the real pack only after validatePack returns; if it throws, none of
            // them are added.
            out.forEach(pack::addJson);
        } catch (ReflectiveOperationException | RuntimeException e) {
            String problem = "Invalid Thaumcraft research in " + event.scriptLines + ": " + e.getMessage();
            ConsoleJS.SERVER.error(problem, e);
            JsonObject failure = new JsonObject();
            failure.addProperty("script_error", problem);
            // Uses the same id as the normal catalog output, so the error file takes the catalog's
            // place.
            pack.addJson(net.minecraft.resources.ResourceLocation.parse(
                    "kubejs:research_catalog/thaumcraft_scripts.json"), failure);
        }
    }

    /**
     * Accepts 1 to 128 characters drawn from letters, digits and _ : . / -, with no "..", and
     * returns the value unchanged. For example, "thaumcraft:ALUMENTUM" passes, while null, "a..b"
     * or "a b" throw.
     */
    private static String key(String value) {
        if (value == null || value.length() > 128 || value.contains("..") || !value.matches("[A-Za-z0-9_:./-]+"))
            throw new IllegalArgumentException("Invalid research key: " + value);
        return value;
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(key(value));
        return array;
    }

    /**
     * Wraps rows as an object holding format 1 and the named array.
     */
    private static JsonObject file(String name, JsonArray entries) {
        JsonObject object = new JsonObject();
        object.addProperty("format", 1);
        object.add(name, entries);
        return object;
    }

    /**
     * Empty arrays are skipped, so no empty file is written. For example, mold research_pages
     * produces kubejs:research_pages/thaumcraft_scripts.json.
     */
    private static void output(Map<net.minecraft.resources.ResourceLocation, JsonObject> out,
                               String mold, String entries, JsonArray value) {
        if (!value.isEmpty())
            out.put(net.minecraft.resources.ResourceLocation.parse("kubejs:" + mold + "/thaumcraft_scripts.json"),
                    file(entries, value));
    }

    /**
     * Does nothing outside a running script context, or when Rhino reports no source. A later call
     * with the same feature name replaces the stored position.
     */
    private void record(String feature) {
        Context context = ScriptManager.getCurrentContext();
        if (context == null) return;
        int[] line = new int[1];
        String source = Context.getSourcePositionFromStack(context, line);
        if (source != null) scriptLines.put(feature, source + "#" + line[0]);
    }

    /**
     * Marks the category as newly defined, so documents emits its icon and background. A category
     * that is only named by research stays an extension. Calling this twice returns the same
     * builder, and it still works after research has created the category.
     */
    public Category category(String name) {
        record(name);
        Category category = categories.computeIfAbsent(key(name), Category::new);
        category.extendsExisting = false;
        return category;
    }

    public Entry research(String name, String category) {
        record(name);
        // The name is validated before the duplicate check. A second research with the same name
        // throws instead of replacing the first.
        if (entries.containsKey(key(name))) throw new IllegalArgumentException("Duplicate script research " + name);
        // Naming a category that was never declared creates it as an extension of an existing
        // category.
        Category design = categories.computeIfAbsent(key(category), Category::new);
        Entry entry = new Entry(name, design);
        entries.put(name, entry);
        design.entries.add(entry);
        return entry;
    }

    /**
     * The consumer fills a fresh Fields, whose row becomes "set"; the row is added even if the
     * consumer sets nothing, giving an empty "set". Here addParents stays a separate member,
     * whereas for new entries documents merges it into parents.
     */
    public void modify(String name, Consumer<Fields> changes) {
        record(name);
        JsonObject row = new JsonObject();
        row.addProperty("research", key(name));
        Fields fields = new Fields();
        changes.accept(fields);
        row.add("set", fields.row);
        if (!fields.addedParents.isEmpty()) row.add("addParents", fields.addedParents);
        patches.add(row);
    }

    public void hide(String name) {
        record(name);
        JsonObject row = new JsonObject();
        row.addProperty("research", key(name));
        row.addProperty("hide", true);
        patches.add(row);
    }

    public void note(String key, JsonObject text) {
        record(key);
        // Only en_us is required; other locales in text are copied through as given.
        if (!text.has("en_us")) throw new IllegalArgumentException("Research note needs en_us fallback");
        JsonObject row = new JsonObject();
        row.addProperty("research", key(key));
        // The suffix counts notes across all keys: the first note anywhere gets note_0 and the
        // next note, on any key, gets note_1.
        row.addProperty("id", "kubejs:" + key + "/note_" + changes.size());
        row.addProperty("kind", "integration");
        row.addProperty("provider", "kubejs");
        JsonObject label = new JsonObject();
        JsonObject labels = new JsonObject();
        labels.addProperty("en_us", "Modpack");
        labels.addProperty("zh_cn", "整合包");
        label.add("localized", labels);
        row.add("provider_name", label);
        JsonObject content = new JsonObject();
        // Deep copy, so later edits by the script to its object do not change the stored text.
        content.add("localized", text.deepCopy());
        row.add("text", content);
        changes.add(row);
    }

    /**
     * A later bind with the same key replaces the earlier recipe list, since JsonObject.add
     * overwrites an existing member.
     */
    public void bind(String key, String... ids) {
        JsonArray recipes = new JsonArray();
        for (String id : ids) recipes.add(AspectsEvent.id(id));
        bindings.add(key(key), recipes);
    }

    /**
     * The spec goes through ResearchPageRecipes.decode, wrapped in a one-element array, at the
     * script call; after that a deep copy is stored.
     */
    public void pageRecipe(JsonObject spec) {
        JsonArray one = new JsonArray();
        one.add(spec);
        ResearchPageRecipes.decode(one);
        displays.add(spec.deepCopy());
    }

    /**
     * Builds every output file from the collected state. Each entry's pageCount and parents are
     * written into its row at this point.
     */
    private Map<net.minecraft.resources.ResourceLocation, JsonObject> documents() {
        Map<net.minecraft.resources.ResourceLocation, JsonObject> docs = new LinkedHashMap<>();
        JsonArray catalog = new JsonArray();
        JsonArray pages = new JsonArray();
        for (Category category : categories.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("key", category.name);
            if (category.extendsExisting) row.addProperty("extend", true);
            else {
                row.addProperty("icon", category.icon);
                row.addProperty("background", category.background);
            }
            JsonArray research = new JsonArray();
            for (Entry entry : category.entries) {
                // pageCount is set here rather than when the entry is created, so pages added
                // later in the script are counted.
                entry.row.addProperty("pageCount", entry.pages.rows.size());
                // Merges addParents into any parents list, keeping existing order and skipping
                // duplicates: parents [A] plus addParents A, B gives [A, B].
                if (!entry.addedParents.isEmpty()) {
                    JsonArray parents = entry.row.has("parents")
                            ? entry.row.getAsJsonArray("parents") : new JsonArray();
                    for (JsonElement parent : entry.addedParents)
                        if (!parents.contains(parent)) parents.add(parent);
                    entry.row.add("parents", parents);
                }
                research.add(entry.row);
                JsonObject rows = new JsonObject();
                rows.addProperty("key", entry.name);
                // An entry with no pages still gets a row with an empty pages array.
                rows.add("pages", entry.pages.rows);
                pages.add(rows);
            }
            row.add("research", research);
            catalog.add(row);
        }
        output(docs, "research_catalog", "categories", catalog);
        output(docs, "research_pages", "entries", pages);
        output(docs, "research_patches", "entries", patches);
        output(docs, "research_changes", "entries", changes);
        output(docs, "research_page_recipes", "entries", displays);
        // Bindings form one object rather than an array, so they are written directly instead of
        // through output.
        if (bindings.size() != 0)
            docs.put(net.minecraft.resources.ResourceLocation.parse(
                    "kubejs:research_recipe_bindings/thaumcraft_scripts.json"), bindings);
        return docs;
    }

    /**
     * The icon and background defaults are emitted only once category() marks the category as new;
     * extensions carry neither.
     */
    public static class Category {
        private final String name;
        private final List<Entry> entries = new ArrayList<>();
        private String icon = "minecraft:book";
        private String background = "thaumcraft:textures/gui/gui_researchback.png";
        /**
         * Stays true for categories created only by research. documents writes those with "extend"
         * in place of icon and background.
         */
        private boolean extendsExisting = true;

        Category(String name) { this.name = name; }

        public Category icon(String icon) {
            this.icon = AspectsEvent.id(icon);
            return this;
        }

        public Category background(String texture) {
            this.background = AspectsEvent.id(texture);
            return this;
        }
    }

    /**
     * Setters write into row, and calling one again replaces that field. addParents is the
     * exception: it accumulates across calls.
     */
    public static class Fields {
        final JsonObject row = new JsonObject();
        final JsonArray addedParents = new JsonArray();

        public Fields aspects(JsonObject value) {
            row.add("aspects", AspectsEvent.quantities(value));
            return this;
        }

        /**
         * Replaces any parents list set earlier; addParents adds without replacing.
         */
        public Fields parents(String... values) {
            row.add("parents", strings(values));
            return this;
        }

        public Fields hiddenParents(String... values) {
            row.add("parentsHidden", strings(values));
            return this;
        }

        public Fields addParents(String... values) {
            addedParents.addAll(strings(values));
            return this;
        }

        public Fields position(int column, int rowValue) {
            row.addProperty("displayColumn", column);
            row.addProperty("displayRow", rowValue);
            return this;
        }

        public Fields complexity(int value) {
            // Accepts 0 to 3 only, so 4 or -1 throws.
            if (value < 0 || value > 3) throw new IllegalArgumentException("complexity must be 0..3");
            row.addProperty("complexity", value);
            return this;
        }

        public Fields warp(int value) {
            if (value < 0) throw new IllegalArgumentException("warp must be nonnegative");
            row.addProperty("warp", value);
            return this;
        }

        public Fields icon(String item) {
            JsonObject value = new JsonObject();
            value.addProperty("item", AspectsEvent.id(item));
            row.add("icon_item", value);
            return this;
        }
    }

    /**
     * Starts from defaults, position 0,0 and a minecraft:book icon, which script calls can
     * overwrite. The overrides narrow the return type so that chained calls keep Entry methods
     * such as pages.
     */
    public static class Entry extends Fields {
        private final String name;
        private final Pages pages;

        Entry(String name, Category category) {
            this.name = name;
            this.pages = new Pages(name);
            row.addProperty("key", name);
            row.addProperty("category", category.name);
            position(0, 0);
            icon("minecraft:book");
        }

        public Entry pages(Consumer<Pages> value) {
            value.accept(pages);
            return this;
        }

        @Override public Entry aspects(JsonObject value) { super.aspects(value); return this; }
        @Override public Entry parents(String... value) { super.parents(value); return this; }
        @Override public Entry hiddenParents(String... value) { super.hiddenParents(value); return this; }
        @Override public Entry addParents(String... value) { super.addParents(value); return this; }
        @Override public Entry position(int column, int row) { super.position(column, row); return this; }
        @Override public Entry complexity(int value) { super.complexity(value); return this; }
        @Override public Entry warp(int value) { super.warp(value); return this; }
        @Override public Entry icon(String item) { super.icon(item); return this; }
    }

    /**
     * Each page is copied, given an id if it lacks one, decoded with ResearchPage and then
     * appended in call order.
     */
    public static class Pages {
        private final String research;
        private final JsonArray rows = new JsonArray();

        Pages(String research) { this.research = research; }

        public Pages page(JsonObject value) {
            JsonObject row = value.deepCopy();
            // The default id uses the page's position, and pages that supplied their own id also
            // count: a third page of X without an id gets kubejs:X/page_2.
            if (!row.has("id")) row.addProperty("id", "kubejs:" + research + "/page_" + rows.size());
            ResearchPage.decode(row);
            rows.add(row);
            return this;
        }

        public Pages text(String id) {
            JsonObject text = new JsonObject();
            text.addProperty("translate", id);
            JsonObject page = new JsonObject();
            page.addProperty("type", "TEXT");
            page.add("text", text);
            return page(page);
        }

        public Pages crafting(String id) { return recipe("NORMAL_CRAFTING", id); }
        public Pages arcane(String id) { return recipe("ARCANE_CRAFTING", id); }
        public Pages crucible(String id) { return recipe("CRUCIBLE_CRAFTING", id); }
        public Pages infusion(String id) { return recipe("INFUSION_CRAFTING", id); }
        public Pages enchantment(String id) { return recipe("INFUSION_ENCHANTMENT", id); }

        /**
         * Builds a reference page pointing at one recipe id. The five public recipe methods differ
         * only in the page type they pass.
         */
        private Pages recipe(String type, String recipe) {
            JsonArray keys = new JsonArray();
            keys.add(AspectsEvent.id(recipe));
            JsonObject value = new JsonObject();
            value.addProperty("kind", "reference");
            value.addProperty("class", "modern");
            value.add("keys", keys);
            JsonObject page = new JsonObject();
            page.addProperty("type", type);
            page.add("recipe", value);
            return page(page);
        }
    }
}
