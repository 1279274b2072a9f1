/*
 * Record of a jarred node, read from and written to an item tag with the same keys, so a jar's
 * node survives a write followed by a read. Aspects go through AspectNbt; type and modifier are
 * stored as plain strings.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/**
 * The node a jar holds: its aspects (AspectNbt layout), its type ("nodetype", "normal" when
 * absent) and its modifier ("nodemod", null when absent or empty).
 */
public record NodeJarData(AspectAmounts aspects, String type, String modifier) {
    public static NodeJarData read(CompoundTag tag) {
        // A missing key reads as an empty string, which becomes a null modifier below.
        String modifier = tag.m_128461_("nodemod");
        return new NodeJarData(AspectNbt.read(tag, TCAspects.catalog()).amounts(),
                tag.m_128441_("nodetype") ? tag.m_128461_("nodetype") : "normal",
                modifier.isEmpty() ? null : modifier);
    }

    /** Writes the node in the layout read() reads; a null modifier writes none. */
    public void write(CompoundTag tag) {
        AspectNbt.write(tag, aspects);
        // The type is always written, so a read after a write never falls back to normal.
        tag.m_128359_("nodetype", type);
        if (modifier != null) tag.m_128359_("nodemod", modifier);
    }
}
