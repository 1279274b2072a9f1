// Stand-in for DataFixerUpper's JsonOps (host): Gson trees as a DynamicOps format, built by a conversion into it.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createByte(byte value) { return new JsonPrimitive(value); }
    @Override public JsonElement createShort(short value) { return new JsonPrimitive(value); }
    @Override public JsonElement createInt(int value) { return new JsonPrimitive(value); }
    @Override public JsonElement createLong(long value) { return new JsonPrimitive(value); }
    @Override public JsonElement createFloat(float value) { return new JsonPrimitive(value); }
    @Override public JsonElement createDouble(double value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override public JsonElement createMap(Map<JsonElement, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach((key, value) -> {
            // Only string keys pass in this stub; DataFixerUpper's JsonOps takes each key's
            // getAsString, so a number or boolean key becomes its text there rather than throwing.
            if (!(key instanceof JsonPrimitive primitive && primitive.isString())) throw new IllegalArgumentException("key is not a string: " + key);
            object.add(primitive.getAsString(), value);
        });
        return object;
    }
}
