/*
 * Names the kinds of aura node; constant order is the saved index, so reordering constants changes
 * stored data. named() matches case-insensitively, and unknown or null names give NORMAL.
 */
package vellenix.content;

import java.util.Arrays;

/** The kinds of aura node, in TC4's order (its saved "nodetype" index). */
public enum AuraNodeType {
    NORMAL, UNSTABLE, DARK, TAINTED, HUNGRY, PURE;

    /** The type saved under that name, in any case (NodeJarData's "nodetype"); NORMAL for a name this version does not know. */
    public static AuraNodeType named(String name) {
        return Arrays.stream(values()).filter(type -> type.name().equalsIgnoreCase(name)).findFirst().orElse(NORMAL);
    }
}
