/*
 * Writes one page file per research category under research_pages, named like the catalog's
 * lower-cased category files. Each file lists entries keyed by the catalog's research keys, and
 * each entry holds its pages in book order. text() builds translated text pages, choice() builds
 * the custom renderer pages, entry() and entries() wrap them, and save() writes each document
 * through the cache.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * research_pages: the pages of each research, one file per category like the catalog. Text pages
 * name their lang key (tc.research_page.KEY.n); pages get their ids when loaded.
 */
public class ResearchPagesProvider implements DataProvider {
    private final PackOutput output;

    public ResearchPagesProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft research pages"; }

    /**
     * All six documents are built before any write. The writes are then joined, so the returned
     * future completes only when every file is written.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var basics = entries(entry("ASPECTS", text("ASPECTS", 1)), entry("KNOWLEDGETYPES", text("KNOWLEDGETYPES", 1)),
                entry("NODES", text("NODES", 1)), entry("THAUMOMETER", text("THAUMOMETER", 1)), entry("RESONANCE", text("RESONANCE", 1)),
                entry("REVIVAL_ASPECT_RELATIONS", text("REVIVAL_ASPECT_RELATIONS", 1)), entry("REVIVAL_RESEARCH_CONNECTIONS", text("REVIVAL_RESEARCH_CONNECTIONS", 1)),
                entry("REVIVAL_LISTENING_GUIDANCE", text("REVIVAL_LISTENING_GUIDANCE", 1)), entry("REVIVAL_RESEARCH_ASSISTANCE", text("REVIVAL_RESEARCH_ASSISTANCE", 1)));
        var eldritch = entries(entry("CRIMSON", text("CRIMSON", 1)));
        var alchemy = entries(entry("CHAOSMATRIX", text("CHAOSMATRIX", 1)));
        var artifice = entries(entry("THAUMIUMCHEST", text("THAUMIUMCHEST", 1)), entry("VOIDCHEST", text("VOIDCHEST", 1)));
        // The second page stays concealed until WANDCAPGOLD is researched too.
        var concealed = text("BASICTHAUMATURGY", 2);
        // Replaces the TEXT type set by text() but keeps its translate key,
        // tc.research_page.BASICTHAUMATURGY.2.
        concealed.addProperty("type", "TEXT_CONCEALED");
        concealed.addProperty("research", "WANDCAPGOLD");
        var thaumaturgy = entries(entry("BASICTHAUMATURGY", text("BASICTHAUMATURGY", 1), concealed),
                entry("WANDCAPGOLD", text("WANDCAPGOLD", 1)), entry("FOCUSFIRE", text("FOCUSFIRE", 1)), entry("FOCUSPRIMAL", text("FOCUSPRIMAL", 1)));
        // A separate choice() object, so adding mode here leaves the plain choice on
        // TUT_FIRST_MEET without one.
        var guides = choice();
        guides.addProperty("mode", "guides");
        // Pages keep their argument order: TUT_FIRST_MEET shows its text, then the choice buttons.
        var tutorial = entries(entry("TUT_FIRST_MEET", text("TUT_FIRST_MEET", 1), choice()),
                entry("TUT_WELCOME", text("TUT_WELCOME", 1)), entry("TUT_GUIDE_INTRO", text("TUT_GUIDE_INTRO", 1), guides));
        var files = List.of(save(cache, "basics", basics), save(cache, "eldritch", eldritch),
                save(cache, "thaumaturgy", thaumaturgy), save(cache, "tutorial", tutorial),
                save(cache, "alchemy", alchemy), save(cache, "artifice", artifice));
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /**
     * Page n of research KEY translates tc.research_page.KEY.n, so text("NODES", 1) reads
     * tc.research_page.NODES.1.
     */
    private static JsonObject text(String research, int page) {
        var text = new JsonObject();
        text.addProperty("translate", "tc.research_page." + research + "." + page);
        var row = new JsonObject();
        row.addProperty("type", "TEXT");
        row.add("text", text);
        return row;
    }

    /** The tutorial's choice buttons, drawn by the renderer registered under this id. */
    private static JsonObject choice() {
        var row = new JsonObject();
        row.addProperty("type", "CUSTOM");
        row.addProperty("renderer", "thaumcraft:tutorial_choice");
        return row;
    }

    /**
     * Pages keep the order they are passed in, which is the order the book shows them.
     */
    private static JsonObject entry(String key, JsonObject... pages) {
        var list = new JsonArray();
        for (var page : pages) list.add(page);
        var entry = new JsonObject();
        entry.addProperty("key", key);
        entry.add("pages", list);
        return entry;
    }

    private static JsonObject entries(JsonObject... entries) {
        var list = new JsonArray();
        for (var entry : entries) list.add(entry);
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", list);
        return root;
    }

    /**
     * The path is data/thaumcraft/research_pages/<name>.json, so "basics" becomes
     * research_pages/basics.json.
     */
    private CompletableFuture<?> save(CachedOutput cache, String name, JsonObject document) {
        return DataProvider.m_253162_(cache, document, output.m_245269_(PackOutput.Target.DATA_PACK, "research_pages")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", name)));
    }
}
