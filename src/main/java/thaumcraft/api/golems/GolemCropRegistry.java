/*
 * Lets addons register crop rules for harvesting golems. find returns the first rule whose handles
 * accepts the block state, and that rule then answers mature and performs harvest with a Context.
 * Context bundles the golem, level, fake player and target, and offers permission-checked block
 * breaking so rules need not repeat those checks.
 */
package thaumcraft.api.golems;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;

import thaumcraft.api.util.ExtensionRegistry;
import vellenix.content.GolemWorkHost;

/**
 * Crops addons teach harvest golems. A registered rule that takes a block decides its ripeness and
 * how it is picked, before the built-in checks; rules are asked by priority.
 */
public final class GolemCropRegistry {
    private static final ExtensionRegistry<Rule> RULES = new ExtensionRegistry<>();

    private GolemCropRegistry() {}

    public interface Rule {
        /** Whether this rule handles the block at all. */
        boolean handles(BlockState state);

        boolean mature(ServerLevel level, BlockPos pos, BlockState state);

        /** True when something was harvested. */
        boolean harvest(Context context);
    }

    public static void register(String id, int priority, Rule rule) {
        RULES.register(id, priority, Objects.requireNonNull(rule));
    }

    public static Optional<Rule> find(BlockState state) {
        // Only the first rule that handles the state is returned, so later rules for the same
        // block are never consulted; an empty result means no addon rule applies.
        return RULES.entries().stream().map(ExtensionRegistry.Entry::value).filter(rule -> rule.handles(state)).findFirst();
    }

    /**
     * One harvest: the golem, its fake player (already standing at the golem), the crop and the
     * state it was found in, and whether the golem replants.
     */
    public record Context(GolemWorkHost host, ServerLevel level, FakePlayer player, BlockPos pos, BlockState original, boolean replant) {
        /** The golem may touch the block: it is loaded and the fake player may act there. */
        public boolean allowed(BlockPos target) {
            // The same two checks apply to every target, so a rule that breaks a neighbouring
            // block is held to the same conditions as the crop itself.
            return level.m_46805_(target) && level.m_7966_(player, target);
        }

        /** Breaks the block as the fake player, dropping its loot when drop is set; false when nothing was broken. */
        public boolean breakBlock(BlockPos target, boolean drop) {
            // allowed is checked first, so the state of a block the golem may not touch is never
            // read.
            if (!allowed(target) || level.m_8055_(target).m_60795_()) return false;
            return level.m_46953_(target, drop, player);
        }
    }
}
