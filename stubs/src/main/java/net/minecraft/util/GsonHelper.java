// Stand-in for Minecraft's GsonHelper (host): only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private GsonHelper() {}

    public static String m_13906_(JsonObject json, String key) { // getAsString
        JsonElement value = json.get(key);
        if (value == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + value);
        return value.getAsString();
    }

    public static JsonArray m_13933_(JsonObject json, String key) { // getAsJsonArray
        JsonElement value = json.get(key);
        if (value == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonArray");
        if (!value.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + value);
        return value.getAsJsonArray();
    }
}
