package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Writes the book text rules the Thaumonomicon applies to research text
 * (assets/thaumcraft/book_text, read by BookTextResources): the Chinese locales keep the product
 * and book names intact when the typography reflows their text. No literal correction is needed
 * yet, so the patch list is empty.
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
        return DataProvider.m_253162_(cache, chinese, output.m_247566_(PackOutput.Target.RESOURCE_PACK)
                .resolve("thaumcraft").resolve("book_text").resolve("chinese.json"));
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }
}
