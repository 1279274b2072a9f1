// Stand-in for DataFixerUpper's JsonOps (host): Gson trees as a DynamicOps format.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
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
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override public JsonElement createMap(Map<JsonElement, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach((key, value) -> {
            if (!(key instanceof JsonPrimitive primitive && primitive.isString())) throw new IllegalArgumentException("key is not a string: " + key);
            object.add(primitive.getAsString(), value);
        });
        return object;
    }

    /**
     * JSON numbers carry no width, so each becomes the narrowest that holds it exactly: byte,
     * short, int or long for whole numbers, else float or double, as the game reads them.
     */
    @SuppressWarnings("unchecked")
    @Override public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) return (U) input;
        if (input == null || input.isJsonNull()) return outOps.empty();
        if (input instanceof JsonObject object) {
            Map<U, U> entries = new LinkedHashMap<>();
            object.entrySet().forEach(e -> entries.put(outOps.createString(e.getKey()), convertTo(outOps, e.getValue())));
            return outOps.createMap(entries);
        }
        if (input instanceof JsonArray array) return outOps.createList(array.asList().stream().map(value -> convertTo(outOps, value)));
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isString()) return outOps.createString(primitive.getAsString());
        if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            long whole = number.longValueExact();
            if ((byte) whole == whole) return outOps.createByte((byte) whole);
            if ((short) whole == whole) return outOps.createShort((short) whole);
            if ((int) whole == whole) return outOps.createInt((int) whole);
            return outOps.createLong(whole);
        } catch (ArithmeticException notWhole) {
            double value = number.doubleValue();
            return (float) value == value ? outOps.createFloat((float) value) : outOps.createDouble(value);
        }
    }
}
