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
        // Only a JSON string passes here. A number or boolean throws, whereas the game's
        // GsonHelper turns any primitive into its text form.
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + value);
        return value.getAsString();
    }

    /** getAsJsonObject with a default: the fallback when the key is missing; anything but an object throws. */
    public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
        return json.has(key) ? m_13930_(json, key) : fallback;
    }
    public static JsonObject m_13930_(JsonObject json, String key) { // getAsJsonObject
        JsonElement value = json.get(key);
        if (value == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        if (!value.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + value);
        return value.getAsJsonObject();
    }

    public static JsonArray m_13933_(JsonObject json, String key) { // getAsJsonArray
        JsonElement value = json.get(key);
        if (value == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonArray");
        if (!value.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + value);
        return value.getAsJsonArray();
    }

    public static int m_13824_(JsonObject json, String key, int fallback) { // getAsInt with a default
        JsonElement value = json.get(key);
        if (value == null) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + value);
        return value.getAsInt();
    }

    public static float m_13820_(JsonObject json, String key, float fallback) { // getAsFloat with a default
        JsonElement value = json.get(key);
        if (value == null) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Float, was " + value);
        return value.getAsFloat();
    }

    public static boolean m_13855_(JsonObject json, String key, boolean fallback) { // getAsBoolean with a default
        JsonElement value = json.get(key);
        if (value == null) return fallback;
        if (!value.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + value);
        return value.getAsBoolean();
    }

    public static String m_13851_(JsonObject json, String key, String fallback) { // getAsString with a default
        return json.has(key) ? m_13906_(json, key) : fallback;
    }

    /** parse: strict JSON text holding one object; anything else throws JsonParseException, as in the game. */
    public static JsonObject m_13864_(String text) {
        try {
            com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new java.io.StringReader(text));
            reader.setLenient(false);
            JsonElement value = new com.google.gson.Gson().getAdapter(JsonElement.class).read(reader);
            // Text left after the object throws here. The game's parse reads the first value and
            // ignores whatever follows it.
            if (reader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) throw new JsonSyntaxException("Trailing data after JSON");
            if (!value.isJsonObject()) throw new JsonSyntaxException("Expected a JSON object, was " + value);
            return value.getAsJsonObject();
        } catch (java.io.IOException | IllegalStateException e) {
            throw new JsonSyntaxException(e);
        }
    }

    // Official names some of the mod's files use; each forwards to the member above.
    public static boolean getAsBoolean(JsonObject json, String key, boolean fallback) { return m_13855_(json, key, fallback); }
    public static String getAsString(JsonObject json, String key, String fallback) { return m_13851_(json, key, fallback); }
}
