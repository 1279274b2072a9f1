// Stand-in for Minecraft's Camera (host): where the client looks from; no client world is joined here, so it stays at the origin looking ahead.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() { return position; } // getPosition
    public Quaternionf m_253121_() { return rotation; } // rotation
}
