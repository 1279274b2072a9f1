/*
 * Holds two registries of addon views for what the scanner displays. One turns a scanned target
 * into the icons of the inventory overlay; the other may replace the lens packet the server sends.
 * Both records copy the player's data on the way in and again on every read, so a view that
 * changes what it receives changes only its own copy. Each lookup stops at the first view that
 * returns something.
 */
package thaumcraft.api.research;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.AspectAmounts;
import vellenix.network.LensPacket;
import vellenix.research.InventoryAspectDisplay;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanTarget;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Addon views of what the scanner shows. A present view replaces the built-in sorting and
 * known-aspect masking for that target.
 */
public final class ScannerViews {
    /** A scanned target with aspects, as the inventory overlay is about to show it. */
    public record Inventory(PlayerKnowledge.ScanKind kind, String identity, AspectAmounts aspects, PlayerKnowledge knowledge) {
        /** The aspects and knowledge are copied in and out, so a view cannot change the player's state. */
        public Inventory {
            // aspects and knowledge are not checked here, but a null one fails at its copy on the
            // next lines.
            Objects.requireNonNull(kind); Objects.requireNonNull(identity);
            aspects = aspects.copy();
            knowledge = knowledge.copy();
        }

        /**
         * Every call returns a fresh copy, so two calls give two distinct objects, and changing
         * one reaches neither the record nor the player.
         */
        @Override public AspectAmounts aspects() { return aspects.copy(); }
        @Override public PlayerKnowledge knowledge() { return knowledge.copy(); }
    }

    /**
     * A player's thaumometer lens as the server is about to send it: what the lens points at (null
     * for nothing) and the player's knowledge (null before it exists). The knowledge is copied in
     * and out, so a view cannot change the player's state.
     */
    public record Lens(ServerPlayer player, @Nullable ScanTarget target, @Nullable PlayerKnowledge knowledge) {
        public Lens {
            Objects.requireNonNull(player);
            // Unlike in Inventory, knowledge may be null here, and target is neither checked nor
            // copied, so a view sees the ScanTarget itself.
            knowledge = knowledge == null ? null : knowledge.copy();
        }

        @Override public PlayerKnowledge knowledge() { return knowledge == null ? null : knowledge.copy(); }
    }

    private static final ExtensionRegistry<Function<Inventory, Optional<List<InventoryAspectDisplay.Icon>>>> INVENTORY = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Function<Lens, Optional<LensPacket>>> LENS = new ExtensionRegistry<>();

    private ScannerViews() {}

    public static void registerInventory(String id, int priority, Function<Inventory, Optional<List<InventoryAspectDisplay.Icon>>> view) {
        INVENTORY.register(id, priority, Objects.requireNonNull(view));
    }

    /** The first present view wins; a view returning null counts as empty. The icons are copied. */
    public static Optional<List<InventoryAspectDisplay.Icon>> inventory(Inventory target) {
        // The copied list cannot be modified and rejects null elements, so a view must not put
        // null among its icons.
        return INVENTORY.first(view -> view.apply(target)).map(List::copyOf);
    }

    public static void registerLens(String id, int priority, Function<Lens, Optional<LensPacket>> view) {
        LENS.register(id, priority, Objects.requireNonNull(view));
    }

    /** The first present view's packet replaces the built-in one; with none, the built-in one is sent. */
    public static LensPacket lens(Lens lens, LensPacket builtIn) {
        // The caller builds builtIn in every case; a view only decides whether it is replaced.
        return LENS.first(view -> view.apply(lens)).orElse(builtIn);
    }
}
