/*
 * Walks every registered block key. For each thaumcraft FiniteFluidBlock not listed by
 * ModernVisualDataProvider.blocksElsewhere, it saves a metadata file next to the block's sprite at
 * assets/thaumcraft/textures/block/<path>.png.mcmeta. The path is resolved by hand from the
 * resource pack root. The run returns one future joining all the saves, which completes at once if
 * no block matches.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.FiniteFluidBlock;

/**
 * Writes the texture metadata (textures/block/<path>.png.mcmeta) that marks the block sprites of
 * the finite fluids ModernVisualDataProvider draws as animation strips, one square frame after
 * another, as the game's own fluids are drawn. A single-frame sprite stays still.
 */
public class TCTextureMetadataProvider implements DataProvider {
    private final PackOutput output;

    public TCTextureMetadataProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft texture metadata";
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // Another provider's fluid may name its sprites otherwise.
        Set<Block> elsewhere = ModernVisualDataProvider.blocksElsewhere();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // All three tests must pass: a block of another namespace, one that is not a finite
            // fluid, or one listed elsewhere is skipped.
            if (!id.m_135827_().equals("thaumcraft") || !(block instanceof FiniteFluidBlock) || elsewhere.contains(block)) continue;
            JsonObject metadata = new JsonObject();
            // An empty animation object leaves every setting at its default: square frames sized
            // by the sprite's width, each shown for one tick.
            metadata.add("animation", new JsonObject());
            files.add(DataProvider.m_253162_(cache, metadata, output.m_247566_(PackOutput.Target.RESOURCE_PACK)
                    .resolve("thaumcraft").resolve("textures").resolve("block").resolve(id.m_135815_() + ".png.mcmeta")));
        }
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
