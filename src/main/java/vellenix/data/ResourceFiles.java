/*
 * Static helpers shared by the data providers: each one adds the futures of the files it saves to
 * the caller's list, and callers such as assets and the loot provider join that list with
 * CompletableFuture.allOf. Model paths come from registry ids, so a block thaumcraft:foo maps to
 * model thaumcraft:block/foo and its block item points at that same model. Small builders
 * (property, array, stack, aspects, textured) assemble the JSON, and data or model choose whether
 * a file goes to the data pack or the resource pack. Every method looks ids up in the Forge
 * registries, so those must be filled first.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.EldritchLootBlock;

/**
 * The plain files the content providers write for the mod's blocks and items: a block state whose
 * one variant covers every state, a model textured after the block's id, an item model, the
 * block's own loot table, recipes and tags.
 */
final class ResourceFiles {
    private ResourceFiles() {}

    /**
     * Block state and model of a block. A block its renderer draws (or nothing draws) gets a model
     * with only the particle its breaking shows; a slab its bottom, top and double forms. The
     * helper, where given, learns the model exists for the providers that refer to it.
     */
    static void block(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, ExistingFileHelper helper, Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // The model id keeps the block's namespace and adds a block/ prefix, so thaumcraft:foo
        // becomes thaumcraft:block/foo. The same string also serves as the texture name.
        ResourceLocation model = new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_());
        String texture = model.toString();
        JsonObject variants = new JsonObject();
        // A slab's block state maps its three type values to three models: bottom uses the base
        // name, while top and double append _top and _double.
        if (block instanceof SlabBlock) {
            variants.add("type=bottom", property("model", model.toString()));
            variants.add("type=top", property("model", model + "_top"));
            variants.add("type=double", property("model", model + "_double"));
            files.add(model(cache, output, helper, new ResourceLocation(model + "_top"), textured("minecraft:block/slab_top", texture)));
            // The double slab is a full cube, so it uses cube_all with the one texture under the
            // all key.
            files.add(model(cache, output, helper, new ResourceLocation(model + "_double"), textured("minecraft:block/cube_all", "all", texture)));
            files.add(model(cache, output, helper, model, textured("minecraft:block/slab", texture)));
        } else {
            // The empty variant key matches every block state, so one model serves all of the
            // block's states.
            variants.add("", property("model", model.toString()));
            // The render shape is read from the default state only. Any shape other than MODEL
            // gets a model with no parent that sets only the particle texture.
            files.add(model(cache, output, helper, model, block.m_7514_(block.m_49966_()) != RenderShape.MODEL
                    ? textured(null, "particle", texture) : textured("minecraft:block/cube_all", "all", texture)));
        }
        JsonObject state = new JsonObject();
        state.add("variants", variants);
        // Saved at assets/<ns>/blockstates/<path>.json, with the path resolved from the block id.
        files.add(DataProvider.m_253162_(cache, state, output.m_245269_(PackOutput.Target.RESOURCE_PACK, "blockstates").m_245731_(id)));
    }

    /** Item model: a block item shows its block's model, any other item a flat sprite named after it. */
    static void item(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, ExistingFileHelper helper, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // For a BlockItem the parent is block/<path> of the block it places, which is the model
        // that block() writes. Any other item gets item/generated with layer0 at item/<path> of
        // its own id.
        JsonObject json = item instanceof BlockItem block
                ? property("parent", new ResourceLocation(ForgeRegistries.BLOCKS.getKey(block.m_40614_()).m_135827_(), "block/" + ForgeRegistries.BLOCKS.getKey(block.m_40614_()).m_135815_()).toString())
                : textured("minecraft:item/generated", "layer0", id.m_135827_() + ":item/" + id.m_135815_());
        // The model goes to item/<path> of the item id, so an item and a block with the same path
        // do not collide.
        files.add(model(cache, output, helper, new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_()), json));
    }

    /** The block states and models of the blocks and the models of the items: a feature resource class's whole output. */
    static CompletableFuture<?> assets(CachedOutput cache, PackOutput output, ExistingFileHelper helper, List<Block> blocks, List<Item> items) {
        // Blocks are processed before items. The order only affects the order of the list, because
        // all the futures join in one allOf.
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (Block block : blocks) block(files, cache, output, helper, block);
        for (Item item : items) item(files, cache, output, helper, item);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /** A provider of the blocks' loot tables; the list is read when it runs, once the blocks are registered. */
    static DataProvider loot(String name, PackOutput output, Supplier<List<Block>> blocks) {
        return new DataProvider() {
            @Override public String m_6055_() { return name; }

            @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
                List<CompletableFuture<?>> files = new ArrayList<>();
                // Each run calls blocks.get() afresh. Blocks whose loot table is not their own are
                // skipped inside loot(...), so the list may hold any blocks.
                for (Block block : blocks.get()) loot(files, cache, output, block);
                return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
            }
        };
    }

    /**
     * The block's loot table, for a block whose table is its own (not made without loot, nor
     * dropping like another block): one of its item, two from a double slab, and from a door only
     * its lower half; a block without an item gets a table that drops nothing. An eldritch loot
     * crate or urn of rarity r instead spills r + 1 fills of the old dungeon pool.
     */
    static void loot(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        ResourceLocation table = new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
        // A block whose loot table id differs from blocks/<path> of its own id (no loot, or loot
        // shared with another block) returns here and writes no file.
        if (!block.m_60589_().equals(table)) return;
        // The table starts with only its type. If neither branch below adds pools, it is saved
        // with no pools and drops nothing.
        JsonObject json = property("type", "minecraft:block");
        Item item = block.m_5456_();
        if (block instanceof EldritchLootBlock container) {
            JsonObject pool = new JsonObject();
            // Rolls are rarity + 1, so rarity 0 rolls the pool once and rarity 2 rolls it three
            // times. Each roll draws from the referenced legacy dungeon table.
            pool.addProperty("rolls", container.rarity() + 1);
            JsonObject fill = property("type", "minecraft:loot_table");
            fill.addProperty("name", LegacyDungeonLootProvider.TABLE.toString());
            pool.add("entries", array(fill));
            json.add("pools", array(pool));
        } else if (item != Items.f_41852_) {
            JsonObject entry = property("type", "minecraft:item");
            entry.addProperty("name", ForgeRegistries.ITEMS.getKey(item).toString());
            // For a slab the count becomes 2 only when the broken state has type=double; other
            // states keep the single item.
            if (block instanceof SlabBlock) {
                JsonObject function = property("function", "minecraft:set_count");
                function.addProperty("count", 2);
                function.add("conditions", array(stateCondition(id, "type", "double")));
                entry.add("functions", array(function));
            }
            // A door's entry requires half=lower, so breaking a door yields one item rather than
            // one for each half.
            if (block instanceof DoorBlock) entry.add("conditions", array(stateCondition(id, "half", "lower")));
            JsonObject pool = new JsonObject();
            pool.addProperty("rolls", 1);
            pool.add("entries", array(entry));
            // Every ordinary pool carries survives_explosion, so its drop can be lost to an
            // explosion. The eldritch pool above has no such condition.
            pool.add("conditions", array(property("condition", "minecraft:survives_explosion")));
            json.add("pools", array(pool));
        }
        // random_sequence is set to the table id on every table written, including the empty one.
        json.addProperty("random_sequence", table.toString());
        data(files, cache, output, "loot_tables", table, json);
    }

    /** data/<ns>/<kind>/<path>.json. */
    static void data(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, String kind, ResourceLocation id, JsonObject json) {
        // The path is resolved from the id under the pack output's path provider for kind. kind
        // may contain slashes, as tag() and the worldgen callers use.
        files.add(DataProvider.m_253162_(cache, json, output.m_245269_(PackOutput.Target.DATA_PACK, kind).m_245731_(id)));
    }

    /** data/<ns>/recipes/<path>.json. */
    static void recipe(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, ResourceLocation id, JsonObject json) {
        data(files, cache, output, "recipes", id, json);
    }

    /** data/<ns>/tags/<folder>/<path>.json naming the values (ids, or #tags) in order. */
    static void tag(List<CompletableFuture<?>> files, CachedOutput cache, PackOutput output, String folder, ResourceLocation id, List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        JsonObject json = new JsonObject();
        json.add("values", array);
        // Tag files go under tags/<folder>; for example, folder blocks with id thaumcraft:foo
        // gives data/thaumcraft/tags/blocks/foo.json.
        data(files, cache, output, "tags/" + folder, id, json);
    }

    /** An ingredient or result of one item, {"item": id}, with "count" only above one. */
    static JsonObject stack(Item item, int count) {
        JsonObject json = property("item", ForgeRegistries.ITEMS.getKey(item).toString());
        // count 1 gives {"item": id} alone, and count 4 adds "count": 4. A zero or negative count
        // is dropped the same way as 1.
        if (count > 1) json.addProperty("count", count);
        return json;
    }

    /** Aspect amounts in the order given: tag, amount, tag, amount... */
    static JsonObject aspects(Object... pairs) {
        JsonObject json = new JsonObject();
        // Reads the arguments two at a time. A trailing odd argument is ignored, a key that is not
        // a String or an amount that is not an Integer throws ClassCastException, and a repeated
        // tag keeps the last amount. For example, aspects("ignis", 2, "ordo", 1) gives
        // {"ignis":2,"ordo":1}.
        for (int i = 0; i + 1 < pairs.length; i += 2) json.addProperty((String) pairs[i], (Integer) pairs[i + 1]);
        return json;
    }

    static JsonObject property(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    static JsonArray array(JsonObject... elements) {
        JsonArray array = new JsonArray();
        for (JsonObject element : elements) array.add(element);
        return array;
    }

    /**
     * Builds a block_state_property condition that matches the named block when one property has
     * one value. The slab count and door half checks use it.
     */
    private static JsonObject stateCondition(ResourceLocation block, String property, String value) {
        JsonObject condition = property("condition", "minecraft:block_state_property");
        condition.addProperty("block", block.toString());
        condition.add("properties", property(property, value));
        return condition;
    }

    /** A model with an optional parent and texture pairs (key, texture); a lone texture fills a slab's bottom, top and side. */
    private static JsonObject textured(String parent, String... textures) {
        JsonObject json = new JsonObject();
        // A null parent leaves the key out. The non-MODEL branch of block() relies on this to get
        // a model that sets only the particle texture.
        if (parent != null) json.addProperty("parent", parent);
        JsonObject map = new JsonObject();
        // With a single texture the pair loop below does nothing, because i + 1 < 1 fails at once.
        if (textures.length == 1) for (String face : List.of("bottom", "top", "side")) map.addProperty(face, textures[0]);
        for (int i = 0; i + 1 < textures.length; i += 2) map.addProperty(textures[i], textures[i + 1]);
        // An empty map is left out, so a call with no textures writes only the parent.
        if (map.size() > 0) json.add("textures", map);
        return json;
    }

    private static CompletableFuture<?> model(CachedOutput cache, PackOutput output, ExistingFileHelper helper, ResourceLocation model, JsonObject json) {
        // Registering the model with the helper before saving lets other providers find it in the
        // same run. With a null helper the model is only saved.
        if (helper != null) helper.trackGenerated(model, PackType.CLIENT_RESOURCES, ".json", "models");
        return DataProvider.m_253162_(cache, json, output.m_245269_(PackOutput.Target.RESOURCE_PACK, "models").m_245731_(model));
    }
}
