/*
 * Writes no files. The output handed to the constructor is dropped, and each run returns a future
 * that is already complete.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * The village buildings of the mod's villager professions (TC4's wizard towers and bank). No profession
 * is registered in this build, so there is nothing to write.
 */
public class VillageResourcesProvider implements DataProvider {
    public VillageResourcesProvider(PackOutput output) {}

    @Override public String m_6055_() { return "Thaumcraft village buildings"; }

    /**
     * Returning a completed future lets the data run count this provider as finished at once, with
     * nothing to cache.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { return CompletableFuture.completedFuture(null); }
}
