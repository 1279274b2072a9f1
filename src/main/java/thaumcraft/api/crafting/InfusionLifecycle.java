/*
 * Keeps observers under ids and priorities and, when a matrix reports a finished infusion, builds
 * a fresh Context for each one in registry order.
 */
package thaumcraft.api.crafting;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

import vellenix.content.InfusionMatrixBlockEntity;

import thaumcraft.api.util.ExtensionRegistry;

/** Lets addons and scripts hear of finished infusions. */
public final class InfusionLifecycle {
    /** A finished infusion: the matrix it ran on, a copy of what it made, and who started it. */
    public record Context(InfusionMatrixBlockEntity matrix, ItemStack result, String playerName) {}

    private static final ExtensionRegistry<Consumer<Context>> COMPLETED = new ExtensionRegistry<>();

    private InfusionLifecycle() {}

    public static void observeCompleted(String id, int priority, Consumer<Context> observer) {
        // requireNonNull rejects a null observer here, so completed never meets one.
        COMPLETED.register(id, priority, Objects.requireNonNull(observer));
    }

    /** Each observer gets its own copy of the result, so none can change what the altar holds. */
    public static void completed(InfusionMatrixBlockEntity matrix, ItemStack result, String playerName) {
        // A throwing observer ends the loop, so the observers after it are not called; every
        // context shares the matrix and player name, and only the result is copied.
        for (ExtensionRegistry.Entry<Consumer<Context>> entry : COMPLETED.entries())
            entry.value().accept(new Context(matrix, result.m_41777_(), playerName));
    }
}
