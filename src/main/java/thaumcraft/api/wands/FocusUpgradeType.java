/*
 * Maps declared focus upgrade keys to optional code behaviors and routes focus-upgrade hooks to
 * them. registerBehavior checks the key through FocusUpgrade.require and allows one behavior per
 * key. The per-upgrade hooks look up the behavior by upgrade.key and fall back to a neutral result
 * when none is registered. costMultiplier and tick walk the registered behaviors in registration
 * order, read the focus's level for each upgrade, and call only those at level above zero. tick
 * then writes the focus back onto the wand.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.content.FocusUpgrade;
import vellenix.content.WandFocusItem;

/** Strict, code-declared upgrade behavior syntax for focus implementations. */
public class FocusUpgradeType {
	/**
	 * Hooks an upgrade can override. Every default is neutral (no-op, allowed, factor 1), so a
	 * behavior implements only the hooks it needs.
	 */
	public interface Behavior {
		default void applied(ItemStack focus, int level) {}
		default void installed(ItemStack focus, ServerLevel level, BlockPos table,
				net.minecraft.server.level.ServerPlayer player, int amount) {}
		default boolean canApply(ItemStack focus, Player player, int amount) { return true; }
		default double costMultiplier(ItemStack focus, Player player, Aspect aspect, int level) { return 1;
		}
		default void tick(ItemStack wand, ItemStack focus, Player player, int level) {}
	}

	/**
	 * Insertion-ordered, so cost products and tick hooks run in registration order. Writes go
	 * through the synchronized registerBehavior; the lookups do not synchronize.
	 */
	private static final Map<String, Behavior> BEHAVIORS = new LinkedHashMap<>();

	private FocusUpgradeType() {}

	public static FocusUpgrade get(String key) {
		return FocusUpgrade.require(key);
	}

	/**
	 * require rejects a key with no declared upgrade, and requireNonNull rejects a null behavior,
	 * both before the map changes. A second registration for the same key throws and keeps the
	 * first behavior.
	 */
	public static synchronized void registerBehavior(String key, Behavior behavior) {
		FocusUpgrade.require(key);
		if (BEHAVIORS.putIfAbsent(key, Objects.requireNonNull(behavior)) != null) {
			throw new IllegalArgumentException("Duplicate upgrade behavior " + key);
		}
	}

	public static void applied(FocusUpgrade upgrade, ItemStack focus, int level) {
		Behavior behavior = BEHAVIORS.get(upgrade.key);
		if (behavior != null) behavior.applied(focus, level);
	}

	public static void installed(FocusUpgrade upgrade, ItemStack focus,
			ServerLevel level, BlockPos table,
			net.minecraft.server.level.ServerPlayer player, int amount) {
		Behavior behavior = BEHAVIORS.get(upgrade.key);
		if (behavior != null) behavior.installed(focus, level, table, player, amount);
	}

	public static boolean canApply(FocusUpgrade upgrade, ItemStack focus,
			Player player, int level) {
		Behavior behavior = BEHAVIORS.get(upgrade.key);
		// An upgrade with no registered behavior is allowed.
		return behavior == null || behavior.canApply(focus, player, level);
	}

	/**
	 * Product of each active upgrade's factor. For example, levels giving 0.8 and 1.5 yield 1.2,
	 * and a non-focus item yields 1. A factor of zero is accepted; a NaN, infinite or negative
	 * factor throws and names the key.
	 */
	public static double costMultiplier(ItemStack focus, Player player, Aspect aspect) {
		if (!(focus.m_41720_() instanceof WandFocusItem item)) return 1;
		double multiplier = 1;
		for (Map.Entry<String, Behavior> entry : BEHAVIORS.entrySet()) {
			int level = item.upgradeLevel(focus, get(entry.getKey()).id);
			if (level <= 0) continue;
			double modifier = entry.getValue().costMultiplier(focus, player, aspect, level);
			if (!Double.isFinite(modifier) || modifier < 0) {
				throw new IllegalArgumentException("Invalid upgrade vis multiplier " + entry.getKey());
			}
			multiplier *= modifier;
		}
		return multiplier;
	}

	public static void tick(ItemStack wand, Player player) {
		// Returning early with nothing registered skips detaching and reattaching the focus.
		if (BEHAVIORS.isEmpty()) return;
		ItemStack focus = WandFocusItem.attached(wand);
		if (!(focus.m_41720_() instanceof WandFocusItem item)) return;
		BEHAVIORS.forEach((key, behavior) -> {
			int level = item.upgradeLevel(focus, get(key).id);
			if (level > 0) behavior.tick(wand, focus, player, level);
		});
		// Behaviors act on the detached focus stack, so reattaching it after the loop is what
		// stores their changes back into the wand.
		WandFocusItem.attach(wand, focus);
	}
}
