/*
 * Builds the research book's data as JSON and writes it as six category files plus one warp event
 * table when the data generator runs this provider. The run method assembles each category through
 * category(), which stamps the category key onto every row built by research(). research() and the
 * warp helpers all pass their optional name/value pairs through put(). Each category goes to its
 * own file named after its lower-cased key, and the method returns one future joining every write.
 * Research keys link rows across files through parents, siblings and parentsHidden, and
 * ResearchPagesProvider uses the same keys, so renaming a key means changing every row that names
 * it.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * research_catalog: one file per book category, each research with its place in the tree, its
 * parents, the aspects it costs and the warp it gives. The warp events that accumulated warp
 * later sets off (warp_events/defaults.json, also the built-in table) are written here too, as
 * the other half of the forbidden research's price.
 */
public class ResearchCatalogProvider implements DataProvider {
    /**
     * Background texture shared by every category except ELDRITCH, which passes its own.
     */
    private static final String BACKGROUND = "thaumcraft:textures/gui/gui_researchback.png";
    /**
     * Pack output root from the data generator; file() resolves every target path against it.
     */
    private final PackOutput output;

    public ResearchCatalogProvider(PackOutput output) { this.output = output; }

    /**
     * Label the data generator reports for this provider.
     */
    @Override public String m_6055_() { return "Thaumcraft research catalog and warp events"; }

    /**
     * Builds the six categories as in-memory JSON trees first, then queues seven writes through
     * the cache. In each research call the positional arguments are key, display column, display
     * row, page count and complexity; everything after them is name/value pairs.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // BASICS holds the roots of the tree: ASPECTS and KNOWLEDGETYPES name no parents, are
        // flagged isAutoUnlock and have complexity 0 with no aspect cost. NODES here is the parent
        // of BASICTHAUMATURGY in THAUMATURGY, so the chain runs across files.
        var basics = category("BASICS", "thaumcraft:textures/items/thaumonomicon.png", BACKGROUND,
                research("ASPECTS", 0, 0, 1, 0, "icon_resource", "thaumcraft:textures/misc/r_aspects.png", "isRound", true, "isAutoUnlock", true),
                research("KNOWLEDGETYPES", 0, 2, 1, 0, "icon_resource", "thaumcraft:textures/misc/r_knowledge.png", "isRound", true, "isAutoUnlock", true),
                research("NODES", 2, 0, 1, 1, "icon_aspect", "auram", "parents", strings("ASPECTS"),
                        "aspects", RecipeAspectProvider.amounts("aer", 3, "ordo", 3, "auram", 1)),
                research("THAUMOMETER", 2, 2, 1, 1, "icon_aspect", "sensus", "parents", strings("ASPECTS", "KNOWLEDGETYPES"),
                        "aspects", RecipeAspectProvider.amounts("sensus", 2, "ordo", 1), "isSecondary", true),
                // Hidden until a clue: scanning coal, a pig, or something with metallum or bestia.
                research("RESONANCE", 4, 0, 1, 1, "icon_aspect", "sensus", "parents", strings("ASPECTS"),
                        "aspects", RecipeAspectProvider.amounts("sensus", 2, "ordo", 2), "isHidden", true,
                        "itemTriggers", array(item("minecraft:coal")), "entityTriggers", strings("Pig"),
                        "aspectTriggers", strings("metallum", "bestia")),
                research("REVIVAL_ASPECT_RELATIONS", 4, 2, 1, 1, "icon_aspect", "cognitio", "parents", strings("ASPECTS"),
                        "aspects", RecipeAspectProvider.amounts("cognitio", 2, "ordo", 2)),
                research("REVIVAL_RESEARCH_CONNECTIONS", 6, 2, 1, 2, "icon_item", item("thaumcraft:primordial_pearl"), "parents", strings("REVIVAL_ASPECT_RELATIONS"),
                        "aspects", RecipeAspectProvider.amounts("cognitio", 3, "vinculum", 2)),
                research("REVIVAL_LISTENING_GUIDANCE", 0, 4, 1, 1, "icon_aspect", "sensus", "parents", strings("KNOWLEDGETYPES"),
                        "aspects", RecipeAspectProvider.amounts("sensus", 2, "cognitio", 2)),
                research("REVIVAL_RESEARCH_ASSISTANCE", 2, 4, 1, 1, "icon_aspect", "instrumentum", "parents", strings("KNOWLEDGETYPES"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 2, "cognitio", 2)));
        // ELDRITCH passes its own background texture, and all three rows carry isLost. CRIMSON
        // adds 3 warp, while ELDRITCHMINOR and ELDRITCHMAJOR have page count 0 and no aspect cost.
        var eldritch = category("ELDRITCH", "thaumcraft:textures/misc/r_eldritch.png", "thaumcraft:textures/gui/gui_researchbackeldritch.png",
                research("CRIMSON", 0, 0, 1, 3, "icon_item", item("thaumcraft:crimson_rites"), "isLost", true, "warp", 3),
                // Opened by lasting warp (WarpEvents), never researched.
                research("ELDRITCHMINOR", 2, 0, 0, 2, "icon_aspect", "alienis", "isLost", true),
                research("ELDRITCHMAJOR", 4, 0, 0, 3, "icon_aspect", "alienis", "parents", strings("ELDRITCHMINOR"), "isLost", true));
        // THAUMIUM names BASICTHAUMATURGY from the THAUMATURGY file as its parent, and ARTIFICE
        // rows in turn name THAUMIUM, so parents freely cross category files.
        var alchemy = category("ALCHEMY", "thaumcraft:textures/misc/r_crucible.png", BACKGROUND,
                research("THAUMIUM", 0, 0, 0, 1, "icon_item", item("thaumcraft:thaumium_ingot"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("metallum", 3, "praecantatio", 2)),
                // Hidden until lasting warp gives its clue.
                research("BATHSALTS", 2, 0, 0, 2, "icon_aspect", "sano", "parents", strings("THAUMIUM"),
                        "aspects", RecipeAspectProvider.amounts("sano", 3, "aqua", 2, "ordo", 2), "isHidden", true),
                research("THAUMATORIUM", 0, 2, 0, 2, "icon_item", item("thaumcraft:alchemical_construct"), "parents", strings("THAUMIUM"),
                        "aspects", RecipeAspectProvider.amounts("machina", 3, "permutatio", 3, "aqua", 2)),
                research("CHAOSMATRIX", 2, 2, 1, 2, "icon_item", item("thaumcraft:chaos_matrix"), "parents", strings("THAUMATORIUM"),
                        "aspects", RecipeAspectProvider.amounts("permutatio", 4, "cognitio", 2, "machina", 2)));
        // BOOTSTRAVELLER hangs off BASICTHAUMATURGY, and HOVERHARNESS and THAUMIUMCHEST hang off
        // THAUMIUM, all outside this category; HOVERGIRDLE and VOIDCHEST chain from rows inside
        // it.
        var artifice = category("ARTIFICE", "thaumcraft:textures/misc/r_artifice.png", BACKGROUND,
                research("BOOTSTRAVELLER", 0, 0, 0, 2, "icon_item", item("thaumcraft:traveller_boots"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("iter", 3, "aer", 2, "pannus", 2)),
                research("HOVERHARNESS", 2, 0, 0, 2, "icon_item", item("thaumcraft:hover_harness"), "parents", strings("THAUMIUM"),
                        "aspects", RecipeAspectProvider.amounts("volatus", 3, "potentia", 2, "machina", 2)),
                research("HOVERGIRDLE", 4, 0, 0, 2, "icon_item", item("thaumcraft:hover_girdle"), "parents", strings("HOVERHARNESS"),
                        "aspects", RecipeAspectProvider.amounts("volatus", 3, "aer", 2, "iter", 2)),
                research("THAUMIUMCHEST", 0, 2, 1, 1, "icon_item", item("thaumcraft:thaumium_chest"), "parents", strings("THAUMIUM"),
                        "aspects", RecipeAspectProvider.amounts("vacuos", 2, "metallum", 2, "tutamen", 2)),
                research("VOIDCHEST", 2, 2, 1, 2, "icon_item", item("thaumcraft:void_chest"), "parents", strings("THAUMIUMCHEST"),
                        "aspects", RecipeAspectProvider.amounts("vacuos", 4, "alienis", 2, "tutamen", 2)));
        // Caps sit on row 0 from column 4 and wand rods on row 4, two columns apart. Each staff
        // rod sits directly below its wand rod on row 6 and names it as parent; ROD_primal_staff
        // has no wand rod and hangs off BASICTHAUMATURGY instead. FOCUSFIRE costs 3 warp and adds
        // THAUMOMETER as a hidden parent.
        var thaumaturgy = category("THAUMATURGY", "thaumcraft:textures/misc/r_thaumaturgy.png", BACKGROUND,
                research("BASICTHAUMATURGY", 0, 0, 2, 1, "icon_aspect", "praecantatio", "parents", strings("NODES"),
                        "siblings", strings("WANDCAPGOLD"), "aspects", RecipeAspectProvider.amounts("praecantatio", 4, "potentia", 2)),
                research("WANDCAPGOLD", 2, 0, 1, 1, "icon_item", item("minecraft:gold_ingot"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("metallum", 3, "praecantatio", 2), "isSecondary", true),
                research("FOCUSFIRE", 0, 2, 1, 2, "icon_aspect", "ignis", "parents", strings("BASICTHAUMATURGY"),
                        "parentsHidden", strings("THAUMOMETER"), "aspects", RecipeAspectProvider.amounts("ignis", 4, "potentia", 3, "telum", 2), "warp", 3),
                research("FOCUSPRIMAL", 2, 2, 1, 3, "icon_item", item("thaumcraft:primal_charm"), "parents", strings("FOCUSFIRE"),
                        "aspects", RecipeAspectProvider.amounts("praecantatio", 4, "aer", 2, "terra", 2, "ignis", 2, "aqua", 2, "ordo", 2, "perditio", 2),
                        "isHidden", true),
                // The research WandAssembly asks of each wand part; the gold caps name WANDCAPGOLD.
                research("CAP_copper", 4, 0, 0, 1, "icon_item", item("thaumcraft:wand_cap_copper"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("metallum", 3, "permutatio", 2)),
                research("CAP_silver", 6, 0, 0, 1, "icon_item", item("thaumcraft:wand_cap_silver"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("metallum", 3, "praecantatio", 3)),
                research("CAP_thaumium", 8, 0, 0, 2, "icon_item", item("thaumcraft:wand_cap_thaumium"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("metallum", 3, "praecantatio", 4)),
                research("CAP_void", 10, 0, 0, 3, "icon_item", item("thaumcraft:wand_cap_void"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("vacuos", 3, "praecantatio", 4)),
                research("ROD_greatwood", 0, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_greatwood"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("arbor", 3, "praecantatio", 2)),
                research("ROD_obsidian", 2, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_obsidian"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("terra", 3, "praecantatio", 2)),
                research("ROD_blaze", 4, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_blaze"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("ignis", 3, "praecantatio", 2)),
                research("ROD_ice", 6, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_ice"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("aqua", 3, "praecantatio", 2)),
                research("ROD_quartz", 8, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_quartz"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("ordo", 3, "praecantatio", 2)),
                research("ROD_bone", 10, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_bone"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("perditio", 3, "praecantatio", 2)),
                research("ROD_reed", 12, 4, 0, 1, "icon_item", item("thaumcraft:wand_rod_reed"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("aer", 3, "praecantatio", 2)),
                research("ROD_silverwood", 14, 4, 0, 2, "icon_item", item("thaumcraft:wand_rod_silverwood"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("arbor", 3, "praecantatio", 4)),
                research("ROD_greatwood_staff", 0, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_greatwood"), "parents", strings("ROD_greatwood"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "arbor", 3)),
                research("ROD_obsidian_staff", 2, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_obsidian"), "parents", strings("ROD_obsidian"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "terra", 3)),
                research("ROD_blaze_staff", 4, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_blaze"), "parents", strings("ROD_blaze"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "ignis", 3)),
                research("ROD_ice_staff", 6, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_ice"), "parents", strings("ROD_ice"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "aqua", 3)),
                research("ROD_quartz_staff", 8, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_quartz"), "parents", strings("ROD_quartz"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "ordo", 3)),
                research("ROD_bone_staff", 10, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_bone"), "parents", strings("ROD_bone"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "perditio", 3)),
                research("ROD_reed_staff", 12, 6, 0, 2, "icon_item", item("thaumcraft:staff_rod_reed"), "parents", strings("ROD_reed"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "aer", 3)),
                research("ROD_silverwood_staff", 14, 6, 0, 3, "icon_item", item("thaumcraft:staff_rod_silverwood"), "parents", strings("ROD_silverwood"),
                        "aspects", RecipeAspectProvider.amounts("instrumentum", 3, "arbor", 3)),
                research("ROD_primal_staff", 16, 6, 0, 3, "icon_item", item("thaumcraft:staff_rod_primal"), "parents", strings("BASICTHAUMATURGY"),
                        "aspects", RecipeAspectProvider.amounts("praecantatio", 4, "aer", 2, "terra", 2, "ignis", 2, "aqua", 2, "ordo", 2, "perditio", 2)));
        // Every row here carries isTutorial; TUT_GUIDE_INTRO also carries isGuide, and both later
        // rows name TUT_FIRST_MEET as parent. Their pages, including the choice buttons, come from
        // ResearchPagesProvider.
        var tutorial = category("TUTORIAL", "thaumcraft:textures/items/thaumonomicon.png", BACKGROUND,
                research("TUT_FIRST_MEET", 0, 0, 2, 0, "icon_resource", "thaumcraft:textures/items/thaumonomicon.png", "isRound", true, "isTutorial", true),
                research("TUT_WELCOME", 2, 0, 1, 0, "icon_resource", "thaumcraft:textures/misc/r_aspects.png", "parents", strings("TUT_FIRST_MEET"),
                        "isTutorial", true),
                research("TUT_GUIDE_INTRO", 2, 2, 2, 0, "icon_resource", "thaumcraft:textures/misc/r_knowledge.png", "parents", strings("TUT_FIRST_MEET"),
                        "isTutorial", true, "isGuide", true));
        // One future per written file; they are all joined at the end.
        var files = new ArrayList<CompletableFuture<?>>();
        // This list order is only the order the writes are queued in. Each category goes to its
        // own file, so the order does not change any file's content.
        for (var category : List.of(basics, eldritch, thaumaturgy, tutorial, alchemy, artifice)) {
            // The file format wraps categories in an array, which here always holds exactly one.
            var categories = new JsonArray();
            categories.add(category);
            var root = new JsonObject();
            // Every generated document starts with format 1, as the pages, display items and warp
            // table do.
            root.addProperty("format", 1);
            root.add("categories", categories);
            // Locale.ROOT keeps the lower-casing independent of the machine's locale, so BASICS
            // always becomes basics and lands at research_catalog/basics.json. Only category keys
            // are lowered; research keys such as CAP_copper keep their case.
            String name = category.get("key").getAsString().toLowerCase(java.util.Locale.ROOT);
            // Queues the write through the cache and keeps its future for the join below.
            files.add(DataProvider.m_253162_(cache, root, file("research_catalog", name)));
        }
        // The warp table is written once, to warp_events/defaults.json, after all category files
        // are queued.
        files.add(DataProvider.m_253162_(cache, warpEvents(), file("warp_events", "defaults")));
        // The joined future completes when every write has, and completes exceptionally if any one
        // of them fails.
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /** Each research row also names its category, as the catalog's decoder requires. */
    private static JsonObject category(String key, String icon, String background, JsonObject... research) {
        var category = new JsonObject();
        category.addProperty("key", key);
        category.addProperty("icon", icon);
        category.addProperty("background", background);
        var list = new JsonArray();
        for (var row : research) {
            // Mutates each row in place, so a row object passed to two categories would end up
            // naming only the last. Every research() call builds a fresh object, so no row is
            // shared here.
            row.addProperty("category", key);
            list.add(row);
        }
        // The list is attached after the loop, so every row in it already carries its category.
        category.add("research", list);
        return category;
    }

    /** The required fields, then pairs of field name and value for the optional ones. */
    private static JsonObject research(String key, int column, int row, int pages, int complexity, Object... fields) {
        // Required fields go in first and the optional pairs last, so a pair reusing a required
        // name such as key would replace it, because Gson keeps one value per name.
        var research = new JsonObject();
        research.addProperty("key", key);
        research.addProperty("displayColumn", column);
        research.addProperty("displayRow", row);
        research.addProperty("pageCount", pages);
        research.addProperty("complexity", complexity);
        put(research, fields);
        return research;
    }

    /**
     * The warp event table: a warp check draws a number and the event whose inclusive range holds
     * it fires; scaled parameters grow with the event's strength (strength * per_strength / divisor,
     * capped at max).
     */
    private static JsonObject warpEvents() {
        // The ranges abut: each starts one after the previous end, running from 0 to 100 inclusive
        // with no gap or overlap, so each number in 0..100 belongs to exactly one event. Most span
        // four numbers; real_spiders spans 80..89 and most_guardians 90..100.
        var entries = new JsonArray();
        // insight's count grows by one per 10 strength up to 10: strength 30 gives 30 * 1 / 10 =
        // 3, and strength 100 or more reaches the cap of 10.
        entries.add(warp("insight", 0, 3, "thaumcraft:insight", params("count", scaled(1, 10, 10))));
        // Message-only events pass null params, so their rows carry no params field, only the
        // message key.
        entries.add(warp("paranoia", 4, 7, "thaumcraft:message", null));
        // Duration is 30 ticks a point of strength up to 3000, so strength 40 gives 1200 ticks and
        // strength 100 or more gives 3000. The amplifier field holds the text "scaled", not a
        // scaled object.
        entries.add(warp("exhaustion", 8, 11, "thaumcraft:potion", potion("thaumcraft:vis_exhaust", 30, 3000, "amplifier", "scaled")));
        entries.add(warp("thaumarhia", 12, 15, "thaumcraft:message", null));
        // hunger and long_hunger use the same effect and flags and differ only in duration: 50
        // ticks a point capped at 5000, against 100 capped at 10000.
        entries.add(warp("hunger", 16, 19, "thaumcraft:potion", potion("thaumcraft:unnatural_hunger", 50, 5000, "amplifier", "scaled", "incurable", true, "hunger", true)));
        entries.add(warp("whispers", 20, 23, "thaumcraft:message", null));
        // mist's count grows by one per 50 strength and caps at 2, so strength 100 already reaches
        // the cap.
        entries.add(warp("mist", 24, 27, "thaumcraft:mist", params("count", scaled(1, 50, 2))));
        entries.add(warp("blurred", 28, 31, "thaumcraft:potion", potion("minecraft:nausea", 10, 1000)));
        entries.add(warp("sun", 32, 35, "thaumcraft:potion", potion("minecraft:weakness", 20, 2000, "amplifier", "scaled")));
        entries.add(warp("fatigue", 36, 39, "thaumcraft:potion", potion("minecraft:mining_fatigue", 20, 2000, "amplifier", "scaled")));
        entries.add(warp("infectious", 40, 43, "thaumcraft:potion", potion("thaumcraft:vis_exhaust", 50, 5000, "amplifier", "scaled", "incurable", true)));
        entries.add(warp("night_vision", 44, 47, "thaumcraft:potion", potion("minecraft:night_vision", 20, 2000)));
        entries.add(warp("gaze", 48, 51, "thaumcraft:potion", potion("thaumcraft:death_gaze", 30, 3000, "amplifier", "scaled")));
        // spiders' count grows by one per 15 strength up to 6, so strength 45 gives a count of 3.
        entries.add(warp("spiders", 52, 55, "thaumcraft:spawn_spiders", params("count", scaled(1, 15, 6))));
        entries.add(warp("dread", 56, 59, "thaumcraft:potion", potion("minecraft:darkness", 10, 1000)));
        entries.add(warp("many_guardians", 60, 63, "thaumcraft:spawn_guardians", params("count", scaled(1, 25, 4))));
        entries.add(warp("blindness", 64, 67, "thaumcraft:potion", potion("minecraft:blindness", 10, 1000)));
        entries.add(warp("relief", 68, 71, "thaumcraft:relief", null));
        entries.add(warp("long_hunger", 72, 75, "thaumcraft:potion", potion("thaumcraft:unnatural_hunger", 100, 10000, "amplifier", "scaled", "incurable", true, "hunger", true)));
        // great_insight grows fastest, one per 4 strength up to 25, so strength 40 gives 10.
        entries.add(warp("great_insight", 76, 79, "thaumcraft:insight", params("count", scaled(1, 4, 25))));
        // real_spiders shares the spawn_spiders behavior with spiders, adds real = true and counts
        // one per 12 strength up to 8.
        entries.add(warp("real_spiders", 80, 89, "thaumcraft:spawn_spiders", params("count", scaled(1, 12, 8), "real", true)));
        // The last range ends at 100 inclusive, so it covers 11 numbers against real_spiders' ten.
        entries.add(warp("most_guardians", 90, 100, "thaumcraft:spawn_guardians", params("count", scaled(1, 12, 8))));
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", entries);
        return root;
    }

    /** The event's id and its message key share its name: thaumcraft:mist says warp.text.mist. */
    private static JsonObject warp(String name, int low, int high, String behavior, JsonObject params) {
        var row = new JsonObject();
        // The id is always in the thaumcraft namespace; range becomes the two-element array [low,
        // high].
        row.addProperty("id", "thaumcraft:" + name);
        var range = new JsonArray();
        range.add(low);
        range.add(high);
        row.add("range", range);
        row.addProperty("behavior", behavior);
        // Null params leave the field out entirely rather than writing JSON null.
        if (params != null) row.add("params", params);
        row.addProperty("message", "warp.text." + name);
        return row;
    }

    /** A potion event lasts per_strength ticks a point of strength, capped at max. */
    private static JsonObject potion(String effect, int ticksPerStrength, int maxTicks, Object... fields) {
        // Duration is a scaled object with divisor 1, so it reads ticksPerStrength a point up to
        // maxTicks: potion("minecraft:nausea", 10, 1000) gives per_strength 10, divisor 1, max
        // 1000.
        var params = params("effect", effect, "duration", scaled(ticksPerStrength, 1, maxTicks));
        // Extra pairs go in after effect and duration, so a pair named duration or effect would
        // replace them.
        put(params, fields);
        return params;
    }

    /**
     * Bundles the three numbers used by the formula above warpEvents(): strength * perStrength /
     * divisor, capped at max.
     */
    private static JsonObject scaled(int perStrength, int divisor, int max) {
        return params("per_strength", perStrength, "divisor", divisor, "max", max);
    }

    /**
     * Builds a fresh object from name/value pairs; with no pairs it stays empty.
     */
    private static JsonObject params(Object... fields) {
        var params = new JsonObject();
        put(params, fields);
        return params;
    }

    /** Pairs of field name and value: text, number, flag or JSON. */
    private static void put(JsonObject object, Object... fields) {
        // Steps by two: even slots hold names and odd slots hold values. An odd count throws
        // ArrayIndexOutOfBoundsException when it reads the value after the last name.
        for (int i = 0; i < fields.length; i += 2) {
            // A non-String in a name slot throws ClassCastException.
            String name = (String) fields[i];
            Object value = fields[i + 1];
            // Strings, numbers and booleans become JSON primitives. Anything else must already be
            // a JsonElement, such as a strings() array, an item() object or nested params, or the
            // cast throws. A null value falls through to the cast, and Gson stores it as JSON
            // null.
            if (value instanceof String text) object.addProperty(name, text);
            else if (value instanceof Number number) object.addProperty(name, number);
            else if (value instanceof Boolean flag) object.addProperty(name, flag);
            else object.add(name, (JsonElement) value);
        }
    }

    /**
     * Array of plain strings, used for parents, siblings, parentsHidden and the name triggers; no
     * arguments give an empty array.
     */
    private static JsonArray strings(String... values) {
        var array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    /**
     * For arrays of JSON values, such as the item objects in itemTriggers.
     */
    private static JsonArray array(JsonElement... values) {
        var array = new JsonArray();
        for (var value : values) array.add(value);
        return array;
    }

    /**
     * Item reference as {"item": id}, used for icon_item and itemTriggers.
     */
    private static JsonObject item(String id) {
        var item = new JsonObject();
        item.addProperty("item", id);
        return item;
    }

    /**
     * Resolves data/thaumcraft/<directory>/<name>.json under the pack output: file("warp_events",
     * "defaults") gives data/thaumcraft/warp_events/defaults.json.
     */
    private Path file(String directory, String name) {
        return output.m_245269_(PackOutput.Target.DATA_PACK, directory).m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
