/*
 * Each bonus(...) call builds the JSON with type, ingredient, result and base_count, then
 * ResourceFiles.recipe queues it under thaumcraft:infernal_bonus/<name>. The provider completes
 * when every queued write has. The one entry written gives iron nuggets for raw iron.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Infernal furnace bonuses, recipes/infernal_bonus/<name>.json with "type": "thaumcraft:infernal_bonus":
 * what the furnace may give besides the smelted result of an ingredient, base_count at a time.
 */
public class InfernalBonusProvider implements DataProvider {
    private final PackOutput output;

    public InfernalBonusProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft infernal furnace bonuses"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // Arguments: file name, ingredient, bonus item, base_count; this call writes
        // infernal_bonus/raw_iron with base_count 1.
        bonus(files, cache, "raw_iron", Items.RAW_IRON, Items.IRON_NUGGET, 1);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    private void bonus(List<CompletableFuture<?>> files, CachedOutput cache, String name, Item ingredient, Item result, int count) {
        JsonObject json = ResourceFiles.property("type", "thaumcraft:infernal_bonus");
        json.add("ingredient", ResourceFiles.stack(ingredient, 1));
        // The result stack always has count 1; the amount handed out is carried by base_count
        // instead.
        json.add("result", ResourceFiles.stack(result, 1));
        json.addProperty("base_count", count);
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "infernal_bonus/" + name), json);
    }
}
