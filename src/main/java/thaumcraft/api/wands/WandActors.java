/*
 * Maps a player doing wand work to the entity that is really acting, through registered mappings
 * asked in registry order. That mapping is also used to keep spells from hitting their own caster.
 */
package thaumcraft.api.wands;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * The entity that visibly works a wand. Automation that casts through a stand-in player (a golem's
 * or an addon machine's fake player) registers how to find the entity it acts for, so spells are
 * drawn from that entity and never strike it.
 */
public final class WandActors {
    private static final ExtensionRegistry<Function<Player, Optional<Entity>>> ACTORS = new ExtensionRegistry<>();

    private WandActors() {}

    public static void registerActor(String id, int priority, Function<Player, Optional<Entity>> actor) {
        ACTORS.register(id, priority, Objects.requireNonNull(actor));
    }

    /** The first present mapping wins (null counts as empty); a player no mapping claims acts for itself. */
    public static Entity resolve(Player player) {
        // The result is the player itself whenever no registered mapping answers.
        return ACTORS.first(actor -> actor.apply(player)).orElse(player);
    }

    /** A living target that is neither the caster nor the entity casting for it. */
    public static boolean canTarget(Player player, LivingEntity target) {
        // Both the casting player and the entity it acts for are excluded; resolve runs the
        // mappings again on every call.
        return target.m_6084_() && target != player && target != resolve(player);
    }
}
