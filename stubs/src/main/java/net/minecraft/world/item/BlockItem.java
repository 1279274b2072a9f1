// Stand-in for Minecraft's BlockItem (host): the item that places a block.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() { return block; } // getBlock

    /**
     * Sets the state the block chooses for the placement (none: nothing is placed), then tells the
     * block who placed it from which stack; the stack pays one unless the player builds instantly.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) { // place
        net.minecraft.world.level.block.state.BlockState state = block.m_5573_(context);
        if (state == null || !context.m_43725_().m_7731_(context.m_8083_(), state, 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        block.m_6402_(context.m_43725_(), context.m_8083_(), state, player, context.m_43722_());
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    /**
     * useOn: the block goes into the clicked block if that can be replaced, else next to it on the
     * clicked face, where it must be able to stand; otherwise nothing happens.
     */
    @Override public InteractionResult m_6225_(UseOnContext context) {
        net.minecraft.world.level.Level level = context.m_43725_();
        net.minecraft.core.BlockPos clicked = context.m_8083_();
        net.minecraft.core.BlockPos at = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(context.m_43719_());
        // Unlike the game, survival is tested for the block's default state rather than the state
        // it would place, and entities in the way do not stop placement.
        if (!level.m_8055_(at).m_247087_() || !block.m_49966_().m_60710_(level, at)) return InteractionResult.FAIL;
        return m_40576_(new BlockPlaceContext(level, context.m_43723_(), context.m_43724_(), context.m_43722_(), at));
    }

    /** The block's description id, "block.<namespace>.<path>". */
    @Override public String m_5524_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    public void m_6192_(Map<Block, Item> blocks, Item item) { blocks.put(block, item); } // registerBlocks
}
