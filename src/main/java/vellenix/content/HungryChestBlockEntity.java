/*
 * A standard chest block entity of the hungry chest's own type; only its default title differs,
 * looked up from a translation key.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A hungry chest's 27 slots, under the hungry chest's own title. */
public class HungryChestBlockEntity extends ChestBlockEntity {
    public HungryChestBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.HUNGRY_CHEST_ENTITY.get(), pos, state); }

    @Override protected Component m_6820_() { return Component.m_237115_("container.thaumcraft.hungry_chest"); }
}
