/*
 * Holds a JSON object of required NBT fields and tests item tags against it. The constructor
 * rejects JSON nulls, keeps a private deep copy and computes a canonical string once. That string
 * alone drives equals, hashCode and toString. matches walks the JSON and the tag tree side by
 * side. project copies out just the inspected fields so callers can key on them. example builds a
 * tag from the JSON through toTag. json() hands out copies, so an instance never changes after
 * construction.
 */
package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A partial match on an item's NBT, written as JSON. Every field named must be present and equal;
 * fields not named are ignored. Objects match recursively, an array matches a list holding a
 * match for each of its elements, numbers compare by value whatever their NBT width, and booleans
 * compare as bytes 1 and 0. Two predicates are equal when their canonical forms are.
 */
public final class ItemNbtPredicate {
    /**
     * This is the shared default for rows without "nbt". It matches every tag, including null.
     */
    public static final ItemNbtPredicate EMPTY = new ItemNbtPredicate(new JsonObject());

    private final JsonObject fields;
    private final String canonical;

    public ItemNbtPredicate(JsonObject fields) {
        Objects.requireNonNull(fields, "nbt must be an object");
        // check throws on a JSON null at any depth, since a null has no NBT counterpart to compare
        // or build.
        check(fields);
        // The deep copy means later edits to the caller's object cannot change matching while the
        // canonical string stays fixed.
        this.fields = fields.deepCopy();
        this.canonical = canonical(fields).toString();
    }

    public boolean isEmpty() {
        return fields.size() == 0;
    }

    /** An empty predicate matches anything, including a stack with no tag; any other needs a tag. */
    public boolean matches(CompoundTag tag) {
        if (isEmpty()) return true;
        // A non-empty predicate never matches a stack with no tag.
        return tag != null && matches(fields, tag);
    }

    /**
     * Copies into {@code into} every field of {@code source} that this predicate inspects, so two
     * stacks give the same projection exactly when they agree on those fields. Nested objects are
     * projected field by field; any other value is copied whole.
     */
    public void project(CompoundTag source, CompoundTag into) {
        // A null source adds nothing to into.
        if (source != null) project(fields, source, into);
    }

    /** Sorted keys and normalised numbers, so equal predicates written differently agree. */
    public String canonical() {
        return canonical;
    }

    public JsonObject json() {
        return fields.deepCopy();
    }

    /** The smallest tag this predicate matches. */
    public CompoundTag example() {
        // The cast holds because fields is always an object. For example, {"a": 5, "b": true}
        // gives a compound with int a = 5 and byte b = 1.
        return (CompoundTag) toTag(fields);
    }

    @Override public boolean equals(Object other) { return other instanceof ItemNbtPredicate predicate && predicate.canonical.equals(canonical); }
    @Override public int hashCode() { return canonical.hashCode(); }
    @Override public String toString() { return canonical; }

    private static void check(JsonElement value) {
        if (value.isJsonNull()) throw new IllegalArgumentException("nbt values cannot be null");
        // The check recurses through objects and arrays. Other primitives need no check.
        if (value.isJsonObject()) value.getAsJsonObject().entrySet().forEach(entry -> check(entry.getValue()));
        if (value.isJsonArray()) value.getAsJsonArray().forEach(ItemNbtPredicate::check);
    }

    private static boolean matches(JsonElement expected, Tag actual) {
        // A null tag value, as for a field the compound does not hold, never matches.
        if (actual == null) return false;
        if (expected.isJsonObject()) {
            if (!(actual instanceof CompoundTag compound)) return false;
            for (Map.Entry<String, JsonElement> entry : expected.getAsJsonObject().entrySet()) {
                // Every named key must match. Keys the compound has beyond these are ignored.
                if (!matches(entry.getValue(), compound.m_128423_(entry.getKey()))) return false;
            }
            return true;
        }
        if (expected.isJsonArray()) {
            if (!(actual instanceof ListTag list)) return false;
            for (JsonElement element : expected.getAsJsonArray()) {
                // Each expected element needs some matching list element, and one list element may
                // satisfy several. So [1, 1] matches a list holding a single 1, and order and
                // extra elements do not matter.
                if (list.stream().noneMatch(candidate -> matches(element, candidate))) return false;
            }
            return true;
        }
        JsonPrimitive primitive = expected.getAsJsonPrimitive();
        // A boolean matches any numeric tag, not only a byte tag, when compared against 1 for true
        // or 0 for false.
        if (primitive.isBoolean()) return actual instanceof NumericTag number && number.m_7063_() == (primitive.getAsBoolean() ? 1 : 0);
        // Written 5 matches an int 5, a long 5 or a double 5.0 alike.
        if (primitive.isNumber()) return actual instanceof NumericTag number && sameNumber(number.m_8103_(), primitive.getAsBigDecimal());
        // Any other primitive is a string and needs a string tag with equal text.
        return actual instanceof StringTag && actual.m_7916_().equals(primitive.getAsString());
    }

    /** A NaN or infinite tag value equals no written number. */
    private static boolean sameNumber(Number actual, BigDecimal expected) {
        if (actual instanceof Double || actual instanceof Float) {
            double value = actual.doubleValue();
            // BigDecimal cannot parse "NaN" or "Infinity", so these are ruled out before the
            // conversion below.
            if (Double.isNaN(value) || Double.isInfinite(value)) return false;
        }
        // Going through toString keeps a float's short decimal form. A float 0.1 reads as "0.1"
        // and equals a written 0.1, where its exact binary value would not.
        return new BigDecimal(actual.toString()).compareTo(expected) == 0;
    }

    private static void project(JsonObject expected, CompoundTag source, CompoundTag into) {
        for (Map.Entry<String, JsonElement> entry : expected.entrySet()) {
            Tag value = source.m_128423_(entry.getKey());
            // A field missing from source is simply absent from the projection. A stack lacking it
            // therefore differs from one that has it.
            if (value == null) continue;
            if (entry.getValue().isJsonObject() && value instanceof CompoundTag nested) {
                Tag existing = into.m_128423_(entry.getKey());
                // A whole copy already stored there covers every nested field.
                if (existing != null && !(existing instanceof CompoundTag)) continue;
                // Nested projections merge into a compound already present in into rather than
                // replacing it.
                CompoundTag child = existing == null ? new CompoundTag() : (CompoundTag) existing;
                project(entry.getValue().getAsJsonObject(), nested, child);
                // An empty child is not stored, so a nested object whose fields are all absent
                // adds nothing.
                if (!child.m_128456_()) into.m_128365_(entry.getKey(), child);
            } else {
                // The value is copied whole when the expected value is not an object, or when the
                // tag is not a compound where an object was expected.
                into.m_128365_(entry.getKey(), value.m_6426_());
            }
        }
    }

    private static JsonElement canonical(JsonElement value) {
        if (value.isJsonObject()) {
            // A TreeMap orders keys, so {"b":1,"a":2} and {"a":2,"b":1} give the same canonical
            // string.
            var sorted = new TreeMap<String, JsonElement>();
            value.getAsJsonObject().entrySet().forEach(entry -> sorted.put(entry.getKey(), canonical(entry.getValue())));
            var result = new JsonObject();
            sorted.forEach(result::add);
            return result;
        }
        if (value.isJsonArray()) {
            var result = new JsonArray();
            // Array order is kept, although matching ignores it.
            value.getAsJsonArray().forEach(element -> result.add(canonical(element)));
            return result;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            // Trailing zeros are stripped, so 1.50 and 1.5 agree, and 100 and 100.0 both become
            // 1E+2. Every zero form, such as 0.00, becomes plain 0.
            return new JsonPrimitive(number.signum() == 0 ? BigDecimal.ZERO : number.stripTrailingZeros());
        }
        // Strings and booleans are kept as written.
        return primitive;
    }

    private static Tag toTag(JsonElement value) {
        if (value.isJsonObject()) {
            var compound = new CompoundTag();
            value.getAsJsonObject().entrySet().forEach(entry -> compound.m_128365_(entry.getKey(), toTag(entry.getValue())));
            return compound;
        }
        if (value.isJsonArray()) {
            var list = new ListTag();
            value.getAsJsonArray().forEach(element -> list.add(toTag(element)));
            return list;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) return ByteTag.m_128266_((byte) (primitive.getAsBoolean() ? 1 : 0));
        if (primitive.isString()) return StringTag.m_129297_(primitive.getAsString());
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            long whole = number.longValueExact();
            // A whole number that fits an int gives an int tag, for example 2 or 2.0. 3000000000
            // gives a long tag.
            return whole == (int) whole ? IntTag.m_128679_((int) whole) : LongTag.m_128882_(whole);
        } catch (ArithmeticException fraction) {
            // Fractions, and whole numbers beyond long range, become a double tag. For example,
            // 2.5 gives a double 2.5.
            return DoubleTag.m_128500_(number.doubleValue());
        }
    }
}
