// Stand-in for Minecraft's DefaultDispenseItemBehavior (host): by default, one item is dropped in front of the dispenser; sound and smoke do nothing here.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    /** Drops one item just outside the dispenser's face (lowered a little on the sides, as the game does). */
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) { // execute
        Direction facing = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        ItemStack dropped = stack.m_255036_(1);
        stack.m_41774_(1);
        double y = source.m_7098_() + 0.7D * facing.m_122430_() - (facing.m_122434_() == Direction.Axis.Y ? 0.125D : 0.15625D);
        // The item entity is spawned without motion, whereas the game's behaviour gives it a
        // random speed out along the facing and then plays a sound and particles.
        source.m_7727_().m_7967_(new ItemEntity(source.m_7727_(), source.m_7096_() + 0.7D * facing.m_122429_(), y, source.m_7094_() + 0.7D * facing.m_122431_(), dropped));
        return stack;
    }
}
