// Stand-in for Mojang's Uniform (host): a shader input and the value last set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private Object value;

    public void m_5679_(Matrix4f matrix) { value = new Matrix4f(matrix); } // set
    public void m_5889_(float x, float y, float z) { value = new float[] {x, y, z}; } // set
    public void m_5985_(float x) { value = x; } // set

    /** Host side: the value last set. */
    public Object value() { return value; }
}
