// Stand-in for KubeJS's JsonIO (host): script values (maps, lists, strings, numbers, booleans, JSON) as JSON.
package dev.latvian.mods.kubejs.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.util.Map;

public class JsonIO {
    private JsonIO() {}

    /** JSON is returned as it is, not copied; null becomes JSON null; a value with no JSON form gives null. */
    public static JsonElement of(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement json) return json;
        if (value instanceof CharSequence || value instanceof Character) return new JsonPrimitive(value.toString());
        if (value instanceof Number number) return new JsonPrimitive(number);
        if (value instanceof Boolean bool) return new JsonPrimitive(bool);
        if (value instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                JsonElement element = of(entry.getValue());
                if (element == null) return null;
                object.add(String.valueOf(entry.getKey()), element);
            }
            return object;
        }
        if (value instanceof Iterable<?> || value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            if (value instanceof Iterable<?> iterable) {
                for (Object element : iterable) if (!add(array, element)) return null;
            } else {
                for (int i = 0; i < Array.getLength(value); i++) if (!add(array, Array.get(value, i))) return null;
            }
            return array;
        }
        return null;
    }

    private static boolean add(JsonArray array, Object value) {
        JsonElement element = of(value);
        if (element == null) return false;
        array.add(element);
        return true;
    }
}
