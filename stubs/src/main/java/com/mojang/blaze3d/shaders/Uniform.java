// Stand-in for Mojang's Uniform (host): a shader input; nothing is drawn, so the value set is not kept.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    public void m_5679_(Matrix4f matrix) {} // set
    public void m_5889_(float x, float y, float z) {} // set
    public void m_5985_(float x) {} // set
}
