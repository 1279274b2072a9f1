/*
 * Combines an item's own aspects with aspects it contains, its equipment aspects and its
 * enchantments. Split keeps the intrinsic part apart from the extra part added on top. apply
 * builds the combined total, and split and withEnchantments derive the extra as the positive
 * difference between that total and the intrinsic part.
 */
package vellenix.aspect.item;

import java.util.List;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.GeneratedAspectLimit;

public class StackAspectBonuses {
	private final AspectCatalog catalog;

	public record EnchantmentContribution(String aspect, short level) {}

		/**
		 * The compact constructor and both accessors copy their amounts, so a Split cannot be
		 * changed through what it was given or what it returns.
		 */
		public record Split(AspectAmounts intrinsic, AspectAmounts extra) {
			public static final Split EMPTY = new Split(new AspectAmounts(), new AspectAmounts());

			public Split {
				intrinsic = intrinsic == null ? new AspectAmounts() : intrinsic.copy();
				extra = extra == null ? new AspectAmounts() : extra.copy();
			}

			@Override
			public AspectAmounts intrinsic() {
				return intrinsic.copy();
			}

			@Override
			public AspectAmounts extra() {
				return extra.copy();
			}

			public static Split ofIntrinsic(AspectAmounts intrinsic) {
				return new Split(intrinsic, new AspectAmounts());
			}

			public boolean isEmpty() {
				return intrinsic.isEmpty() && extra.isEmpty();
			}

			/**
			 * Extras with an amount of zero or below are dropped here rather than subtracted.
			 */
			public AspectAmounts total() {
				AspectAmounts combined = intrinsic.copy();
				extra.view().forEach((aspect, amount) -> {
					if (amount > 0) {
						combined.add(aspect, amount);
					}
				});
				return combined;
			}

			/**
			 * GeneratedAspectLimit only chooses which aspects survive. Each surviving aspect then
			 * gets back its original intrinsic and extra amounts, not the merged figure.
			 */
			public Split limitTypes(AspectCatalog catalog, int maximumTypes) {
				AspectAmounts merged = total();
				if (merged.size() <= maximumTypes) return this;
				AspectAmounts kept = GeneratedAspectLimit.limitTypes(merged, catalog, maximumTypes);
				AspectAmounts keptIntrinsic = new AspectAmounts();
				AspectAmounts keptExtra = new AspectAmounts();
				for (Aspect aspect : kept.aspects()) {
					int i = intrinsic.amount(aspect);
					int e = extra.amount(aspect);
					if (i > 0) keptIntrinsic.add(aspect, i);
					if (e > 0) keptExtra.add(aspect, e);
				}
				return new Split(keptIntrinsic, keptExtra);
			}
		}

	public StackAspectBonuses(AspectCatalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * Contained amounts count only when positive; base and equipment are added as they are.
	 */
	public AspectAmounts apply(
			AspectAmounts base,
			AspectAmounts contained,
			AspectAmounts equipment,
			List<EnchantmentContribution> enchantments
	) {
		AspectAmounts result = new AspectAmounts();
		if (contained != null) {
			contained.view().forEach((aspect, amount) -> {
				if (amount > 0) result.add(aspect, amount);
			});
		}
		if (base != null) result.add(base);
		if (equipment != null) result.add(equipment);
		int levels = 0;
		// Every enchantment's level counts toward praecantatio, even one with a null aspect. For
		// example, levels 3 and 2 merge 5 praecantatio.
		for (EnchantmentContribution enchantment : enchantments) {
			if (enchantment.aspect() != null) {
				result.merge(catalog.require(enchantment.aspect()), enchantment.level());
			}
			levels += enchantment.level();
		}
		if (levels > 0) {
			result.merge(catalog.require("praecantatio"), levels);
		}
		return cull(result);
	}

	public Split split(
			AspectAmounts base,
			AspectAmounts contained,
			AspectAmounts equipment,
			List<EnchantmentContribution> enchantments
	) {
		// Contained amounts and enchantments never count as intrinsic; only base and equipment do.
		AspectAmounts intrinsic = new AspectAmounts();
		if (base != null) intrinsic.add(base);
		if (equipment != null) intrinsic.add(equipment);
		AspectAmounts combined = apply(base, contained, equipment, enchantments);
		AspectAmounts extra = new AspectAmounts();
		combined.view().forEach((aspect, total) -> {
			// Aspects where the combined total does not exceed the intrinsic amount produce no
			// extra.
			int delta = total - intrinsic.amount(aspect);
			if (delta > 0) {
				extra.add(aspect, delta);
			}
		});
		return new Split(intrinsic, extra);
	}

	public Split withEnchantments(Split source, List<EnchantmentContribution> enchantments) {
		// With no enchantments, the source Split is returned as is.
		if (enchantments == null || enchantments.isEmpty()) return source;
		AspectAmounts intrinsic = source.intrinsic();
		// The source's whole total, including its earlier extras, is passed as the base. Those
		// extras therefore appear in the extra part of the result alongside the enchantment gains.
		AspectAmounts combined = apply(source.total(), null, null, enchantments);
		AspectAmounts extra = new AspectAmounts();
		combined.view().forEach((aspect, total) -> {
			int delta = total - intrinsic.amount(aspect);
			if (delta > 0) {
				extra.add(aspect, delta);
			}
		});
		return new Split(intrinsic, extra);
	}

	/**
	 * Returns a copy, so the caller's amounts are left untouched.
	 */
	public AspectAmounts cull(AspectAmounts source) {
		return source.copy();
	}
}
