package vellenix.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The block loot tables of every thaumcraft block but those of the eldritch, taint and table
 * resource classes (their loot() writes them): each drops its own item, as blocks do in the modern game.
 */
public class ModernLootProvider implements DataProvider {
    private final PackOutput output;

    public ModernLootProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft block loot"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        Set<Block> elsewhere = new HashSet<>(EldritchResources.blocks());
        elsewhere.addAll(TaintResources.blocks());
        elsewhere.addAll(TableResources.blocks());
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (id.m_135827_().equals("thaumcraft") && !elsewhere.contains(block)) ResourceFiles.loot(files, cache, output, block);
        }
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
