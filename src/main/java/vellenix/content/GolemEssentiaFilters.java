/*
 * Decides whether an essentia golem may move an aspect to a marker colour, from the aspect items
 * among its filter samples.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

/**
 * Which essentia an essentia golem moves, and to which markers. Its filter samples are aspect
 * items (phials, labels, jars); each allows the aspects it holds, towards markers of its colour.
 */
public final class GolemEssentiaFilters {
	/** Passed as the colour when any marker will do, as for gathering at home. */
	private static final int ANY_MARKER = -2;

	private GolemEssentiaFilters() {}

	/** With no filters every aspect goes everywhere; a sample or marker colour of -1 matches every colour. */
	public static boolean matches(GolemWorkHost host, Aspect aspect, int color) {
		// No aspect never matches, even with empty filters.
		if (aspect == null) return false;
		GolemFilterInventory filters = host.filters();
		if (filters.isEmpty()) return true;
		for (int slot = 0; slot < filters.size(); slot++) {
			ItemStack sample = filters.sample(slot);
			// Samples that are not aspect items, or hold none of this aspect, are skipped rather
			// than refusing the aspect.
			if (sample.m_41619_() || !(sample.m_41720_() instanceof StoredAspectItem stored) || stored.storedAspects(sample).amount(aspect) <= 0) continue;
			int own = filters.color(slot);
			// The first matching sample decides: colour -2 or -1 asked, or a sample coloured -1,
			// matches; otherwise the sample's colour must equal the one asked.
			if (color == ANY_MARKER || color == -1 || own == -1 || own == color) return true;
		}
		return false;
	}
}
