// Stand-in for Minecraft's StandingSignBlock (host): a sign standing on the ground, of a wood type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * Not an entity block and has no rotation, unlike Minecraft's standing sign.
 */
public class StandingSignBlock extends Block {
    /** The wood type gives the sign's texture and sounds, which are not drawn or played here. */
    public StandingSignBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); }
}
