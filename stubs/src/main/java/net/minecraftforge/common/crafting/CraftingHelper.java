// Stand-in for Forge's CraftingHelper (host): reads Forge's standard JSON conditions.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class CraftingHelper {
    private CraftingHelper() {}

    /** True when the member is absent; otherwise every condition in its array must hold. */
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) return true;
        if (!json.get(memberName).isJsonArray()) throw new JsonSyntaxException("Expected " + memberName + " to be a JsonArray");
        for (JsonElement condition : json.getAsJsonArray(memberName)) {
            if (!condition.isJsonObject()) throw new JsonSyntaxException("Conditions must be an array of JsonObjects");
            if (!getCondition(condition.getAsJsonObject()).test(context)) return false;
        }
        return true;
    }

    /** forge:true, false, not, and, or, mod_loaded and item_exists; any other type is an error, as in the game. */
    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type")) throw new JsonSyntaxException("Missing type, expected to find a string");
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        // Only this fixed set of types is known. Forge's looks the type up among all registered
        // condition serializers, so forge:tag_empty and conditions added by mods are unknown types
        // here.
        switch (type) {
            case "forge:true": return context -> true;
            case "forge:false": return context -> false;
            case "forge:not": {
                ICondition value = getCondition(json.getAsJsonObject("value"));
                return context -> !value.test(context);
            }
            case "forge:and": {
                List<ICondition> values = children(json.getAsJsonArray("values"));
                return context -> values.stream().allMatch(value -> value.test(context));
            }
            case "forge:or": {
                List<ICondition> values = children(json.getAsJsonArray("values"));
                return context -> values.stream().anyMatch(value -> value.test(context));
            }
            case "forge:mod_loaded": {
                String mod = json.get("modid").getAsString();
                return context -> ModList.get().isLoaded(mod);
            }
            case "forge:item_exists": {
                ResourceLocation item = ResourceLocation.parse(json.get("item").getAsString());
                return context -> ForgeRegistries.ITEMS.containsKey(item);
            }
            default: throw new JsonSyntaxException("Unknown condition type: " + type);
        }
    }

    private static List<ICondition> children(JsonArray values) {
        List<ICondition> result = new ArrayList<>();
        for (JsonElement value : values) result.add(getCondition(value.getAsJsonObject()));
        return result;
    }
}
