/*
 * Returns a future that is already complete, so the data run finishes this provider at once. The
 * constructor stores nothing, and no file is written.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * What a fishing golem pulls from the water. No golem core in this build fishes (GolemCoreType), so
 * there is nothing to write.
 */
public class GolemFishingProvider implements DataProvider {
    public GolemFishingProvider(PackOutput output) {}

    @Override public String m_6055_() { return "Thaumcraft golem fishing loot"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { return CompletableFuture.completedFuture(null); }
}
