/*
 * Writes two data files under one id, the location of TCEldritch.OUTER_LANDS: a dimension type,
 * and a dimension that refers to it by that same id. The dimension uses a flat generator with an
 * empty layer list, lakes and features turned off, and the eerie biome throughout.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.TCBiomes;
import vellenix.content.TCEldritch;

/**
 * The Outer Lands dimension (TCEldritch.OUTER_LANDS) and its dimension type: an empty, sunless
 * world of the eerie biome with the End's sky, where beds and anchors do not work. Its mazes are
 * not generated here; the level starts as void.
 */
public class OuterLandsProvider implements DataProvider {
    private final PackOutput output;

    public OuterLandsProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft outer lands dimension"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The dimension_type file, the dimension file and the dimension's type field all use this
        // one id, so all three follow any change to it.
        ResourceLocation id = TCEldritch.OUTER_LANDS.m_135782_();
        JsonObject type = new JsonObject();
        type.addProperty("ultrawarm", false);
        type.addProperty("natural", false);
        type.addProperty("coordinate_scale", 1.0);
        type.addProperty("has_skylight", false);
        type.addProperty("has_ceiling", false);
        type.addProperty("ambient_light", 0.0);
        type.addProperty("monster_spawn_light_level", 0);
        type.addProperty("monster_spawn_block_light_limit", 0);
        type.addProperty("piglin_safe", false);
        type.addProperty("bed_works", false);
        type.addProperty("respawn_anchor_works", false);
        type.addProperty("has_raids", false);
        // The world spans y 0 to 255: min_y is 0 and the height is 256, and logical_height
        // matches.
        type.addProperty("min_y", 0);
        type.addProperty("height", 256);
        type.addProperty("logical_height", 256);
        type.addProperty("infiniburn", "#minecraft:infiniburn_end");
        type.addProperty("effects", "minecraft:the_end");

        JsonObject settings = ResourceFiles.property("biome", TCBiomes.EERIE.m_135782_().toString());
        // With no layers the flat generator places nothing, and with lakes and features off
        // nothing else is added either.
        settings.add("layers", new JsonArray());
        settings.addProperty("lakes", false);
        settings.addProperty("features", false);
        JsonObject generator = ResourceFiles.property("type", "minecraft:flat");
        generator.add("settings", settings);
        // Here type names the dimension type written above, not a generator kind.
        JsonObject dimension = ResourceFiles.property("type", id.toString());
        dimension.add("generator", generator);
        List<CompletableFuture<?>> files = new ArrayList<>();
        ResourceFiles.data(files, cache, output, "dimension_type", id, type);
        ResourceFiles.data(files, cache, output, "dimension", id, dimension);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
