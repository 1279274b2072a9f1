/*
 * Writes the JSON resources for a set of drawer blocks in the functionalstorage namespace. For
 * every MagicalWood in ALL and each drawer size of 1, 2 or 4 slots, it emits two block models, an
 * item model, a blockstate, a loot table and a shaped recipe. It finishes with one item tag
 * listing every drawer id as an optional entry. Assets go under the resource pack output and data
 * under the data pack output. The run counts as done only when every queued write future
 * completes.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.MagicalWood;

public class MagicalDrawerData implements DataProvider {
  private final PackOutput output;

  public MagicalDrawerData(PackOutput output) {
    this.output = output;
  }

  @Override
  public String m_6055_() {
    return "Thaumcraft Functional Storage drawer resources";
  }

  /**
   * All JSON is built in memory and each write is queued through save without being awaited. The
   * returned allOf future is the only signal that every file has been written.
   */
  @Override
  public CompletableFuture<?> m_213708_(CachedOutput cache) {
    Path assets = this.output.m_247566_(PackOutput.Target.RESOURCE_PACK)
        .resolve("functionalstorage");
    Path data = this.output.m_247566_(PackOutput.Target.DATA_PACK)
        .resolve("functionalstorage");
    List<CompletableFuture<?>> files = new ArrayList<>();
    JsonArray tag = new JsonArray();

    for (var wood : MagicalWood.ALL) {
      // The slot count drives the parent model base_x_<slots>, the front texture suffix and the
      // recipe pattern. recipe() throws for any other size, so a new size needs its own pattern.
      for (int slots : List.of(1, 2, 4)) {
        String path = wood.name + "_" + slots;
        String id = "functionalstorage:" + path;
        String model = "functionalstorage:block/" + path;
        // Textures live under the thaumcraft namespace while the model and block ids are
        // functionalstorage ones.
        String texture = "thaumcraft:block/compat/functionalstorage/" + wood.name;

        var base = property("parent", "functionalstorage:block/base_x_" + slots);
        var textures = property("side", texture + "_side");
        textures.addProperty("front", texture + "_front_" + slots);
        textures.addProperty("particle", texture + "_front_" + slots);
        base.add("textures", textures);

        // The locked model inherits the base model by id and overrides only lock_icon.
        var locked = property("parent", model);
        locked.add("textures", property("lock_icon", "functionalstorage:block/lock"));

        files.add(save(cache, assets, "models/block/" + path, base));
        files.add(save(cache, assets, "models/block/" + path + "_locked", locked));
        // The item model has builtin/entity as its parent, so item rendering is not taken from the
        // block model.
        files.add(save(cache, assets, "models/item/" + path,
            property("parent", "minecraft:builtin/entity")));

        var variants = new JsonObject();
        // This gives eight variants: four facings, each locked and unlocked. For example, turn 2
        // with lock true gives "locked=true,subfacing=south" using the _locked model with y 180.
        // At turn 0, y is omitted and falls back to its default of 0.
        for (int turn = 0; turn < 4; turn++) for (boolean lock : List.of(false, true)) {
          var variant = property("model", model + (lock ? "_locked" : ""));
          if (turn != 0) variant.addProperty("y", turn * 90);
          variant.addProperty("uvlock", true);
          variants.add("locked=" + lock + ",subfacing="
              + List.of("north", "east", "south", "west").get(turn), variant);
        }
        var state = new JsonObject();
        state.add("variants", variants);
        files.add(save(cache, assets, "blockstates/" + path, state));

        // A single pool with one roll drops the drawer's own item.
        var loot = property("type", "minecraft:block");
        loot.addProperty("random_sequence", "functionalstorage:blocks/" + path);
        var entry = property("type", "minecraft:item");
        entry.addProperty("name", id);
        var entries = new JsonArray();
        entries.add(entry);
        var pool = new JsonObject();
        pool.addProperty("rolls", 1);
        pool.add("entries", entries);
        var pools = new JsonArray();
        pools.add(pool);
        loot.add("pools", pools);
        files.add(save(cache, data, "loot_tables/blocks/" + path, loot));
        files.add(save(cache, data, "recipes/" + path,
            recipe(id, slots, wood.name)));

        // Marking the entry "required": false lets the tag load even when a drawer id is not
        // registered.
        var optional = property("id", id);
        optional.addProperty("required", false);
        tag.add(optional);
      }
    }

    var drawers = new JsonObject();
    drawers.add("values", tag);
    files.add(save(cache, data, "tags/items/drawer", drawers));

    return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
  }

  /**
   * The result count equals the slot count for sizes 2 and 4 and is omitted for size 1. P is the
   * wood's planks and C is any item in forge:chests/wooden. For example, size 1 uses 8 planks and
   * 1 chest, size 2 uses 7 and 2, and size 4 uses 5 and 4 and yields 4 drawers.
   */
  private static JsonObject recipe(String id, int slots, String wood) {
    var result = property("item", id);
    if (slots > 1) result.addProperty("count", slots);

    var pattern = new JsonArray();
    switch (slots) {
      case 1 -> List.of("PPP", "PCP", "PPP").forEach(pattern::add);
      case 2 -> List.of("PCP", "PPP", "PCP").forEach(pattern::add);
      case 4 -> List.of("CPC", "PPP", "CPC").forEach(pattern::add);
      default -> throw new IllegalArgumentException("Unknown drawer size " + slots);
    }

    var key = new JsonObject();
    key.add("P", property("item", "thaumcraft:" + wood + "_planks"));
    key.add("C", property("tag", "forge:chests/wooden"));

    var recipe = property("type", "minecraft:crafting_shaped");
    // The forge:item_exists condition skips the recipe when the drawer item is not registered.
    JsonArray conditions = new JsonArray();
    JsonObject condition = property("type", "forge:item_exists");
    condition.addProperty("item", id);
    conditions.add(condition);
    recipe.add("conditions", conditions);
    recipe.add("key", key);
    recipe.add("pattern", pattern);
    recipe.add("result", result);
    return recipe;
  }

  private static JsonObject property(String key, String value) {
    var object = new JsonObject();
    object.addProperty(key, value);
    return object;
  }

  /**
   * The path is relative to root and is given without an extension; ".json" is appended here.
   */
  private static CompletableFuture<?> save(
      CachedOutput cache, Path root, String path, JsonObject json) {
    return DataProvider.m_253162_(cache, json, root.resolve(path + ".json"));
  }
}
