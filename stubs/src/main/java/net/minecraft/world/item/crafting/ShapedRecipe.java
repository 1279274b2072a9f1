// Stand-in for Minecraft's ShapedRecipe (host): a crafting grid pattern; blank cells hold the empty ingredient.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.TagParser;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width, height;
    private final NonNullList<Ingredient> cells;
    private final ItemStack result;

    /** Host side: cells row by row, width times height of them; the recipe book's group and category are not kept. */
    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> cells, ItemStack result) {
        // The game's constructor has no such size check; here a wrong-sized list throws at once.
        if (cells.size() != width * height) throw new IllegalArgumentException("A " + width + "x" + height + " pattern needs " + width * height + " cells");
        this.id = id;
        this.width = width;
        this.height = height;
        this.cells = cells;
        this.result = result;
    }

    /**
     * Gives a copy, where the game's getResultItem hands back the stored stack itself, so a caller
     * editing the result here cannot change the recipe.
     */
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public NonNullList<Ingredient> m_7527_() { return cells; } // getIngredients
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPED_RECIPE; } // getSerializer

    /** Host side: the pattern's size. */
    public int width() { return width; }
    public int height() { return height; }

    /** matches: the pattern, as given or mirrored left to right, sits somewhere in the grid and every other slot is empty. */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        for (int left = 0; left <= grid.m_39347_() - width; left++)
            for (int top = 0; top <= grid.m_39346_() - height; top++)
                if (matches(grid, left, top, false) || matches(grid, left, top, true)) return true;
        return false;
    }

    private boolean matches(CraftingContainer grid, int left, int top, boolean mirrored) {
        for (int x = 0; x < grid.m_39347_(); x++)
            for (int y = 0; y < grid.m_39346_(); y++) {
                int column = x - left, row = y - top;
                Ingredient cell = Ingredient.m_43929_();
                if (column >= 0 && row >= 0 && column < width && row < height)
                    cell = cells.get((mirrored ? width - column - 1 : column) + row * width);
                if (!cell.test(grid.m_8020_(x + y * grid.m_39347_()))) return false;
            }
        return true;
    }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) { return result.m_41777_(); } // assemble
    @Override public boolean m_8004_(int gridWidth, int gridHeight) { return gridWidth >= width && gridHeight >= height; } // canCraftInDimensions

    /** itemStackFromJson: {"item": id, "count": n, "nbt": SNBT text or object}; an unknown item throws. */
    public static ItemStack m_151274_(JsonObject json) {
        String id = GsonHelper.m_13906_(json, "item");
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        if (item == null || item == Items.f_41852_) throw new JsonSyntaxException("Unknown item '" + id + "'");
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        ItemStack stack = new ItemStack(item, count);
        if (json.has("nbt")) {
            JsonElement nbt = json.get("nbt");
            try {
                // JSON object text is valid SNBT, so both forms go through the same parser.
                stack.m_41751_(TagParser.m_129359_(nbt.isJsonObject() ? nbt.toString() : nbt.getAsString()));
            } catch (CommandSyntaxException e) {
                throw new JsonSyntaxException("Invalid NBT Entry: " + e.getMessage());
            }
        }
        return stack;
    }
}
