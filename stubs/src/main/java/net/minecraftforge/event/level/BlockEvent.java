// Stand-in for Forge's BlockEvent (host): events about one block in a level.
package net.minecraftforge.event.level;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final BlockState state;

    public BlockEvent(BlockState state) { this.state = state; }

    public BlockState getState() { return state; }

    /** Posted when a tool acts on a block (an axe strips a log); listeners may set the state the block becomes. */
    @Cancelable
    public static class BlockToolModificationEvent extends BlockEvent {
        private final UseOnContext context;
        private final ToolAction toolAction;
        private BlockState finalState;

        /** A simulated use (a preview) changes nothing either way here. */
        public BlockToolModificationEvent(BlockState originalState, UseOnContext context, ToolAction toolAction, boolean simulate) {
            super(originalState);
            this.context = context;
            this.toolAction = toolAction;
        }

        public ToolAction getToolAction() { return toolAction; }
        public ItemStack getHeldItemStack() { return context.m_43722_(); }
        /**
         * The state is only stored here; in Forge getFinalState returns it and the tool use puts
         * it in the world.
         */
        public void setFinalState(BlockState state) { finalState = state; }
    }
}
