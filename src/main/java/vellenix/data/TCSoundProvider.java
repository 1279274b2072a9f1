/*
 * Iterates every key in the sound event registry and keeps the thaumcraft ones. For each, it adds
 * an entry keyed by its path, whose sounds list holds the full id as the only file name. The
 * single JSON object is saved to assets/thaumcraft/sounds.json and its future returned.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Writes assets/thaumcraft/sounds.json: each registered thaumcraft sound event (TCSounds) plays
 * the sound file of the same name, sounds/<name>.ogg, which the original resources provide.
 */
public class TCSoundProvider implements DataProvider {
    private final PackOutput output;

    public TCSoundProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft sound definitions";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        JsonObject sounds = new JsonObject();
        for (ResourceLocation id : ForgeRegistries.SOUND_EVENTS.getKeys()) {
            if (!id.m_135827_().equals("thaumcraft")) continue;
            JsonArray files = new JsonArray();
            // The full id, such as thaumcraft:zap, refers to sounds/zap.ogg in the thaumcraft
            // namespace, while the entry key is the path alone.
            files.add(id.toString());
            JsonObject definition = new JsonObject();
            definition.add("sounds", files);
            sounds.add(id.m_135815_(), definition);
        }
        return DataProvider.m_253162_(cache, sounds,
                output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft").resolve("sounds.json"));
    }
}
