/*
 * Offers an item mirror's output to registered routes in registry order and returns the count
 * taken by the first route that serves the mirror. When no route serves it, the result is empty
 * and the caller falls back to its own handling. Each route gets its own copy of the stack, so a
 * route that changes or consumes it cannot alter what the caller or later routes see.
 */
package thaumcraft.api.transport;

import java.util.Objects;
import java.util.OptionalInt;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.util.ExtensionRegistry;
import vellenix.content.ItemMirrorBlockEntity;

/**
 * Where an item mirror's output goes before it is spilled into the world: addons may take the
 * offered items into machines or inventories of their own.
 */
public final class MirrorOutputRoutes {
    /**
     * How many of the offered items the route took, between 0 and the stack's count, or empty
     * when the route does not serve that mirror. The offered stack is a copy.
     */
    @FunctionalInterface
    public interface Route {
        OptionalInt transfer(ItemMirrorBlockEntity mirror, ItemStack offered);
    }

    private static final ExtensionRegistry<Route> ROUTES = new ExtensionRegistry<>();

    private MirrorOutputRoutes() {}

    public static void register(String id, int priority, Route route) {
        ROUTES.register(id, priority, Objects.requireNonNull(route));
    }

    /** The first route that serves the mirror decides; empty when none does. */
    public static OptionalInt transfer(ItemMirrorBlockEntity mirror, ItemStack offered) {
        for (ExtensionRegistry.Entry<Route> entry : ROUTES.entries()) {
            // A new copy is made for each route, because a route that answers empty may still have
            // modified the copy it was given.
            OptionalInt taken = entry.value().transfer(mirror, offered.m_41777_());
            if (taken.isPresent()) return taken;
        }
        return OptionalInt.empty();
    }
}
