/*
 * Lets addons veto magic paid from a wand. Each registered rule receives a Context describing the
 * operation and returns an optional refusal message. allows asks the rules in registry order and
 * stops at the first refusal, so later rules are not run for that check. The simulate flag in the
 * context tells rules whether anything is being paid yet.
 */
package thaumcraft.api.wands;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Addon vetoes on magic paid from a wand (claims, protection mods, quests). A rule sees what is
 * about to happen and may refuse it, with a reason the player can be shown.
 */
public final class MagicOperationRules {
    /**
     * Rules can read this to tell which operation they are judging; ARCANE is the only value.
     */
    public enum Kind { ARCANE }

    /**
     * recipeId is empty when no recipe is involved; target is the entity acted on, null when there
     * is none; cost is in the units the operation pays in (whole vis for arcane crafting). With
     * simulate nothing is being paid yet: the caller only asks whether it could go ahead.
     */
    public record Context(Kind kind, String recipeId, Player player, Level level, BlockPos pos, Entity target,
                          ItemStack wand, ItemStack preview, String research, Map<Aspect, Integer> cost, boolean simulate) {}

    private static final ExtensionRegistry<Function<Context, Optional<Component>>> RULES = new ExtensionRegistry<>();

    private MagicOperationRules() {}

    /** The rule gives the reason it refuses, or empty to let the operation go ahead. */
    public static void register(String id, int priority, Function<Context, Optional<Component>> rule) {
        RULES.register(id, priority, Objects.requireNonNull(rule));
    }

    /** Allowed unless a rule refuses; with notify the player sees the first refusing rule's reason over the hotbar. */
    public static boolean allows(Context context, boolean notify) {
        for (ExtensionRegistry.Entry<Function<Context, Optional<Component>>> entry : RULES.entries()) {
            Optional<Component> refusal = entry.value().apply(context);
            // A rule that returns null counts the same as one that returns empty, so it lets the
            // operation go ahead rather than failing the check.
            if (refusal == null || refusal.isEmpty()) continue;
            // The message goes out only when notify is set and the context has a player; the
            // refusal stands either way.
            if (notify && context.player() != null) context.player().m_5661_(refusal.get(), true);
            return false;
        }
        return true;
    }
}
