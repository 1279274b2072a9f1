// Stand-in for Forge's RenderTooltipEvent (host): tooltip events for one hovered stack.
package net.minecraftforge.client.event;

import java.util.List;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) { this.itemStack = itemStack; }

    public ItemStack getItemStack() { return itemStack; }

    /** Posted before a tooltip is laid out; listeners edit the element list in place. */
    public static class GatherComponents extends RenderTooltipEvent {
        private final int screenWidth;
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;
        /**
         * Fixed here; Forge lets listeners change it through setMaxWidth.
         */
        private final int maxWidth;

        /** maxWidth is -1 when the screen sets no limit. */
        public GatherComponents(ItemStack itemStack, int screenWidth, List<Either<FormattedText, TooltipComponent>> tooltipElements, int maxWidth) {
            super(itemStack);
            this.screenWidth = screenWidth;
            this.tooltipElements = tooltipElements;
            this.maxWidth = maxWidth;
        }

        public int getScreenWidth() { return screenWidth; }
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return tooltipElements; }
        public int getMaxWidth() { return maxWidth; }
    }

    /** Posted before a laid-out tooltip is drawn at x, y (the pointer's position). */
    public static class Pre extends RenderTooltipEvent {
        private final GuiGraphics graphics;
        /**
         * Fixed here; in Forge listeners may move the tooltip with setX and setY.
         */
        private final int x, y;

        public Pre(ItemStack itemStack, GuiGraphics graphics, int x, int y) {
            super(itemStack);
            this.graphics = graphics;
            this.x = x;
            this.y = y;
        }

        public GuiGraphics getGraphics() { return graphics; }
        public int getX() { return x; }
        public int getY() { return y; }
    }
}
