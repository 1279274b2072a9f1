/*
 * Writes one chest loot table with a single pool. Each entry() call adds a weighted item, and
 * uniform() supplies both the pool's roll count and any stack size range, so the JSON takes the
 * shape the game's chest loot tables use.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.TCItems;

/**
 * The old dungeon chest pool as a chest loot table: three to five stacks, by weight. The greatwood
 * spider nest's chest is filled from it, and a broken eldritch loot crate or urn spills it.
 */
public class LegacyDungeonLootProvider implements DataProvider {
    /**
     * This id also fixes where the file goes: the loot_tables path provider resolves it to
     * chests/dungeon in the thaumcraft namespace.
     */
    static final ResourceLocation TABLE = new ResourceLocation("thaumcraft", "chests/dungeon");

    private final PackOutput output;

    public LegacyDungeonLootProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft dungeon chest loot"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The weights sum to 10+10+10+5+5+5+5+3+2 = 55. A weight 10 entry therefore wins a roll
        // with chance 10/55, about 18%, and the weight 2 entry wins about 4% of the time.
        JsonArray entries = new JsonArray();
        entries.add(entry(Items.f_42416_, 10, 1, 4));
        entries.add(entry(Items.f_42413_, 10, 1, 4));
        entries.add(entry(Items.f_42583_, 10, 1, 4));
        entries.add(entry(Items.f_42417_, 5, 1, 4));
        entries.add(entry(Items.f_42516_, 5, 1, 3));
        entries.add(entry(TCItems.KNOWLEDGE_FRAGMENT.get(), 5, 1, 1));
        entries.add(entry(TCItems.MANA_BEAN.get(), 5, 1, 1));
        entries.add(entry(Items.f_42584_, 3, 1, 1));
        entries.add(entry(Items.f_42415_, 2, 1, 1));
        JsonObject pool = new JsonObject();
        // Each chest fill rolls this pool between three and five times, and each roll picks one
        // entry by weight.
        pool.add("rolls", uniform(3, 5));
        pool.add("entries", entries);
        JsonObject json = ResourceFiles.property("type", "minecraft:chest");
        json.add("pools", ResourceFiles.array(pool));
        return DataProvider.m_253162_(cache, json, output.m_245269_(PackOutput.Target.DATA_PACK, "loot_tables").m_245731_(TABLE));
    }

    /** One item by weight, min to max of it (a single item has no count function). */
    private static JsonObject entry(Item item, int weight, int min, int max) {
        JsonObject entry = ResourceFiles.property("type", "minecraft:item");
        entry.addProperty("name", ForgeRegistries.ITEMS.getKey(item).toString());
        entry.addProperty("weight", weight);
        // With max 1 the entry gets no count function and yields a single item. In that case min
        // is never written, so it only matters when max exceeds 1.
        if (max > 1) {
            JsonObject count = ResourceFiles.property("function", "minecraft:set_count");
            count.add("count", uniform(min, max));
            entry.add("functions", ResourceFiles.array(count));
        }
        return entry;
    }

    private static JsonObject uniform(int min, int max) {
        JsonObject json = ResourceFiles.property("type", "minecraft:uniform");
        json.addProperty("min", min);
        json.addProperty("max", max);
        return json;
    }
}
