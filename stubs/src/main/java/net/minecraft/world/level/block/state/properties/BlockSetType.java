// Stand-in for Minecraft's BlockSetType (host): the set a door, trapdoor, button and pressure plate belong to; only wooden sets make doors here.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashSet;
import java.util.Set;

public class BlockSetType {
    private static final Set<BlockSetType> VALUES = new LinkedHashSet<>();
    private final String name;

    /** A wooden set: its doors and trapdoors open by hand. */
    public BlockSetType(String name) { this.name = name; }

    /** Host side: the game's oak set, which the stand-in's oak blocks are made with. */
    public static final BlockSetType OAK = m_272115_(new BlockSetType("oak"));
    /** The game's stone set, which the mod's stone pressure plate is made with (no door is). */
    public static final BlockSetType STONE = m_272115_(new BlockSetType("stone"));

    public static BlockSetType m_272115_(BlockSetType type) { // register
        VALUES.add(type);
        return type;
    }

    /**
     * Gives only the name here. The game's set is a record, whose text lists all its fields.
     */
    @Override public String toString() { return name; }
}
