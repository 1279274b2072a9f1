// Stand-in for Minecraft's DataProvider (host): one named producer of generated files, run once per data run.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> m_213708_(CachedOutput output); // run

    String m_6055_(); // getName

    /** saveStable: the JSON pretty-printed (two-space indent, UTF-8, keys in the order the provider built them), so equal content always gives equal bytes. */
    static CompletableFuture<?> m_253162_(CachedOutput output, JsonElement json, Path path) {
        // Keys keep the provider's order, where the game sorts them, and the write happens at once
        // rather than on a background thread.
        byte[] bytes = (new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json) + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            output.m_213871_(path, bytes, Hashing.sha1().hashBytes(bytes));
            return CompletableFuture.completedFuture(null);
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }
}
