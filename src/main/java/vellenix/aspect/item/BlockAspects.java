/*
 * Keeps the one BlockAspectTable the server uses, rebuilds it from block_aspects files on every
 * datapack reload, and drops it when the server stops. A lookup turns a BlockState into its block
 * id and named property values through BlockScanTargets.properties and asks the table. Calling a
 * lookup before the first reload throws.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.sync.ServerAspectData;

/** Server-side holder of the explicit block aspects from block_aspects files (see BlockAspectTable). */
public final class BlockAspects {
    /** Null until the first reload and again after the server stops. */
    private static volatile BlockAspectTable table;

    private BlockAspects() {}

    /**
     * The table loads only if this listener is registered.
     */
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        // Clearing the table makes lookups between servers throw instead of using the stopped
        // server's data.
        table = null;
    }

    /** Matched on the block's id and its state's property values, as the client replica does. */
    public static Optional<AspectAmounts> resolve(BlockState state) {
        var current = table;
        // Throws rather than answering empty, so a lookup before loading is not mistaken for a
        // block with no aspects.
        if (current == null) throw new IllegalStateException("Block aspects have not loaded");
        return current.resolve(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), BlockScanTargets.properties(state));
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "block_aspects");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Built before anything is replaced, so a failure leaves the previous table.
            var loaded = new BlockAspectTable(files.values(), TCAspects.catalog(), AspectRegistryTargets::block);
            // The volatile write hands the complete table to other threads in one step.
            table = loaded;
            // The raw files are passed on only after a table has been built from them.
            ServerAspectData.capture("block_aspects", files);
            VelleNix.LOGGER.info("Loaded block aspects from {} files", files.size());
        }
    }
}
