/*
 * Writes no files. The output given to the constructor is ignored, and each run returns a future
 * that is already complete.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * The trades of the mod's villager professions (TC4's wizard and banker). No profession is registered
 * in this build, and trades would be read only by a profession's trade listener, so there is nothing to write.
 */
public class VillagerTradeProvider implements DataProvider {
    public VillagerTradeProvider(PackOutput output) {}

    @Override public String m_6055_() { return "Thaumcraft villager trades"; }

    /**
     * A completed null future, rather than an exception, lets the rest of the data run continue
     * with nothing from this provider.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { return CompletableFuture.completedFuture(null); }
}
