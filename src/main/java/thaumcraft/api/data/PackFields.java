/*
 * Parses typed fields from a JSON row and rejects bad values with IllegalArgumentException
 * messages that start with the field key, the exception type PackDataTable records as a row error.
 * view wraps a snapshot supplier as a Map that always reads the newest snapshot.
 */
package thaumcraft.api.data;

import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class PackFields {
    private PackFields() {}

    /**
     * Rejects blank text and any value for which ResourceLocation.m_135820_ returns null.
     */
    public static String id(JsonObject row, String key) {
        String value = GsonHelper.m_13906_(row, key);
        if (value.isBlank() || ResourceLocation.m_135820_(value) == null)
            throw new IllegalArgumentException(key + ": invalid resource id " + value);
        return value;
    }

    /**
     * Requires a JSON number that is an exact int, so 2.5 and values beyond int range fail. The
     * bounds are inclusive: with min 0 and max 10, a value of 12 gives "key: expected 0..10".
     */
    public static int integer(JsonObject row, String key, int min, int max) {
        var raw = row.get(key);
        if (raw == null || !raw.isJsonPrimitive()
                || !raw.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException(key + ": expected an integer");
        int value;
        try {
            value = raw.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(key + ": expected an integer", e);
        }
        if (value < min || value > max)
            throw new IllegalArgumentException(key + ": expected " + min + ".." + max);
        return value;
    }

    /**
     * Every element must be a non-blank string. Duplicates collapse, and the Set.copyOf result is
     * immutable and does not keep input order.
     */
    public static Set<String> strings(JsonObject row, String key) {
        var result = new LinkedHashSet<String>();
        for (var element : GsonHelper.m_13933_(row, key)) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()
                    || element.getAsString().isBlank())
                throw new IllegalArgumentException(key + ": expected nonempty strings");
            result.add(element.getAsString());
        }
        return Set.copyOf(result);
    }

    /** A stable read-only view over a replaceable reload snapshot. */
    public static <T> Map<String, T> view(Supplier<Map<String, T>> snapshot) {
        // Every call asks the supplier again, so a holder of this map sees each new snapshot
        // without re-fetching; size and iteration come from the current snapshot's entrySet.
        return new AbstractMap<>() {
            @Override public T get(Object key) { return snapshot.get().get(key); }
            @Override public boolean containsKey(Object key) { return snapshot.get().containsKey(key); }
            @Override public Set<Entry<String, T>> entrySet() { return snapshot.get().entrySet(); }
        };
    }
}
