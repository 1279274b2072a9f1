// Stand-in for Minecraft's BlockStateProperties (host): the shared block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Holds only seven properties here, while Minecraft's BlockStateProperties defines many more, such
 * as waterlogged and age.
 */
public final class BlockStateProperties {
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open"); // OPEN
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit"); // LIT
    public static final BooleanProperty f_155977_ = BooleanProperty.m_61465_("berries"); // BERRIES
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156977_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST); // HORIZONTAL_FACING
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156977_("facing", Direction.values()); // FACING
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class); // AXIS
    public static final EnumProperty<ChestType> f_61394_ = EnumProperty.m_61587_("type", ChestType.class); // CHEST_TYPE

    private BlockStateProperties() {}
}
