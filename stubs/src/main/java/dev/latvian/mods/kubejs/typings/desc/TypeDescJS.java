// Stand-in for KubeJS's TypeDescJS (host): a script-side type description, written as the TypeScript-like text KubeJS shows.
package dev.latvian.mods.kubejs.typings.desc;

public class TypeDescJS {
    public static final TypeDescJS ANY = new TypeDescJS("any");
    public static final TypeDescJS STRING = new TypeDescJS("string");
    public static final TypeDescJS NUMBER = new TypeDescJS("number");

    private final String text;

    TypeDescJS(String text) {
        this.text = text;
    }

    public static ObjectDescJS object() {
        return new ObjectDescJS();
    }

    public TypeDescJS or(TypeDescJS other) {
        return new TypeDescJS(this + " | " + other);
    }

    public TypeDescJS asMap() {
        return new TypeDescJS("{[key: string]: " + this + "}");
    }

    public TypeDescJS asArray() {
        return new TypeDescJS("(" + this + ")[]");
    }

    @Override
    public String toString() {
        return text;
    }
}
