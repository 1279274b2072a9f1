// Stand-in for Minecraft's WallSignBlock (host): a sign on a wall, of a wood type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * Not an entity block and has no facing, unlike Minecraft's wall sign.
 */
public class WallSignBlock extends Block {
    /** The wood type gives the sign's texture and sounds, which are not drawn or played here. */
    public WallSignBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); }
}
