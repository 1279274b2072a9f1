/*
 * Holds two priority-ordered lists of scanners, one for blocks in a level and one for entities. A
 * scan asks block or entity and uses the first target an addon supplies. Each lookup stops at the
 * first scanner that gives a present result, so later scanners are never run.
 */
package thaumcraft.api.research;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import vellenix.research.ScanTarget;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Addon scan targets for placed blocks and live entities. A present result replaces every
 * built-in rule of the scan; editor overrides still apply to blocks afterwards.
 */
public final class ScanRegistry {
    /**
     * Block scanners get the level and the position rather than a block state, so they can also
     * look at block entities or neighbouring blocks.
     */
    private static final ExtensionRegistry<BiFunction<ServerLevel, BlockPos, Optional<ScanTarget>>> BLOCKS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Function<Entity, Optional<ScanTarget>>> ENTITIES = new ExtensionRegistry<>();

    private ScanRegistry() {}

    public static void registerBlock(String id, int priority, BiFunction<ServerLevel, BlockPos, Optional<ScanTarget>> scanner) {
        // Null scanners are rejected at registration, so first never meets a null function.
        BLOCKS.register(id, priority, Objects.requireNonNull(scanner));
    }

    public static void registerEntity(String id, int priority, Function<Entity, Optional<ScanTarget>> scanner) {
        ENTITIES.register(id, priority, Objects.requireNonNull(scanner));
    }

    /** The first present target wins; a scanner returning null counts as empty. */
    public static Optional<ScanTarget> block(ServerLevel level, BlockPos pos) {
        return BLOCKS.first(scanner -> scanner.apply(level, pos));
    }

    /** The first present target wins; a scanner returning null counts as empty. */
    public static Optional<ScanTarget> entity(Entity entity) {
        return ENTITIES.first(scanner -> scanner.apply(entity));
    }
}
