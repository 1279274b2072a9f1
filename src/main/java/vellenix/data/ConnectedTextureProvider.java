/*
 * For each block in blocks() it writes up to four JSON files under the resource pack's thaumcraft
 * folder: a single-variant block state, a cube model flagged for CTM, an item model when the block
 * has an item, and a .png.mcmeta beside the base texture naming the _ctm sheet. Every file name
 * and texture reference derives from the block's registry path, so the texture files must be named
 * to match. Each save is collected as a future, and the provider completes when all of them have.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.TCArcane;

/**
 * Writes the visuals of the blocks whose panes join into one surface with their own kind: the
 * block state, a glass-like model and its item model, and the texture metadata in the CTM format
 * that a connected-textures mod reads (textures/block/<path>_ctm holds the joined sheet). Without
 * such a mod the game ignores the CTM entries and draws each block on its own.
 */
public class ConnectedTextureProvider implements DataProvider {
    private final PackOutput output;

    public ConnectedTextureProvider(PackOutput output) {
        this.output = output;
    }

    /** The connected blocks; ModernVisualDataProvider leaves them to this provider. */
    static List<Block> blocks() {
        // Each block listed here gets the full set of four files below.
        return List.of(TCArcane.WARDED_GLASS.get());
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft connected textures";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Files land under thaumcraft whatever the block's own namespace, since only the path part
        // of its registry key is used below.
        Path assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (Block block : blocks()) {
            String path = ForgeRegistries.BLOCKS.getKey(block).m_135815_();
            String texture = "thaumcraft:block/" + path;

            JsonObject variants = new JsonObject();
            // The empty variant key matches every state, so all states of a block at path x use
            // the one model thaumcraft:block/x.
            variants.add("", property("model", texture));
            JsonObject state = new JsonObject();
            state.add("variants", variants);
            files.add(save(cache, assets.resolve("blockstates/" + path + ".json"), state));

            // ctm_version tells the connected-textures mod to look at this model's textures.
            JsonObject model = property("parent", "minecraft:block/cube_all");
            model.addProperty("ctm_version", 1);
            // Cutout drops fully transparent texels, so the see-through parts of a glass-like
            // block show what lies behind them.
            model.addProperty("render_type", "minecraft:cutout");
            model.add("textures", property("all", texture));
            files.add(save(cache, assets.resolve("models/block/" + path + ".json"), model));

            Item item = block.m_5456_();
            // Blocks without an item skip this file; the item model just inherits the block model,
            // and its file name comes from the item's registry path, which can differ from the
            // block's.
            if (item != Items.f_41852_)
                files.add(save(cache, assets.resolve("models/item/" + ForgeRegistries.ITEMS.getKey(item).m_135815_() + ".json"), property("parent", texture)));

            // The sheet named here is the base texture plus "_ctm", e.g. thaumcraft:block/x_ctm
            // for block x.
            JsonArray sheets = new JsonArray();
            sheets.add(texture + "_ctm");
            JsonObject ctm = new JsonObject();
            ctm.addProperty("ctm_version", 1);
            ctm.addProperty("type", "CTM");
            ctm.add("textures", sheets);
            JsonObject metadata = new JsonObject();
            metadata.add("ctm", ctm);
            files.add(save(cache, assets.resolve("textures/block/" + path + ".png.mcmeta"), metadata));
        }
        // The combined future completes after every save, and fails if any save fails.
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    private static JsonObject property(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static CompletableFuture<?> save(CachedOutput cache, Path file, JsonObject json) {
        return DataProvider.m_253162_(cache, json, file);
    }
}
