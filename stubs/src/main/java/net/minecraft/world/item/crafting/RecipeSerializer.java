// Stand-in for Minecraft's RecipeSerializer (host): reads a recipe type's JSON and moves its recipes over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** Vanilla's shaped crafting JSON: "pattern" rows of up to 3 symbols, "key" symbol to ingredient, "result". */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new RecipeSerializer<ShapedRecipe>() {
        @Override public ShapedRecipe fromJson(ResourceLocation id, JsonObject json) {
            Map<Character, Ingredient> key = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object(json, "key").entrySet()) {
                if (entry.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + entry.getKey() + "' is an invalid symbol (must be 1 character only).");
                if (entry.getKey().equals(" ")) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            List<String> rows = new ArrayList<>();
            for (JsonElement row : GsonHelper.m_13933_(json, "pattern")) rows.add(row.getAsString());
            if (rows.isEmpty() || rows.size() > 3) throw new JsonSyntaxException("Invalid pattern: a pattern has 1 to 3 rows");
            for (String row : rows)
                if (row.isEmpty() || row.length() > 3 || row.length() != rows.get(0).length())
                    throw new JsonSyntaxException("Invalid pattern: each row has the same width, 1 to 3 symbols");
            rows = shrink(rows);
            int width = rows.isEmpty() ? 0 : rows.get(0).length(), height = rows.size();
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width * height, Ingredient.m_43929_());
            Set<Character> unused = new HashSet<>(key.keySet());
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    char symbol = rows.get(y).charAt(x);
                    if (symbol == ' ') continue;
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null) throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    unused.remove(symbol);
                    cells.set(x + y * width, ingredient);
                }
            if (!unused.isEmpty()) throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
            return new ShapedRecipe(id, width, height, cells, ShapedRecipe.m_151274_(object(json, "result")));
        }

        /** Blank rows and columns at the edges go, so a pattern matches wherever it fits in the grid. */
        private List<String> shrink(List<String> rows) {
            int first = Integer.MAX_VALUE, last = -1, top = -1, bottom = -1;
            for (int y = 0; y < rows.size(); y++) {
                String row = rows.get(y);
                for (int x = 0; x < row.length(); x++) {
                    if (row.charAt(x) == ' ') continue;
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                    if (top < 0) top = y;
                    bottom = y;
                }
            }
            if (top < 0) return List.of();
            List<String> shrunk = new ArrayList<>();
            for (int y = top; y <= bottom; y++) shrunk.add(rows.get(y).substring(first, last + 1));
            return shrunk;
        }

        @Override public ShapedRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_(), height = buffer.m_130242_();
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width * height, Ingredient.m_43929_());
            for (int i = 0; i < cells.size(); i++) cells.set(i, Ingredient.fromNetwork(buffer));
            return new ShapedRecipe(id, width, height, cells, readStack(buffer));
        }

        @Override public void toNetwork(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width());
            buffer.m_130130_(recipe.height());
            for (Ingredient cell : recipe.m_7527_()) cell.toNetwork(buffer);
            writeStack(buffer, recipe.m_8043_(null));
        }
    });

    /** Vanilla's shapeless crafting JSON: 1 to 9 "ingredients" and a "result". */
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new RecipeSerializer<ShapelessRecipe>() {
        @Override public ShapelessRecipe fromJson(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (JsonElement value : GsonHelper.m_13933_(json, "ingredients")) ingredients.add(Ingredient.m_43917_(value));
            if (ingredients.isEmpty()) throw new JsonSyntaxException("No ingredients for shapeless recipe");
            if (ingredients.size() > 9) throw new JsonSyntaxException("Too many ingredients for shapeless recipe");
            return new ShapelessRecipe(id, ShapedRecipe.m_151274_(object(json, "result")), ingredients);
        }

        @Override public ShapelessRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = buffer.m_130242_(); i > 0; i--) ingredients.add(Ingredient.fromNetwork(buffer));
            return new ShapelessRecipe(id, readStack(buffer), ingredients);
        }

        @Override public void toNetwork(FriendlyByteBuf buffer, ShapelessRecipe recipe) {
            // Like the shaped one, sends no group or category ahead of the count, unlike the
            // game's shapeless serializer.
            buffer.m_130130_(recipe.m_7527_().size());
            for (Ingredient ingredient : recipe.m_7527_()) ingredient.toNetwork(buffer);
            writeStack(buffer, recipe.m_8043_(null));
        }
    });

    /**
     * Vanilla's furnace JSON: an "ingredient", a "result" (an item id, or as Forge also reads it, a
     * stack object), "experience" (default 0) and "cookingtime" in ticks (default 200).
     */
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", new RecipeSerializer<SmeltingRecipe>() {
        @Override public SmeltingRecipe fromJson(ResourceLocation id, JsonObject json) {
            if (!json.has("ingredient")) throw new JsonSyntaxException("Missing ingredient, expected to find an object or array");
            if (!json.has("result")) throw new JsonSyntaxException("Missing result, expected to find a string or object");
            ItemStack result;
            if (json.get("result").isJsonObject()) result = ShapedRecipe.m_151274_(json.getAsJsonObject("result"));
            else {
                String item = GsonHelper.m_13906_(json, "result");
                ResourceLocation itemId = ResourceLocation.m_135820_(item);
                // An unknown item throws JsonSyntaxException here, where the game's cooking
                // serializer throws IllegalStateException with the same text.
                if (itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)) throw new JsonSyntaxException("Item: " + item + " does not exist");
                result = new ItemStack(ForgeRegistries.ITEMS.getValue(itemId));
            }
            return new SmeltingRecipe(id, Ingredient.m_43917_(json.get("ingredient")), result, json.has("experience") ? json.get("experience").getAsFloat() : 0.0F, GsonHelper.m_13824_(json, "cookingtime", 200));
        }

        @Override public SmeltingRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) {
            Ingredient ingredient = Ingredient.fromNetwork(buffer);
            return new SmeltingRecipe(id, ingredient, readStack(buffer), buffer.readFloat(), buffer.m_130242_());
        }

        @Override public void toNetwork(FriendlyByteBuf buffer, SmeltingRecipe recipe) {
            // No group string goes first, unlike the game's cooking serializer.
            recipe.m_7527_().get(0).toNetwork(buffer);
            writeStack(buffer, recipe.m_8043_(null));
            buffer.writeFloat(recipe.m_43750_());
            buffer.m_130130_(recipe.cookingTime());
        }
    });

    /** The game's own serializers go into the registry under minecraft:<id> as this interface loads. */
    private static <S extends RecipeSerializer<?>> S register(String id, S serializer) {
        ((ForgeRegistry<RecipeSerializer<?>>) ForgeRegistries.RECIPE_SERIALIZERS).register(new ResourceLocation(id), serializer);
        return serializer;
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || !value.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + value);
        return value.getAsJsonObject();
    }

    /** A result stack: item id, count and its tag as SNBT ("" for none). */
    private static void writeStack(FriendlyByteBuf buffer, ItemStack stack) {
        // Sends the registry id, a varint count and the tag as SNBT text, where the game writes a
        // stack with FriendlyByteBuf.writeItem, as a numeric id, a byte count and binary NBT.
        buffer.m_130085_(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        buffer.m_130130_(stack.m_41613_());
        buffer.m_130072_(stack.m_41783_() == null ? "" : stack.m_41783_().toString(), 262144);
    }

    private static ItemStack readStack(FriendlyByteBuf buffer) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(buffer.m_130281_()), buffer.m_130242_());
        String tag = buffer.m_130136_(262144);
        if (!tag.isEmpty()) {
            try {
                stack.m_41751_(TagParser.m_129359_(tag));
            } catch (CommandSyntaxException e) {
                throw new IllegalArgumentException("Invalid recipe result tag " + tag, e);
            }
        }
        return stack;
    }

    // A serializer overrides either the SRG or the official name; each forwards to the other, and the host calls the SRG name.
    default T m_6729_(ResourceLocation id, JsonObject json) { return fromJson(id, json); } // fromJson
    default T fromJson(ResourceLocation id, JsonObject json) { return m_6729_(id, json); }
    T fromNetwork(ResourceLocation id, FriendlyByteBuf buffer);
    void toNetwork(FriendlyByteBuf buffer, T recipe);
}
