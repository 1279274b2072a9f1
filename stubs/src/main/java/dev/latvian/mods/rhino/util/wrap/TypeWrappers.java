// Stand-in for KubeJS Rhino's TypeWrappers (host): the conversions applied when a script passes a value where a Java type is expected.
package dev.latvian.mods.rhino.util.wrap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class TypeWrappers {
    /**
     * Nothing here reads this map, so registrations convert nothing; Rhino applies them to script
     * values passed where the type is expected.
     */
    private final Map<Class<?>, Function<Object, ?>> wrappers = new LinkedHashMap<>();

    /** A later registration for the same type replaces the earlier one. */
    public <T> void registerSimple(Class<T> target, Function<Object, T> factory) {
        wrappers.put(target, factory);
    }
}
