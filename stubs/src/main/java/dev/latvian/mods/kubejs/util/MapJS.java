// Stand-in for KubeJS's MapJS (host): a script value read as a map.
package dev.latvian.mods.kubejs.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapJS {
    private MapJS() {}

    /** A map as it is, a JSON object as a map of its members, anything else null. */
    public static Map<?, ?> of(Object value) {
        if (value instanceof Map<?, ?> map) return map;
        if (value instanceof JsonObject json) {
            Map<String, JsonElement> map = new LinkedHashMap<>();
            json.entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue()));
            return map;
        }
        return null;
    }

    /** The value as a JSON object, or null when it is not map-like. */
    public static JsonObject json(Object value) {
        JsonElement json = value instanceof Map<?, ?> || value instanceof JsonObject ? JsonIO.of(value) : null;
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }
}
