/*
 * A shared slot for the aspect editor's item search: a function from query to matching items, or
 * null when none is installed.
 */
package vellenix.client;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.item.Item;

/**
 * The aspect editor's item search. While JEI's runtime is up, ThaumcraftJei sets it to run the
 * query through JEI's ingredient filter, so the editor understands JEI's search syntax; it is null
 * otherwise, and the editor then matches item ids.
 */
public class EditorSearch {
	/**
	 * Readers must check for null on every use, since the slot is a mutable public static that can
	 * be set or cleared.
	 */
	public static Function<String, Set<Item>> search;

	private EditorSearch() {}
}
