/*
 * A chest block that pulls in item entities touching it, on the server only. It inserts a copy of
 * the entity's stack through an item-handler wrapper over its HungryChestBlockEntity, which fills
 * matching stacks first. The entity is then removed if everything went in, or shrunk to the
 * remainder.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

/**
 * The hungry chest: a single chest that swallows each item entity coming to rest on its lid, as
 * much of the stack as fits; the rest stays lying there.
 */
public class HungryChestBlock extends ChestBlock {
    public HungryChestBlock() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50087_), () -> TCArcane.HUNGRY_CHEST_ENTITY.get()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new HungryChestBlockEntity(pos, state); }

    @Override public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client-side calls, removed entities, and a missing or foreign block entity are all
        // ignored.
        if (level.f_46443_ || !(entity instanceof ItemEntity item) || item.m_213877_()
                || !(level.m_7702_(pos) instanceof HungryChestBlockEntity chest)) return;
        // A copy is inserted so that the entity's own stack stays as it was until the remainder is
        // set. For example, 64 items going into room for 40 leave 24 on the entity.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(new InvWrapper(chest), item.m_32055_().m_41777_(), false);
        if (rest.m_41619_()) item.m_146870_();
        else item.m_32045_(rest);
    }
}
