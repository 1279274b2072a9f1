/*
 * Records which block face a golem works with as a dimension, a position and a direction, and
 * converts it to and from a compound tag. load reads back the same keys that save writes.
 */
package thaumcraft.api.golems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A container a golem works with, found again each time it is needed: one face of a block in a
 * dimension. id() names the container itself, so every face of one block shares it.
 */
public record GolemAnchor(ResourceLocation dimension, BlockPos pos, Direction face) {
    public GolemAnchor { pos = pos.m_7949_(); }

    public String id() {
        // The face is left out, so every face of one block has the same id; for dimension
        // minecraft:overworld and position 10, 64, -3 the id reads minecraft:overworld@10,64,-3.
        return dimension + "@" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dim", dimension.toString());
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        tag.m_128344_("face", (byte) face.m_122411_());
        return tag;
    }

    /** Null for a tag without a valid dimension. */
    public static GolemAnchor load(CompoundTag tag) {
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dim"));
        // Only the dimension is checked; the coordinates and the face are taken from the tag as
        // they are.
        if (dimension == null) return null;
        return new GolemAnchor(dimension, new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), Direction.m_122376_(tag.m_128445_("face")));
    }
}
