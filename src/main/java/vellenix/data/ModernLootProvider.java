/*
 * Writes block loot tables for thaumcraft blocks that the eldritch, taint and table resource
 * classes do not cover, plus one entity loot table for the cultist portal. Each write adds a
 * future to a shared list, and the returned future completes when all of them have.
 */
package vellenix.data;

import com.google.gson.JsonObject;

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

import vellenix.content.TCItems;

/**
 * The block loot tables of every thaumcraft block but those of the eldritch, taint and table
 * resource classes (their loot() writes them): each drops its own item, as blocks do in the modern game.
 * Also the cultist portal's table: its one primordial pearl, which the portal's spawnAtLocation turns
 * into the special item entity.
 */
public class ModernLootProvider implements DataProvider {
    private final PackOutput output;

    public ModernLootProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft block and cultist portal loot"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Gathers every block those three classes report, so the loop below can skip them with a
        // lookup by block instance.
        Set<Block> elsewhere = new HashSet<>(EldritchResources.blocks());
        elsewhere.addAll(TaintResources.blocks());
        elsewhere.addAll(TableResources.blocks());
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // The namespace test runs first, so blocks of other namespaces never reach the set
            // lookup or ResourceFiles.loot.
            if (id.m_135827_().equals("thaumcraft") && !elsewhere.contains(block)) ResourceFiles.loot(files, cache, output, block);
        }
        ResourceLocation portal = new ResourceLocation("thaumcraft", "entities/cultist_portal");
        JsonObject pearl = ResourceFiles.property("type", "minecraft:item");
        pearl.addProperty("name", ForgeRegistries.ITEMS.getKey(TCItems.PRIMORDIAL_PEARL.get()).toString());
        JsonObject pool = new JsonObject();
        // A single roll over one unconditional entry means every roll of this table gives exactly
        // one pearl; the entry carries no weight or count function.
        pool.addProperty("rolls", 1);
        pool.add("entries", ResourceFiles.array(pearl));
        JsonObject table = ResourceFiles.property("type", "minecraft:entity");
        table.add("pools", ResourceFiles.array(pool));
        // The random_sequence value is the table's own id, which is also where it is written:
        // loot_tables/entities/cultist_portal under thaumcraft.
        table.addProperty("random_sequence", portal.toString());
        ResourceFiles.data(files, cache, output, "loot_tables", portal, table);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
