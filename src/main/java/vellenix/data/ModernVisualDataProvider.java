/*
 * Generates block states, block models and block item models for thaumcraft blocks that
 * blocksElsewhere() does not list. The block loop chooses a variant layout and a model set by
 * block type (pillar, slab, stair, or a single model from model()) and records each drawn block
 * with its path. The item loop then writes a model only for block items whose block was drawn
 * there and which itemsElsewhere() does not list. Every write goes through save() into one futures
 * list, which the returned future waits on.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.content.AlembicItem;
import vellenix.content.DeepslateOreBlock;
import vellenix.content.EssentiaJarItem;
import vellenix.content.EssentiaTubeItem;
import vellenix.content.LegacyOreBlock;
import vellenix.content.MagicalWood;

/**
 * Writes the block state, block model and block item model of every registered thaumcraft block
 * that no other provider draws. Textures are named after the block (thaumcraft:block/<path>);
 * only the magical logs and planks use the original texture names the resource mapping declares,
 * and slabs and stairs their full block's.
 */
public class ModernVisualDataProvider implements DataProvider {
    private final PackOutput output;

    public ModernVisualDataProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft block states and models";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Resolved once, so every path passed to save() is relative to the thaumcraft folder of
        // the resource pack output; for example, blockstates/x is written as
        // thaumcraft/blockstates/x.json.
        Path assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        Set<Block> elsewhere = blocksElsewhere();
        List<CompletableFuture<?>> files = new ArrayList<>();
        // Maps each block drawn here to its registry path. The item loop uses it both as a filter
        // and to find the block model's name, which can differ from the item's own path.
        Map<Block, String> drawn = new LinkedHashMap<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (!id.m_135827_().equals("thaumcraft") || elsewhere.contains(block)) continue;
            String path = id.m_135815_();
            drawn.put(block, path);
            String model = "thaumcraft:block/" + path;
            JsonObject variants = new JsonObject();
            // These type checks are ordered and exclusive: a block takes the first of pillar, slab
            // or stair that matches, and anything else falls to model().
            if (block instanceof RotatedPillarBlock) {
                // Upright along y; lying along z or x uses the horizontal column, turned.
                variants.add("axis=x", variant(model + "_horizontal", 90, 90));
                variants.add("axis=y", variant(model, 0, 0));
                variants.add("axis=z", variant(model + "_horizontal", 90, 0));
                String[] column = column(block, path);
                // Both pillar models share the texture pair from column(), with the side texture
                // first and the end texture second.
                files.add(save(cache, assets, "models/block/" + path, textured("minecraft:block/cube_column", "side", column[0], "end", column[1])));
                files.add(save(cache, assets, "models/block/" + path + "_horizontal", textured("minecraft:block/cube_column_horizontal", "side", column[0], "end", column[1])));
            } else if (block instanceof SlabBlock) {
                // full() strips "_slab" only when a block with the shorter name is registered. So
                // arcane_stone_slab is drawn with thaumcraft:block/arcane_stone, while a slab
                // without such a block keeps its own path as its texture.
                String texture = "thaumcraft:block/" + full(path, "_slab");
                variants.add("type=bottom", variant(model, 0, 0));
                variants.add("type=top", variant(model + "_top", 0, 0));
                // The double slab is a plain cube of the same texture, written as this slab's own
                // _double model rather than pointing at the full block's model.
                variants.add("type=double", variant(model + "_double", 0, 0));
                files.add(save(cache, assets, "models/block/" + path, textured("minecraft:block/slab", "bottom", texture, "top", texture, "side", texture)));
                files.add(save(cache, assets, "models/block/" + path + "_top", textured("minecraft:block/slab_top", "bottom", texture, "top", texture, "side", texture)));
                files.add(save(cache, assets, "models/block/" + path + "_double", textured("minecraft:block/cube_all", "all", texture)));
            } else if (block instanceof StairBlock) {
                String texture = "thaumcraft:block/" + full(path, "_stairs");
                stairs(variants, model);
                // Writes three models: the path itself with parent stairs, path_inner with
                // inner_stairs, and path_outer with outer_stairs; stairs() refers to them by
                // exactly these names.
                for (String shape : List.of("", "inner", "outer"))
                    files.add(save(cache, assets, "models/block/" + path + (shape.isEmpty() ? "" : "_" + shape),
                            textured("minecraft:block/" + (shape.isEmpty() ? "" : shape + "_") + "stairs", "bottom", texture, "top", texture, "side", texture)));
            } else {
                // An empty variant matches every state of the block.
                variants.add("", variant(model, 0, 0));
                files.add(save(cache, assets, "models/block/" + path, model(block, path)));
            }
            JsonObject state = new JsonObject();
            state.add("variants", variants);
            files.add(save(cache, assets, "blockstates/" + path, state));
        }
        // A block item is skipped when a feature class writes its model, even if its block was
        // drawn in the first loop.
        Set<Item> itemsElsewhere = itemsElsewhere();
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            // The pattern match both keeps only block items and binds the item. The drawn lookup
            // then drops any item whose block got no model in the first loop.
            if (id.m_135827_().equals("thaumcraft") && ForgeRegistries.ITEMS.getValue(id) instanceof BlockItem item && drawn.containsKey(item.m_40614_())
                    && !itemsElsewhere.contains(item))
                files.add(save(cache, assets, "models/item/" + id.m_135815_(), itemModel(item, id.m_135815_(), drawn.get(item.m_40614_()))));
        }
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /**
     * Blocks whose block states and models another provider writes: the magical wood sets but
     * their logs and planks (MagicalWoodModels), the connected ones (ConnectedTextureProvider)
     * and those of the feature resource classes.
     */
    static Set<Block> blocksElsewhere() {
        // Blocks are compared by instance, so this set holds the objects returned by get() and by
        // the resource class lists.
        Set<Block> blocks = new HashSet<>(ConnectedTextureProvider.blocks());
        // Logs and planks are absent from this list, so the first loop still draws them, taking
        // their textures from column() and model().
        for (MagicalWood wood : MagicalWood.ALL)
            for (RegistryObject<? extends Block> block : List.of(wood.wood, wood.strippedLog, wood.strippedWood, wood.fence, wood.gate, wood.door,
                    wood.trapdoor, wood.button, wood.plate, wood.sign, wood.wallSign, wood.hangingSign, wood.wallHangingSign))
                blocks.add(block.get());
        for (List<Block> feature : List.of(EldritchResources.blocks(), TaintResources.blocks(), TableResources.blocks(), CleansingResources.blocks(),
                ArcaneLampResources.blocks(), ArcaneBoreResources.blocks(), GolemResources.blocks(), UtilityDeviceResources.blocks(), FortressResources.blocks()))
            blocks.addAll(feature);
        return blocks;
    }

    /** Items whose models the feature resource classes write. */
    static Set<Item> itemsElsewhere() {
        Set<Item> items = new HashSet<>();
        for (List<Item> feature : List.of(EldritchResources.items(), TaintResources.items(), TableResources.items(), CleansingResources.items(),
                ArcaneLampResources.items(), ArcaneBoreResources.items(), GolemResources.items(), UtilityDeviceResources.items(), FortressResources.items()))
            items.addAll(feature);
        return items;
    }

    /** Side and end of a pillar: a magical log shows the original bark and rings. */
    private static String[] column(Block block, String path) {
        // Each wood's log is compared by identity. A match yields the wood's name followed by side
        // and top; any other pillar falls back to its path and path_top.
        for (MagicalWood wood : MagicalWood.ALL)
            if (wood.log.get() == block) return new String[] {"thaumcraft:block/" + wood.name + "side", "thaumcraft:block/" + wood.name + "top"};
        return new String[] {"thaumcraft:block/" + path, "thaumcraft:block/" + path + "_top"};
    }

    /** A slab or stair shows the face of its full block, named without the suffix (arcane_stone_slab: arcane_stone), where there is one. */
    private static String full(String path, String suffix) {
        // Example: arcane_stone_stairs with suffix _stairs shortens to arcane_stone. The shortened
        // name is returned only when the path really ends with the suffix and
        // thaumcraft:arcane_stone is registered; otherwise the original path is returned.
        String full = path.substring(0, path.length() - suffix.length());
        return path.endsWith(suffix) && ForgeRegistries.BLOCKS.containsKey(ResourceLocation.fromNamespaceAndPath("thaumcraft", full)) ? full : path;
    }

    /**
     * The forty stair states in the game's own layout: the step turns with its facing (east
     * unturned), a left corner a further three quarters, and the upper half flips over, where a
     * corner then turns one quarter more. Turned models keep their texture on the world grid.
     */
    private static void stairs(JsonObject variants, String model) {
        // Holds the y turn for each facing, with east as the unturned direction of the base stair
        // models.
        Map<String, Integer> facings = Map.of("east", 0, "north", 270, "south", 90, "west", 180);
        for (String facing : List.of("east", "north", "south", "west"))
            for (String half : List.of("bottom", "top"))
                for (String shape : List.of("inner_left", "inner_right", "outer_left", "outer_right", "straight")) {
                    // Worked example: facing=north, half=top, shape=inner_left gives 270 + 270 +
                    // 90 = 630, which is written as 630 % 360 = 270, with x=180 and the _inner
                    // model (the first five letters of inner_left).
                    int y = facings.get(facing) + (shape.endsWith("_left") ? 270 : 0) + (half.equals("top") && !shape.equals("straight") ? 90 : 0);
                    JsonObject variant = variant(model + (shape.equals("straight") ? "" : "_" + shape.substring(0, 5)), half.equals("top") ? 180 : 0, y % 360);
                    // Only turned variants get uvlock, because variant() leaves out zero
                    // rotations; east, bottom, straight has no x or y and so no uvlock.
                    if (variant.has("x") || variant.has("y")) variant.addProperty("uvlock", true);
                    variants.add("facing=" + facing + ",half=" + half + ",shape=" + shape, variant);
                }
    }

    private static JsonObject model(Block block, String path) {
        String texture = "thaumcraft:block/" + path;
        // A block its block entity draws (or nothing draws) only needs the particle its breaking shows.
        if (block.m_7514_(block.m_49966_()) != RenderShape.MODEL) return textured(null, "particle", texture);
        for (MagicalWood wood : MagicalWood.ALL)
            if (wood.planks() == block) return textured("minecraft:block/cube_all", "all", "thaumcraft:block/planks_" + wood.name);
        if (block instanceof LeavesBlock) return textured("minecraft:block/leaves", "all", texture);
        if (block instanceof SaplingBlock) {
            JsonObject json = textured("minecraft:block/cross", "cross", texture);
            // The cutout render type lets the transparent pixels of the cross texture show
            // through.
            json.addProperty("render_type", "minecraft:cutout");
            return json;
        }
        if (block instanceof LegacyOreBlock ore) return ore(ore, path);
        return textured("minecraft:block/cube_all", "all", texture);
    }

    /**
     * An ore is its host rock with the ore drawn over it. The infused stones' veins take tint slot
     * 0, which the client colours by shard; cinnabar and amber stay untinted.
     */
    private static JsonObject ore(LegacyOreBlock ore, String path) {
        boolean deepslate = ore instanceof DeepslateOreBlock;
        // Metadata 1 to 6 counts as infused. On deepslate, 0 picks the cinnabar overlay and any
        // other value the amber one; a stone-hosted ore instead overlays the texture named after
        // its own path.
        boolean infused = ore.metadata() >= 1 && ore.metadata() <= 6;
        String rock = deepslate ? "minecraft:block/deepslate" : "minecraft:block/stone";
        String overlay = !deepslate ? "thaumcraft:block/" + path
                : "thaumcraft:block/deepslate_" + (infused ? "infused" : ore.metadata() == 0 ? "cinnabar" : "amber") + "_overlay";
        // The parent brings no elements, so the two cubes below make up the whole shape, and
        // breaking particles use the host rock.
        JsonObject json = textured("minecraft:block/block", "particle", rock);
        json.getAsJsonObject("textures").addProperty("base", rock);
        json.getAsJsonObject("textures").addProperty("overlay", overlay);
        json.addProperty("render_type", "minecraft:cutout");
        JsonArray elements = new JsonArray();
        // The base cube is listed first and the overlay cube second over the same box, and only
        // the overlay takes tint slot 0.
        elements.add(cube("#base", false));
        elements.add(cube("#overlay", infused));
        json.add("elements", elements);
        return json;
    }

    /** A full cube with one texture on every face, culled against the neighbour on that side. */
    private static JsonObject cube(String texture, boolean tinted) {
        JsonObject faces = new JsonObject();
        for (String side : List.of("down", "up", "north", "south", "west", "east")) {
            JsonObject face = new JsonObject();
            face.addProperty("texture", texture);
            face.addProperty("cullface", side);
            if (tinted) face.addProperty("tintindex", 0);
            faces.add(side, face);
        }
        JsonObject element = new JsonObject();
        // From 0,0,0 to 16,16,16 spans the whole block in model units.
        element.add("from", box(0));
        element.add("to", box(16));
        element.add("faces", faces);
        return element;
    }

    private static JsonArray box(int corner) {
        JsonArray array = new JsonArray();
        for (int axis = 0; axis < 3; axis++) array.add(corner);
        return array;
    }

    /**
     * A block item shows its block model; saplings, and blocks with no model of their own, show a
     * flat sprite; the items a renderer of the mod draws use the built-in entity model.
     */
    private static JsonObject itemModel(BlockItem item, String path, String block) {
        // These checks run first, so these items get the built-in entity model whatever their
        // block's render shape.
        if (item instanceof AlembicItem || item instanceof EssentiaJarItem || item instanceof EssentiaTubeItem)
            return textured("minecraft:builtin/entity");
        Block placed = item.m_40614_();
        // A sapling's sprite is its block texture, found by the block's path. Other blocks that
        // are not MODEL use an item texture under the item's own path instead.
        if (placed instanceof SaplingBlock) return textured("minecraft:item/generated", "layer0", "thaumcraft:block/" + block);
        if (placed.m_7514_(placed.m_49966_()) != RenderShape.MODEL) return textured("minecraft:item/generated", "layer0", "thaumcraft:item/" + path);
        // Otherwise the item model's parent is the block model, named by the block's path taken
        // from drawn.
        return textured("thaumcraft:block/" + block);
    }

    /** A model with an optional parent and texture pairs (key, texture). */
    private static JsonObject textured(String parent, String... textures) {
        JsonObject json = new JsonObject();
        // A null parent is left out. Textures must come in key and value pairs, because each step
        // reads textures[i + 1]; with no textures the map is omitted.
        if (parent != null) json.addProperty("parent", parent);
        if (textures.length > 0) {
            JsonObject map = new JsonObject();
            for (int i = 0; i < textures.length; i += 2) map.addProperty(textures[i], textures[i + 1]);
            json.add("textures", map);
        }
        return json;
    }

    private static JsonObject variant(String model, int x, int y) {
        JsonObject json = new JsonObject();
        json.addProperty("model", model);
        // Zero rotations are never written, which is how stairs() can tell a turned variant from
        // an unturned one.
        if (x != 0) json.addProperty("x", x);
        if (y != 0) json.addProperty("y", y);
        return json;
    }

    private static CompletableFuture<?> save(CachedOutput cache, Path root, String path, JsonObject json) {
        // The .json extension is added here, so callers pass paths without it.
        return DataProvider.m_253162_(cache, json, root.resolve(path + ".json"));
    }
}
