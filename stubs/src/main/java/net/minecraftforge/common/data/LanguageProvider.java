// Stand-in for Forge's LanguageProvider (host): one locale's translations, written sorted by key to assets/<modid>/lang/<locale>.json.
package net.minecraftforge.common.data;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new TreeMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    public LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    /** A key given twice is a mistake in the provider, so it fails the run rather than letting one text win. */
    public void add(String key, String value) {
        if (data.put(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key);
    }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { // run
        // Clears first, so the provider can run again. Forge's does not clear, and a second run
        // there fails on duplicate keys.
        data.clear();
        addTranslations();
        if (data.isEmpty()) return CompletableFuture.completedFuture(null);
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        return DataProvider.m_253162_(cache, json, output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve(modid).resolve("lang").resolve(locale + ".json"));
    }

    @Override public String m_6055_() { return "Languages: " + locale; } // getName
}
