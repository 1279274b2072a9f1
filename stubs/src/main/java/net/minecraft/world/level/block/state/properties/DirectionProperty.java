// Stand-in for Minecraft's DirectionProperty (host): a block state property over directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) { super(name, Direction.class, values); }

    public static DirectionProperty m_156977_(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); } // create
}
