/*
 * Builds the list of overlay icons for a scanned item stack, the player's own entity, or any scan
 * target. Every path returns an empty list unless knowledge is present and the target has been
 * scanned. A target with no aspects yields a single "_empty" icon. Otherwise a
 * ScannerViews.inventory result is used when one is present; if not, aspects are sorted locally
 * and those the player does not know become blank icons.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.StackAspectBonuses;

import thaumcraft.api.research.ScannerViews;

/// Resolves the scanner overlay using the same display rules for every renderer.
public class InventoryAspectDisplay {
	/**
	 * The amount field holds the intrinsic part and extra holds the bonus part, so total() gives
	 * the count shown to the player.
	 */
	public record Icon(String tag, int amount, int extra) {
		public Icon(String tag, int amount) {
			this(tag, amount, 0);
		}

		public int total() {
			return amount + extra;
		}
	}

	private InventoryAspectDisplay() {
	}

	/**
	 * Holding shift inverts the normal visibility, so normally visible with shift held gives
	 * false.
	 */
	public static boolean visible(boolean normallyVisible, boolean shift) {
		return normallyVisible != shift;
	}

	public static List<Icon> resolveSelf(ServerPlayer player, PlayerKnowledge knowledge) {
		ScanTarget target = ScanTargetResolver.entity(player).orElse(null);
		// Without an identity there is no scan record to check, so the player is treated as
		// unscanned.
		if (target == null || knowledge == null || target.identity().isEmpty()
				|| !knowledge.scanned(target.kind(), target.identity().get())) return List.of();
		return presentTarget(target.kind(), target.identity().get(), target.aspects(),
				new AspectAmounts(), knowledge);
	}

	public static List<Icon> resolve(ItemStack stack, PlayerKnowledge knowledge) {
		if (stack.m_41619_() || knowledge == null) return List.of();
		if (!knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, ScanIdentity.item(stack))) return List.of();

		StackAspectBonuses.Split split = ItemStackAspects.resolveSplit(stack).orElse(null);
		// When the stack resolves no split, the result is the same single "_empty" placeholder
		// that presentTarget gives for an empty total.
		if (split == null) return List.of(new Icon("_empty", 0));
		return present(ScanIdentity.item(stack), split.intrinsic(), split.extra(), knowledge);
	}

	/// Convenience for callers that already know the concrete identity string.
	public static List<Icon> present(String identity, AspectAmounts amounts,
			PlayerKnowledge knowledge) {
		return presentTarget(PlayerKnowledge.ScanKind.OBJECT, identity, amounts,
				new AspectAmounts(), knowledge);
	}

	/// Convenience overload for item callers that already resolved an intrinsic/extra split.
	public static List<Icon> present(String identity, AspectAmounts intrinsic,
			AspectAmounts extra, PlayerKnowledge knowledge) {
		return presentTarget(PlayerKnowledge.ScanKind.OBJECT, identity, intrinsic, extra, knowledge);
	}

	/// Presents target aspects through the same known-filter, empty-vis, and
	/// inventory-formatter rules used by item overlays.
	public static List<Icon> presentTarget(PlayerKnowledge.ScanKind kind, String identity,
			AspectAmounts amounts, PlayerKnowledge knowledge) {
		return presentTarget(kind, identity, amounts, new AspectAmounts(), knowledge);
	}

	/// Presents aspects with the combined display total while marking the
	/// portions supplied as extra bonuses.
	public static List<Icon> presentTarget(PlayerKnowledge.ScanKind kind, String identity,
			AspectAmounts intrinsic, AspectAmounts extra, PlayerKnowledge knowledge) {
		if (knowledge == null || !knowledge.scanned(kind, identity)) return List.of();
		// Null maps count as empty, so callers may pass null for either part.
		AspectAmounts base = intrinsic == null ? new AspectAmounts() : intrinsic;
		AspectAmounts bonus = extra == null ? new AspectAmounts() : extra;
		// The combined totals drive the emptiness check, the integrated view and the primary sort
		// key.
		AspectAmounts amounts = new StackAspectBonuses.Split(base, bonus).total();
		if (amounts.isEmpty()) return List.of(new Icon("_empty", 0));

		Optional<List<Icon>> integrated = ScannerViews.inventory(
				new ScannerViews.Inventory(kind, identity, amounts, knowledge));
		// An integrated view replaces the local sorting and masking entirely; the local path runs
		// only when the Optional is empty.
		if (integrated.isPresent()) return integrated.get();

		List<Aspect> known = new ArrayList<>(amounts.aspects());
		// Order is total descending, then intrinsic amount descending, then tag ascending. For
		// example, A with base 5 and B with base 3 plus extra 2 both total 5, so A comes first.
		known.sort(Comparator.<Aspect>comparingInt(amounts::amount)
				.reversed()
				.thenComparing(Comparator.comparingInt((Aspect a) -> base.amount(a)).reversed())
				.thenComparing(Aspect::tag));
		// Unknown aspects keep their place as icons with an empty tag and zero amounts, so the
		// icon count still equals the number of aspects.
		return known.stream()
				.map(a -> knowledge.knows(a)
						? new Icon(a.tag(), base.amount(a), bonus.amount(a))
						: new Icon("", 0, 0))
				.toList();
	}
}
