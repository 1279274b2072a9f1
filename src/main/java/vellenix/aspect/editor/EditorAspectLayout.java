/*
 * Lays the catalog's aspects out as rows for the editor grid, and maps key codes to digits for
 * typing amounts. rows copies the catalog order, reorders it by one of six sort modes using tiers
 * computed once per call into a memo, and cuts the result into fixed-width rows. digit and append
 * turn key presses into a held amount.
 */
package vellenix.aspect.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** The editor's aspect grid and its number keys. */
public class EditorAspectLayout {
	/**
	 * The sort modes in the order the editor's sort button cycles through them: catalog order,
	 * reversed, tier ascending, tier descending, one block of rows per tier (low tiers first) and
	 * the same blocks with the highest tier first. Within a tier the catalog order is kept.
	 */
	private static final int CATALOG = 0, CATALOG_REVERSED = 1, TIER_UP = 2, TIER_DOWN = 3, BY_TIER = 4, BY_TIER_REVERSED = 5;

	private EditorAspectLayout() {}

	/**
	 * The aspects cut into rows of perRow. In the two grouped modes every tier starts a new row, so
	 * a row never mixes tiers.
	 */
	public static List<List<Aspect>> rows(AspectCatalog catalog, int sort, int perRow) {
		// Sorting and reversing act on this copy, never on the list catalog.all() returns.
		var all = new ArrayList<>(catalog.all());
		var tiers = tiers(catalog);
		switch (sort) {
			case CATALOG -> { }
			case CATALOG_REVERSED -> Collections.reverse(all);
			// List.sort is stable, so both tier sorts keep catalog order among aspects of equal
			// tier.
			case TIER_UP -> all.sort(Comparator.comparingInt(tiers::get));
			case TIER_DOWN -> all.sort(Comparator.comparingInt((Aspect a) -> tiers.get(a)).reversed());
			case BY_TIER, BY_TIER_REVERSED -> {
				// The TreeMap orders the tiers, each group fills in catalog order, and each group
				// is chunked separately so its short last row ends the tier. Example with perRow 3
				// and tiers 0,0,0,0,1: the rows are [t0 t0 t0], [t0], [t1].
				var groups = new TreeMap<Integer, List<Aspect>>(sort == BY_TIER ? Comparator.naturalOrder() : Comparator.reverseOrder());
				all.forEach(aspect -> groups.computeIfAbsent(tiers.get(aspect), ignored -> new ArrayList<>()).add(aspect));
				var rows = new ArrayList<List<Aspect>>();
				groups.values().forEach(group -> rows.addAll(chunk(group, perRow)));
				return rows;
			}
			default -> throw new IllegalArgumentException("Unknown aspect sort " + sort);
		}
		return chunk(all, perRow);
	}

	private static List<List<Aspect>> chunk(List<Aspect> aspects, int perRow) {
		var rows = new ArrayList<List<Aspect>>();
		// perRow must be at least 1. The last row takes whatever is left, so 7 aspects at 3 per
		// row give rows of 3, 3 and 1.
		for (int i = 0; i < aspects.size(); i += perRow) rows.add(List.copyOf(aspects.subList(i, Math.min(aspects.size(), i + perRow))));
		return rows;
	}

	/**
	 * Primals are tier 0 and a compound is one above its highest component, so the compounds of two
	 * primals are tier 1. Components may be aliases, so they are looked up through the catalog; an
	 * unknown component adds nothing.
	 */
	public static int tier(Aspect aspect, AspectCatalog catalog) { return tier(aspect, catalog, new HashMap<>(), new HashSet<>()); }

	private static Map<Aspect, Integer> tiers(AspectCatalog catalog) {
		var memo = new HashMap<Aspect, Integer>();
		// One memo is shared across the whole catalog, so each aspect's tier is computed once,
		// while each root gets a fresh path set.
		catalog.all().forEach(aspect -> tier(aspect, catalog, memo, new HashSet<>()));
		return memo;
	}

	/**
	 * A catalog built with cycles allowed may lead back to an aspect already on the path; that
	 * component counts as tier 0 there instead of recursing forever.
	 */
	private static int tier(Aspect aspect, AspectCatalog catalog, Map<Aspect, Integer> memo, Set<String> path) {
		var known = memo.get(aspect);
		if (known != null) return known;
		// Cycles are detected by tag. A tier inside a cycle therefore depends on which aspect of
		// the cycle the walk starts from, and the memo keeps that first result.
		if (!path.add(aspect.tag())) return 0;
		int tier = 0;
		for (var component : aspect.components()) {
			var child = catalog.find(component);
			if (child.isPresent()) tier = Math.max(tier, tier(child.get(), catalog, memo, path) + 1);
		}
		path.remove(aspect.tag());
		memo.put(aspect, tier);
		return tier;
	}

	/**
	 * The digit a key stands for, or -1. The number row and the keypad give their own digit; Q W E
	 * A S D Z give 4 5 6 7 8 9 0, so the left hand can type every digit beside 1 2 3 while the right
	 * one stays on the mouse.
	 */
	public static int digit(int key) {
		// GLFW number-row and keypad codes are each contiguous, so subtracting the base code gives
		// the digit.
		if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return key - GLFW.GLFW_KEY_0;
		if (key >= GLFW.GLFW_KEY_KP_0 && key <= GLFW.GLFW_KEY_KP_9) return key - GLFW.GLFW_KEY_KP_0;
		return switch (key) {
			case GLFW.GLFW_KEY_Q -> 4; case GLFW.GLFW_KEY_W -> 5; case GLFW.GLFW_KEY_E -> 6;
			case GLFW.GLFW_KEY_A -> 7; case GLFW.GLFW_KEY_S -> 8; case GLFW.GLFW_KEY_D -> 9;
			case GLFW.GLFW_KEY_Z -> 0;
			default -> -1;
		};
	}

	/**
	 * A typed digit appended to a held value. The result is capped at EditorDefinitions.MAX_AMOUNT,
	 * because the editor stores the held value as it is.
	 */
	public static int append(int value, int digit) { return (int) Math.min(EditorDefinitions.MAX_AMOUNT, value * 10L + digit); }
}
