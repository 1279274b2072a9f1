/*
 * Delegates to ResourceFiles: the run passes the table block and its item to ResourceFiles.assets,
 * and loot builds a separate loot provider over the same block list. blocks and items call get on
 * the registry objects every time, so they only work once registration is done. This is why loot
 * passes a method reference rather than a list.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.TCItems;
import vellenix.content.TCTables;

/** Block state and model of the wooden table that becomes the research table, and its item's model; loot() its loot table. */
public class TableResources implements DataProvider {
    private final PackOutput output;
    private final ExistingFileHelper helper;

    public TableResources(PackOutput output, ExistingFileHelper helper) {
        this.output = output;
        // The helper is passed on to ResourceFiles.assets, which registers each model with it
        // before saving.
        this.helper = helper;
    }

    public static List<Block> blocks() { return List.of(TCTables.TABLE.get()); }

    public static List<Item> items() { return List.of(TCItems.TABLE.get()); }

    @Override public String m_6055_() { return "Thaumcraft table block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        return ResourceFiles.assets(cache, output, helper, blocks(), items());
    }

    /**
     * The provider calls TableResources::blocks on each run, so the table's loot file is written
     * only if its loot table is its own.
     */
    public static DataProvider loot(PackOutput output) { return ResourceFiles.loot("Thaumcraft table loot", output, TableResources::blocks); }
}
