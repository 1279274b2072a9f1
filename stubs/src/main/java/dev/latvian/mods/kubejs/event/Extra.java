// Stand-in for KubeJS's Extra (host): the kind of extra id a listener may narrow an event by.
package dev.latvian.mods.kubejs.event;

import java.util.function.Function;

public final class Extra {
    /** Any value, compared by its string form. */
    public static final Extra STRING = new Extra(String::valueOf);

    private final Function<Object, Object> transformer;

    private Extra(Function<Object, Object> transformer) {
        this.transformer = transformer;
    }

    /** The form extra ids are compared in. */
    public Object transform(Object id) {
        return id == null ? null : transformer.apply(id);
    }
}
