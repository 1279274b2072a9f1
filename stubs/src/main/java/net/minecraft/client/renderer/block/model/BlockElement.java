// Stand-in for Minecraft's BlockElement (host): a model box in sixteenths; making one fills the corners its faces left out, from the box, as the game does.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BlockElement {
    public final Vector3f f_111308_; // from
    public final Vector3f f_111309_; // to

    public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces, BlockElementRotation rotation, boolean shade) {
        this.f_111308_ = from;
        this.f_111309_ = to;
        // faces, rotation and shade are not kept in this stub, unlike the game's fields of the
        // same names.
        faces.forEach((direction, face) -> face.f_111357_.m_111390_(uvsByFace(direction)));
    }

    /** The face's part of a 16x16 texture when the box is seen from that side. */
    private float[] uvsByFace(Direction direction) {
        Vector3f a = f_111308_, b = f_111309_;
        return switch (direction) {
            case DOWN -> new float[] {a.x(), 16 - b.z(), b.x(), 16 - a.z()};
            case UP -> new float[] {a.x(), a.z(), b.x(), b.z()};
            case NORTH -> new float[] {16 - b.x(), 16 - b.y(), 16 - a.x(), 16 - a.y()};
            case SOUTH -> new float[] {a.x(), 16 - b.y(), b.x(), 16 - a.y()};
            case WEST -> new float[] {a.z(), 16 - b.y(), b.z(), 16 - a.y()};
            case EAST -> new float[] {16 - b.z(), 16 - b.y(), 16 - a.z(), 16 - a.y()};
        };
    }
}
