// Stand-in for Minecraft's EntityRenderDispatcher (host): the client's entity renderers and the camera they face.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** cameraOrientation: the camera's turn; no camera moves here, so it is the identity. */
    public Quaternionf m_253208_() { return cameraOrientation; }
}
