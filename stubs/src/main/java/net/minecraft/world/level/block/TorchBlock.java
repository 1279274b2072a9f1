// Stand-in for Minecraft's TorchBlock (host): the kind of torches; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TorchBlock extends Block {
    /**
     * Takes no flame particle, unlike Minecraft's torch.
     */
    public TorchBlock(BlockBehaviour.Properties properties) { super(properties); }
}
