/*
 * A data provider that passes the two arcane bore blocks, and no items, to ResourceFiles.assets,
 * which writes their block-state and model files. blocks() and items() are public and static, so
 * they can be called without an instance.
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

/** Block states and models of the arcane bore and its base. */
public class ArcaneBoreResources implements DataProvider {
    private final PackOutput output;

    public ArcaneBoreResources(PackOutput output) {
        this.output = output;
    }

    public static List<Block> blocks() { return List.of(TCArcane.ARCANE_BORE.get(), TCArcane.ARCANE_BORE_BASE.get()); }

    public static List<Item> items() { return List.of(); }

    @Override public String m_6055_() { return "Thaumcraft arcane bore block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The returned future is the one from ResourceFiles.assets, so the data run waits for
        // those writes.
        return ResourceFiles.assets(cache, output, null, blocks(), items());
    }
}
