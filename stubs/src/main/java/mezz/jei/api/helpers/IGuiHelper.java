// Stand-in for JEI's IGuiHelper (host): makes the drawables categories use for backgrounds and icons.
package mezz.jei.api.helpers;

import net.minecraft.world.item.ItemStack;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IGuiHelper {
    IDrawable createBlankDrawable(int width, int height);
    IDrawable createDrawableItemStack(ItemStack stack);
}
