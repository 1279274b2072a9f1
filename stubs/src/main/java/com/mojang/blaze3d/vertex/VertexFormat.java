// Stand-in for Mojang's VertexFormat (host): the layout of a vertex, by name; no buffers reach a GPU.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;

    VertexFormat(String name) { this.name = name; }

    /** How vertices join into primitives. */
    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }

    @Override public String toString() { return name; }
}
