/*
 * Lists the utility device blocks, with no items, and passes both lists to the shared resource
 * writer to generate their block states and models.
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

/** Block states and models of the utility devices: levitator, portable hole, arcane ear, pressure plate and door, and the paving stones with the warding barrier. */
public class UtilityDeviceResources implements DataProvider {
    private final PackOutput output;

    public UtilityDeviceResources(PackOutput output) {
        this.output = output;
    }

    public static List<Block> blocks() { return List.of(TCArcane.LEVITATOR.get(), TCArcane.PORTABLE_HOLE.get(), TCArcane.ARCANE_EAR.get(), TCArcane.ARCANE_PRESSURE_PLATE.get(),
                TCArcane.ARCANE_DOOR.get(), TCArcane.TRAVEL_PAVING.get(), TCArcane.WARDING_PAVING.get(), TCArcane.WARDING_BARRIER.get()); }

    /**
     * An empty list, so this provider hands the writer no item entries.
     */
    public static List<Item> items() { return List.of(); }

    @Override public String m_6055_() { return "Thaumcraft utility device block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Passes null where the taint provider passes an existing-file helper, since this
        // constructor takes none.
        return ResourceFiles.assets(cache, output, null, blocks(), items());
    }
}
