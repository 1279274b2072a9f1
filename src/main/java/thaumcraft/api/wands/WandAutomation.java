/*
 * Finds the player whose knowledge an automaton's id reads, asking registered mappings in registry
 * order and falling back to the id itself.
 */
package thaumcraft.api.wands;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Automation that works wands for a player, such as an addon machine's fake player, reads the
 * knowledge of the player it acts for. Addons register how their automaton ids map to that
 * player.
 */
public final class WandAutomation {
    private static final ExtensionRegistry<Function<UUID, Optional<UUID>>> IDENTITIES = new ExtensionRegistry<>();

    private WandAutomation() {}

    public static void registerIdentity(String id, int priority, Function<UUID, Optional<UUID>> identity) {
        IDENTITIES.register(id, priority, Objects.requireNonNull(identity));
    }

    /** The first present mapping wins (null counts as empty); an id no mapping claims is its own. */
    public static UUID readIdentity(UUID id) {
        // The mapped id is not looked up again, so a chain of mappings resolves only one step.
        return IDENTITIES.first(identity -> identity.apply(id)).orElse(id);
    }
}
