/*
 * Keeps listeners in a registry under ids and priorities, and when storage code calls changed,
 * hands the block entity to each one in the order entries() gives.
 */
package thaumcraft.api.aspects;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.util.ExtensionRegistry;

/** Tells addons when the contents of an essentia storage block change. */
public final class EssentiaStorageApi {
    private static final ExtensionRegistry<Consumer<BlockEntity>> LISTENERS = new ExtensionRegistry<>();

    private EssentiaStorageApi() {}

    public static void registerListener(String id, int priority, Consumer<BlockEntity> listener) {
        // requireNonNull rejects a null listener here, so changed never meets one.
        LISTENERS.register(id, priority, Objects.requireNonNull(listener));
    }

    /** Runs every listener in order, on the thread that changed the storage. */
    public static void changed(BlockEntity storage) {
        // A listener that throws ends the loop, so the listeners after it are not told.
        for (ExtensionRegistry.Entry<Consumer<BlockEntity>> entry : LISTENERS.entries()) entry.value().accept(storage);
    }
}
