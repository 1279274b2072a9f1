// Stand-in for Minecraft's WoodType (host): a wood set's name and block set, as its signs and boats know it.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashSet;
import java.util.Set;

public class WoodType {
    private static final Set<WoodType> VALUES = new LinkedHashSet<>();
    private final String name;
    private final BlockSetType setType;

    public WoodType(String name, BlockSetType setType) {
        this.name = name;
        this.setType = setType;
    }

    /** Host side: the game's oak, which the stand-in's oak blocks are made with. */
    public static final WoodType OAK = m_61844_(new WoodType("oak", BlockSetType.OAK));

    public static WoodType m_61844_(WoodType type) { // register
        VALUES.add(type);
        return type;
    }

    /**
     * The game's wood type is a record and prints all its fields instead.
     */
    @Override public String toString() { return name + " (" + setType + ")"; }
}
