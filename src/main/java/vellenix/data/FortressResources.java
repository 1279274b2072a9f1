/*
 * Follows the same pattern as the other asset providers: two static lists, both empty here, go to
 * ResourceFiles.assets with a null file helper, and that future is returned.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Models of the thaumium fortress armour. No part of it is registered in this build, so the lists are empty and the run writes nothing. */
public class FortressResources implements DataProvider {
    private final PackOutput output;

    public FortressResources(PackOutput output) {
        this.output = output;
    }

    /**
     * The run takes its blocks and items from these two lists, so entries added here reach
     * ResourceFiles.assets.
     */
    public static List<Block> blocks() { return List.of(); }

    public static List<Item> items() { return List.of(); }

    @Override public String m_6055_() { return "Thaumcraft fortress armour models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        return ResourceFiles.assets(cache, output, null, blocks(), items());
    }
}
