/*
 * Defines a recipe viewer category with one fixed page: a wand, a block and the Thaumonomicon in a
 * row, with explanatory text beneath them. The constructor builds the blank background and the
 * book icon once from the helper. setRecipe places the three slots and draw adds the translated
 * text; because Page carries no data, every page looks the same. TYPE ties pages of class Page to
 * this category under the thaumcraft namespace.
 */
package vellenix.compat.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import vellenix.content.TCItems;
import vellenix.content.WandParts;

/**
 * How the first Thaumonomicon is made: an iron-capped wooden wand used on a bookshelf. It is no
 * recipe the game loads, so the page has one fixed entry.
 */
public class JeiBookCreation implements IRecipeCategory<JeiBookCreation.Page> {
    /**
     * Pages registered under this type are laid out by this category; the namespace and the path
     * together form the type's id.
     */
    public static final RecipeType<Page> TYPE = RecipeType.create("thaumcraft", "book_creation", Page.class);
    /**
     * The slots fill the top row of this area and the text starts at y 32.
     */
    private static final int WIDTH = 174, HEIGHT = 64;
    private final IDrawable background, icon;

    /** The one entry of the page. */
    public record Page() {}

    public JeiBookCreation(IGuiHelper helper) {
        // Blank, so nothing is drawn besides the slots and the text from draw().
        background = helper.createBlankDrawable(WIDTH, HEIGHT);
        icon = helper.createDrawableItemStack(new ItemStack(TCItems.THAUMONOMICON.get()));
    }

    @Override public RecipeType<Page> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("thaumcraft.jei.book_creation_title"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Page page, IFocusGroup focuses) {
        // The slots sit 48 pixels apart, at x 30, 78 and 126, all at y 8.
        builder.addSlot(RecipeIngredientRole.INPUT, 30, 8).addItemStack(TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false));
        // The bookshelf is used where it stands; as a catalyst it lists the page under its uses.
        builder.addSlot(RecipeIngredientRole.CATALYST, 78, 8).addItemStack(new ItemStack(Blocks.f_50078_));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 126, 8).addItemStack(new ItemStack(TCItems.THAUMONOMICON.get()));
    }

    @Override
    public void draw(Page page, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        var font = Minecraft.m_91087_().f_91062_;
        // The text starts 4 pixels in and wraps within WIDTH - 8, which is 166, leaving a 4-pixel
        // margin on each side.
        graphics.m_280554_(font, Component.m_237115_("thaumcraft.jei.book_creation"), 4, 32, WIDTH - 8, 0x555555);
    }
}
