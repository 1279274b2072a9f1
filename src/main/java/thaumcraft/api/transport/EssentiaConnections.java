/*
 * Decides whether essentia tubes join a block entity's face by asking registered rules in registry
 * order, so a rule with a lower priority number answers before the others. The first rule that
 * returns a present answer settles it. When every rule returns empty, the caller's isTransport
 * flag decides.
 */
package thaumcraft.api.transport;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Whether essentia tubes join a block entity on one of its faces. By default every essentia
 * transport joins; addons may answer for their own blocks first.
 */
public final class EssentiaConnections {
    /** An answer for the block entity's face, or empty to leave it to the next rule. */
    @FunctionalInterface
    public interface Rule {
        Optional<Boolean> connects(BlockEntity entity, Direction face);
    }

    private static final ExtensionRegistry<Rule> RULES = new ExtensionRegistry<>();

    private EssentiaConnections() {}

    /**
     * Delegates to the shared registry, which throws IllegalArgumentException for an id that is
     * already registered; a null rule is refused here.
     */
    public static void register(String id, int priority, Rule rule) {
        RULES.register(id, priority, Objects.requireNonNull(rule));
    }

    /** The first rule that answers decides; without one, whether the entity is a transport. */
    public static boolean connects(BlockEntity entity, Direction face, boolean isTransport) {
        // A null entity never connects, and no rule is asked about it.
        if (entity == null) return false;
        for (ExtensionRegistry.Entry<Rule> entry : RULES.entries()) {
            Optional<Boolean> answer = entry.value().connects(entity, face);
            if (answer.isPresent()) return answer.get();
        }
        return isTransport;
    }
}
