// Stand-in for KubeJS's ObjectDescJS (host): the description of an object with named members.
package dev.latvian.mods.kubejs.typings.desc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ObjectDescJS extends TypeDescJS {
    private final Map<String, TypeDescJS> members = new LinkedHashMap<>();

    ObjectDescJS() {
        super("{}");
    }

    public ObjectDescJS add(String key, TypeDescJS type) {
        members.put(key, type);
        return this;
    }

    @Override
    public String toString() {
        return members.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(", ", "{", "}"));
    }
}
