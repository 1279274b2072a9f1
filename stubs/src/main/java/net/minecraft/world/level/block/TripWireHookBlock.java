// Stand-in for Minecraft's TripWireHookBlock (host): the kind of tripwire hooks; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TripWireHookBlock extends Block {
    /**
     * Has no facing, powered or attached states, unlike Minecraft's hook.
     */
    public TripWireHookBlock(BlockBehaviour.Properties properties) { super(properties); }
}
