/*
 * Builds an index from the tags in a condition context that maps an item id to one metal material
 * tag, and rewrites recipe JSON so ingredients naming such an item refer to the tag instead.
 * prepare builds and stores the index for a context; read makes that index current on the calling
 * thread while a reader runs, so the static readIngredient can convert single ingredients.
 * normalized walks whole recipes by their type: a dry run first detects whether anything would
 * change, and only then a deep copy is rewritten. Items found under more than one material tag are
 * never rewritten.
 */
package vellenix.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;

public final class MetalRecipeIngredients {
    /**
     * Keys are held weakly, so an entry disappears once its context is no longer reachable; every
     * access holds the class lock.
     */
    private static final Map<ICondition.IContext, MetalRecipeIngredients> RELOADS = new WeakHashMap<>();
    /**
     * Index in effect on the current thread during read; null means readIngredient returns its
     * input unchanged.
     */
    private static final ThreadLocal<MetalRecipeIngredients> READING = new ThreadLocal<>();
    private static final Set<String> ADDITIONAL_METALS = Set.of(
            "quicksilver", "crimson_alloy", "thaumic_alloy", "neutronized", "dense_iron", "tin");
    /**
     * Matches an underscore, a positive integer without a leading zero and "x" at the end, such as
     * "_2x" or "_10x" but not "_0x".
     */
    private static final Pattern COMPRESSION_TIER = Pattern.compile("_(?:[1-9][0-9]*)x$");

    private final Map<String, String> materials;

    /**
     * Replaces any earlier index for the same context; read for a context that was never prepared
     * runs its reader without conversion.
     */
    public static synchronized MetalRecipeIngredients prepare(ICondition.IContext context) {
        var ingredients = from(context);
        RELOADS.put(context, ingredients);
        return ingredients;
    }

    public static <T> T read(ICondition.IContext context, Supplier<T> reader) {
        MetalRecipeIngredients ingredients;
        synchronized (MetalRecipeIngredients.class) {
            ingredients = RELOADS.get(context);
        }

        var previous = READING.get();
        // A nested read with the index already current runs directly, without installing and
        // restoring it a second time.
        if (ingredients == null || ingredients == previous) {
            return reader.get();
        }

        // Make the index visible to readIngredient for the duration of the read
        READING.set(ingredients);
        try {
            return reader.get();
        } finally {
            // Puts back the outer index, so a nested read for another context leaves the caller's
            // conversion in place.
            if (previous == null) {
                READING.remove();
            } else {
                READING.set(previous);
            }
        }
    }

    /**
     * For example, with "x:tin_ingot" indexed under "forge:ingots/tin", {"item":"x:tin_ingot"}
     * becomes a new object {"tag":"forge:ingots/tin"}.
     */
    public static JsonObject readIngredient(JsonObject json) {
        var ingredients = READING.get();
        var tag = ingredients == null ? null : ingredients.tagFor(json);
        if (tag == null) {
            return json;
        }

        var converted = new JsonObject();
        converted.addProperty("tag", tag);
        return converted;
    }

    private String tagFor(JsonObject json) {
        // An object with any other property, such as a count, is left alone because those
        // properties would be lost.
        if (json.size() != 1 || !json.has("item") || !json.get("item").isJsonPrimitive()) {
            return null;
        }

        var id = ResourceLocation.m_135820_(json.get("item").getAsString());
        return id == null ? null : materials.get(id.toString());
    }

    MetalRecipeIngredients(Map<String, String> materials) {
        this.materials = materials;
    }

    public static MetalRecipeIngredients from(ICondition.IContext context) {
        // These contexts get an empty index, so normalized returns every recipe as it is.
        if (context == ICondition.IContext.EMPTY || context == ICondition.IContext.TAGS_INVALID) {
            return new MetalRecipeIngredients(Map.of());
        }

        var tags = context.getAllTags(Registries.f_256913_);
        var metalNames = new HashSet<String>();
        // Each forge "ingots/<name>" tag contributes its name; "forge:ingots/tin", for example,
        // adds "tin".
        for (var tag : tags.keySet()) {
            if (tag.m_135827_().equals("forge") && tag.m_135815_().startsWith("ingots/")) {
                metalNames.add(tag.m_135815_().substring("ingots/".length()));
            }
        }
        metalNames.add("void_metal");

        var materials = new HashMap<String, String>();
        var ambiguous = new HashSet<String>();
        for (var entry : tags.entrySet()) {
            var tag = entry.getKey();
            if (!tag.m_135827_().equals("forge") || !materialForm(tag.m_135815_(), metalNames)) {
                continue;
            }

            for (var item : entry.getValue()) {
                item.m_203543_().ifPresent(key -> {
                    var id = key.m_135782_().toString();
                    var normalizedTag = tag.toString();
                    if (normalizedTag.equals("forge:storage_blocks/void_metal")) {
                        normalizedTag = "forge:storage_blocks/void";
                    }

                    // Items found under more than one material tag are left untouched
                    var previous = materials.putIfAbsent(id, normalizedTag);
                    if (previous != null && !previous.equals(normalizedTag)) {
                        ambiguous.add(id);
                    }
                });
            }
        }

        // Ambiguous ids are removed only after all tags are seen, so a third tag cannot add the
        // item back.
        ambiguous.forEach(materials::remove);
        return new MetalRecipeIngredients(materials);
    }

    /**
     * Accepts "quicksilver" or exactly one "folder/material" pair: "storage_blocks/raw_tin_2x"
     * reduces to "tin" and passes when tin is a known metal, "ingots/x" always passes, and
     * "nuggets/a/b" fails.
     */
    static boolean materialForm(String path, Set<String> metalNames) {
        if (path.equals("quicksilver")) {
            return true;
        }

        var separator = path.indexOf('/');
        if (separator < 0 || path.indexOf('/', separator + 1) >= 0) {
            return false;
        }

        var material = path.substring(separator + 1);
        var folder = path.substring(0, separator);
        if (folder.equals("storage_blocks")) {
            // Strip compression suffixes such as "_2x" and a "raw_" prefix
            material = COMPRESSION_TIER.matcher(material).replaceFirst("");
            if (material.startsWith("raw_")) {
                material = material.substring("raw_".length());
            }
        }

        return switch (folder) {
            case "ingots" -> true;
            case "nuggets", "plates", "gears", "rods", "wires", "dusts", "raw_materials", "storage_blocks" ->
                    metalNames.contains(material) || ADDITIONAL_METALS.contains(material);
            default -> false;
        };
    }

    /**
     * The caller's object is never modified; without a change the same instance comes back.
     */
    public JsonObject normalized(JsonObject recipe) {
        if (materials.isEmpty() || !visit(recipe, false)) {
            return recipe;
        }

        var copy = recipe.deepCopy();
        visit(copy, true);
        return copy;
    }

    private boolean visit(JsonObject recipe, boolean write) {
        if (!recipe.has("type") || !recipe.get("type").isJsonPrimitive()) {
            return false;
        }

        var type = recipe.get("type").getAsString();
        boolean changed = false;
        // A conditional wrapper is handled only through its nested recipes; its own fields are not
        // inspected.
        if (type.equals("forge:conditional")) {
            if (recipe.get("recipes") instanceof JsonArray options) {
                for (var option : options) {
                    if (option instanceof JsonObject object && object.get("recipe") instanceof JsonObject child) {
                        changed |= visit(child, write);
                    }
                }
            }
            return changed;
        }

        // Key entries are converted only when a pattern is present as well.
        if (recipe.has("pattern") && recipe.get("key") instanceof JsonObject key) {
            for (var value : key.entrySet()) {
                changed |= ingredient(value.getValue(), write);
            }
        }

        changed |= switch (type) {
            case "minecraft:crafting_shapeless", "thaumcraft:arcane", "witchinggadgets:spinning",
                    "witchinggadgets:photo_developing", "botania:runic_altar" ->
                    ingredient(recipe.get("ingredients"), write);
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking",
                    "minecraft:campfire_cooking", "minecraft:stonecutting", "tconstruct:material",
                    "ic2:metal_former_rolling" -> ingredient(recipe.get("ingredient"), write);
            case "minecraft:smithing_transform", "minecraft:smithing_trim" ->
                    ingredient(recipe.get("base"), write)
                    | ingredient(recipe.get("addition"), write)
                    | ingredient(recipe.get("template"), write);
            case "thaumcraft:crucible" -> ingredient(recipe.get("catalyst"), write);
            case "bloodmagic:altar" -> ingredient(recipe.get("input"), write);
            case "alchemistry:dissolver" -> wrapped(recipe.get("input"), write);
            case "productivebees:bee_conversion" -> ingredient(recipe.get("item"), write);
            default -> false;
        };
        // These wrapped fields are checked for every type, including those the switch does not
        // list.
        changed |= wrapped(recipe.get("center"), write);
        if (recipe.get("components") instanceof JsonArray components) {
            for (var component : components) {
                changed |= wrapped(component, write);
            }
        }
        if (recipe.get("optional_components") instanceof JsonArray components) {
            for (var component : components) {
                if (component instanceof JsonObject object) {
                    changed |= wrapped(object.get("component"), write);
                }
            }
        }
        return changed;
    }

    private boolean wrapped(JsonElement element, boolean write) {
        // Handles the form {"ingredient": {...}}, where the item object sits one level down.
        return element instanceof JsonObject object && ingredient(object.get("ingredient"), write);
    }

    private boolean ingredient(JsonElement element, boolean write) {
        // An array is changed when any of its elements is, and each element is still visited.
        if (element instanceof JsonArray values) {
            boolean changed = false;
            for (var value : values) {
                changed |= ingredient(value, write);
            }
            return changed;
        }
        if (!(element instanceof JsonObject object)) {
            return false;
        }

        var tag = tagFor(object);
        if (tag != null) {
            if (write) {
                // Because tagFor accepts only single-property objects, the object ends up as
                // {"tag": ...}.
                object.remove("item");
                object.addProperty("tag", tag);
            }
            return true;
        }

        // The wrapper itself carries a type and so never matches tagFor; only its fallback is
        // converted.
        return object.has("type") && object.get("type").isJsonPrimitive()
                && object.get("type").getAsString().equals("thaumicfutures:preferred_material")
                && ingredient(object.get("fallback"), write);
    }
}
