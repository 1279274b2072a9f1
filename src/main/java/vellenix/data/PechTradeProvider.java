/*
 * Writes nothing: it reports its name, and its run returns an already completed future with a null
 * result, so no file is added.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * What pechs trade for the items thrown to them. The pech is registered, but nothing in this build
 * trades with it or reads such a table, so there is nothing to write.
 */
public class PechTradeProvider implements DataProvider {
    /**
     * The output is not stored, since no file is ever written.
     */
    public PechTradeProvider(PackOutput output) {}

    @Override public String m_6055_() { return "Thaumcraft pech trades"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { return CompletableFuture.completedFuture(null); }
}
