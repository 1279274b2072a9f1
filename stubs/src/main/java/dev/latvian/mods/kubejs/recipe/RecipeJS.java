// Stand-in for KubeJS's RecipeJS (host): one recipe a script made through a schema; its values become the recipe JSON.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.item.InputItem;
import dev.latvian.mods.kubejs.item.OutputItem;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.kubejs.util.JsonIO;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeJS {
    /** "2x minecraft:stone": a count, an x, then the item. */
    private static final Pattern COUNTED = Pattern.compile("(\\d+)\\s*x\\s+(.+)");

    public final RecipeSchemaType type;
    /** Made by a script in this reload, not read from a data pack. */
    public boolean newRecipe;
    private final Map<RecipeKey<?>, Object> values = new LinkedHashMap<>();
    /** Keys still holding their optional value, which only alwaysWrite keys write. */
    private final Set<RecipeKey<?>> defaulted = new HashSet<>();
    private ResourceLocation id;

    public RecipeJS(RecipeSchemaType type, boolean newRecipe) {
        this.type = type;
        this.newRecipe = newRecipe;
        for (RecipeKey<?> key : type.schema.keys) {
            if (key.optional() && key.optionalValue() != null) {
                values.put(key, key.optionalValue());
                defaulted.add(key);
            }
        }
    }

    /** A null value clears the field. */
    public <T> RecipeJS setValue(RecipeKey<T> key, T value) {
        if (value == null) {
            values.remove(key);
        } else {
            if (value instanceof String text && text.isEmpty() && !key.emptyAllowed())
                throw new IllegalArgumentException("Recipe field '" + key.name + "' of " + type.id + " can't be empty");
            values.put(key, value);
        }
        defaulted.remove(key);
        return this;
    }

    /** Script side, recipe.set(name, value): the named field, read by its component. */
    public RecipeJS set(String name, Object value) {
        for (RecipeKey<?> key : type.schema.keys)
            if (key.name.equals(name)) return setRead(key, value);
        throw new IllegalArgumentException("Recipe " + type.id + " has no field '" + name + "'");
    }

    private <T> RecipeJS setRead(RecipeKey<T> key, Object value) {
        return setValue(key, value == null ? null : key.component.read(this, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(RecipeKey<T> key) {
        return (T) values.get(key);
    }

    /** Script side: the recipe's id; without one it gets kubejs:<type namespace>/<type path>/<hash of its JSON>. */
    public RecipeJS id(String id) {
        this.id = ResourceLocation.parse(id);
        return this;
    }

    /**
     * Without a set id, this stub hashes the JSON again on every call, so the id follows later
     * changes to the fields; KubeJS's RecipeJS stores the id it makes.
     */
    public ResourceLocation getOrCreateId() {
        if (id != null) return id;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(json().toString().getBytes(StandardCharsets.UTF_8));
            return new ResourceLocation("kubejs", type.id.m_135827_() + "/" + type.id.m_135815_() + "/" + HexFormat.of().formatHex(hash, 0, 8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fails for a required field that has no value. */
    public void validate() {
        for (RecipeKey<?> key : type.schema.keys)
            if (!key.optional() && !values.containsKey(key))
                throw new IllegalArgumentException("Recipe " + type.id + " needs a value for '" + key.name + "'");
    }

    /** {"type": id, then each field with a value in schema order}. */
    public JsonObject json() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type.id.toString());
        for (RecipeKey<?> key : type.schema.keys)
            if (values.containsKey(key) && (!defaulted.contains(key) || key.writesAlways())) json.add(key.name, write(key));
        return json;
    }

    private <T> JsonElement write(RecipeKey<T> key) {
        return key.component.write(this, getValue(key));
    }

    /**
     * An InputItem, an ItemStack, a string ("minecraft:stone", "2x minecraft:stone",
     * "#forge:ingots"), or ingredient JSON ({"item"}, {"tag"}, an array, as a map or JSON).
     * Nothing, "" and air are the empty input; an unknown item fails.
     */
    public InputItem readInputItem(Object from) {
        if (from instanceof InputItem item) return item;
        if (from instanceof ItemStack stack) {
            if (stack.m_41619_()) return InputItem.EMPTY;
            JsonObject json = new JsonObject();
            json.addProperty("item", ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
            return new InputItem(json, stack.m_41613_());
        }
        JsonElement json = JsonIO.of(from);
        if (json == null) throw new IllegalArgumentException("Not an ingredient: " + from);
        if (json.isJsonNull()) return InputItem.EMPTY;
        int count = 1;
        if (json.isJsonPrimitive()) {
            String text = json.getAsString().trim();
            Matcher counted = COUNTED.matcher(text);
            if (counted.matches()) {
                count = Integer.parseInt(counted.group(1));
                text = counted.group(2).trim();
            }
            if (text.isEmpty() || text.equals("air") || text.equals("minecraft:air")) return InputItem.EMPTY;
            JsonObject object = new JsonObject();
            if (text.startsWith("#")) object.addProperty("tag", ResourceLocation.parse(text.substring(1)).toString());
            else object.addProperty("item", ResourceLocation.parse(text).toString());
            json = object;
        } else if (json.isJsonObject() && json.getAsJsonObject().has("count")) {
            count = json.getAsJsonObject().get("count").getAsInt();
            json = json.deepCopy();
            json.getAsJsonObject().remove("count");
        }
        // Read once as the game will, so a bad ingredient fails in the script call, not at reload.
        Ingredient.m_43917_(json);
        return new InputItem(json, count);
    }

    /** An OutputItem, an ItemStack, a string ("minecraft:stone", "3x minecraft:stone") or {"item", "count", "nbt"}. */
    public OutputItem readOutputItem(Object from) {
        if (from instanceof OutputItem item) return item;
        if (from instanceof ItemStack stack) return OutputItem.of(stack.m_41777_());
        JsonElement json = JsonIO.of(from);
        if (json == null) throw new IllegalArgumentException("Not an item: " + from);
        if (json.isJsonNull()) return OutputItem.EMPTY;
        if (json.isJsonPrimitive()) {
            String text = json.getAsString().trim();
            JsonObject object = new JsonObject();
            Matcher counted = COUNTED.matcher(text);
            if (counted.matches()) {
                object.addProperty("count", Integer.parseInt(counted.group(1)));
                text = counted.group(2).trim();
            }
            if (text.isEmpty() || text.equals("air") || text.equals("minecraft:air")) return OutputItem.EMPTY;
            object.addProperty("item", ResourceLocation.parse(text).toString());
            json = object;
        }
        if (!json.isJsonObject()) throw new IllegalArgumentException("Not an item: " + from);
        return OutputItem.of(ShapedRecipe.m_151274_(json.getAsJsonObject()));
    }

    public JsonElement writeInputItem(InputItem value) {
        return value.ingredient.deepCopy();
    }

    /** The form ShapedRecipe.itemStackFromJson reads: {"item", "count" when not 1, "nbt" as SNBT when tagged}. */
    public JsonElement writeOutputItem(OutputItem value) {
        JsonObject json = new JsonObject();
        json.addProperty("item", ForgeRegistries.ITEMS.getKey(value.item.m_41720_()).toString());
        if (value.item.m_41613_() != 1) json.addProperty("count", value.item.m_41613_());
        if (value.item.m_41783_() != null) json.addProperty("nbt", value.item.m_41783_().toString());
        return json;
    }

    @Override
    public String toString() {
        return type.id + json().toString();
    }
}
