/*
 * Maps each built-in aspect that the code names to the tag string used to look it up.
 */
package vellenix.aspect;

/** Built-in aspects that the code names directly, by their tags. */
public enum LegacyAspect {
    ENERGY("potentia");

    private final String tag;

    LegacyAspect(String tag) { this.tag = tag; }

    public String tag() { return tag; }
}
