/*
 * Builds three JSON documents in memory and saves them under assets/thaumcraft in the resource
 * pack: one book text rule set for the Chinese locales, and two fonts that each hold a single
 * space provider. The constructor keeps only the pack output and does not store the helper
 * argument. Each save yields its own future. The run returns their combined future, so the
 * provider counts as done only when all three files are written.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.client.BookComponents;

/**
 * Writes the book text rules the Thaumonomicon applies to research text
 * (assets/thaumcraft/book_text, read by BookTextResources): the Chinese locales keep the product
 * and book names intact when the typography reflows their text. No literal correction is needed
 * yet, so the patch list is empty. Also the book's two fonts (assets/thaumcraft/font): book_inline
 * gives the inline aspect marker U+E000 the 9 px the book draws the aspect's icon into, book_anchor
 * gives the anchors U+200B no width.
 */
public class ResearchTextResources implements DataProvider {
    private final PackOutput output;

    public ResearchTextResources(PackOutput output, ExistingFileHelper helper) {
        this.output = output;
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft research text rules";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        JsonObject chinese = new JsonObject();
        chinese.add("languages", strings(List.of("zh_cn", "zh_tw", "zh_hk")));
        chinese.add("protect", strings(List.of("Thaumcraft 4", "Thaumonomicon")));
        chinese.add("patches", new JsonArray());
        // Every output path resolves from this one directory, so the book_text and font files sit
        // side by side under the thaumcraft assets folder.
        var assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        // allOf completes when all three saves complete, and fails if any one of them fails. The
        // inline font's advance is read from BookComponents.ICON_WIDTH, so the gap left in the
        // text always follows that constant.
        return CompletableFuture.allOf(DataProvider.m_253162_(cache, chinese, assets.resolve("book_text").resolve("chinese.json")),
                DataProvider.m_253162_(cache, space("\ue000", BookComponents.ICON_WIDTH), assets.resolve("font").resolve("book_inline.json")),
                DataProvider.m_253162_(cache, space("\u200b", 0), assets.resolve("font").resolve("book_anchor.json")));
    }

    /** A font of one "space" provider: the character takes the advance and draws nothing. */
    private static JsonObject space(String character, int advance) {
        JsonObject advances = new JsonObject();
        advances.addProperty(character, advance);
        JsonObject provider = new JsonObject();
        provider.addProperty("type", "space");
        provider.add("advances", advances);
        JsonArray providers = new JsonArray();
        providers.add(provider);
        JsonObject font = new JsonObject();
        font.add("providers", providers);
        return font;
    }

    /**
     * Copies the strings in list order, so languages and protect appear in the JSON in the same
     * order as the List.of calls above.
     */
    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }
}
