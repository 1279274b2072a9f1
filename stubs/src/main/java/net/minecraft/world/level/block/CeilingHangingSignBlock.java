// Stand-in for Minecraft's CeilingHangingSignBlock (host): a sign hanging from a ceiling, of a wood type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * Keeps no wood type and no sign block entity, unlike the game's sign.
 */
public class CeilingHangingSignBlock extends Block {
    /** The wood type gives the sign's texture and sounds, which are not drawn or played here. */
    public CeilingHangingSignBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); }
}
