/*
 * A data provider that hands four lamp blocks and three lamp items to ResourceFiles.assets, which
 * writes their block states and models.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import vellenix.content.TCArcane;
import vellenix.content.TCItems;

/** Block states and models of the arcane lamps and the light they place, and the lamps' item models. */
public class ArcaneLampResources implements DataProvider {
    private final PackOutput output;

    public ArcaneLampResources(PackOutput output) {
        this.output = output;
    }

    /**
     * LAMP_AIR, the light a lamp places, gets a block state and model but has no entry in items(),
     * unlike the three lamps.
     */
    public static List<Block> blocks() { return List.of(TCArcane.ARCANE_LAMP.get(), TCArcane.LAMP_OF_GROWTH.get(), TCArcane.LAMP_OF_FERTILITY.get(), TCArcane.LAMP_AIR.get()); }

    public static List<Item> items() { return List.of(TCItems.ARCANE_LAMP.get(), TCItems.LAMP_OF_GROWTH.get(), TCItems.LAMP_OF_FERTILITY.get()); }

    @Override public String m_6055_() { return "Thaumcraft arcane lamp block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The null third argument matches the other resource providers' calls to
        // ResourceFiles.assets.
        return ResourceFiles.assets(cache, output, null, blocks(), items());
    }
}
