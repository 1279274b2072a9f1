/*
 * Holds the golem's filter samples in a list with a parallel byte array of marker colours, both
 * kept the same length by resize. The configuration sets the length, a page of six per upgrade of
 * type 2, and load and resize follow it. Goals ask amountNeeded and matchingColors to decide what
 * to take and where to send it, and save produces the tag that load and the synced data read.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * The golem's filter samples: what it fetches, gathers or sorts, and how many of each, with a
 * marker colour per sample (-1: any marker). Saved as {Inventory: [{Slot, item...}], colors: byte[]},
 * the form placers carry.
 */
public class GolemFilterInventory {
	/** Each upgrade of type 2 adds a page of six samples to the first. */
	static final int PAGE = 6;
	/**
	 * Empty slots hold the empty stack, never null.
	 */
	private final List<ItemStack> samples = new ArrayList<>();
	private byte[] colors = new byte[0];

	public GolemFilterInventory() {
		// One page until a configuration resizes it.
		resize(PAGE);
	}

	public boolean isEmpty() {
		return samples.stream().allMatch(ItemStack::m_41619_);
	}

	public int size() {
		return samples.size();
	}

	public ItemStack sample(int index) {
		return samples.get(index);
	}

	/** The menu stores a copy; an empty stack clears the slot. */
	public void sample(int index, ItemStack stack) {
		// Copied so the caller's stack can change later without changing the filter.
		samples.set(index, stack.m_41777_());
	}

	/** -1 for no colour and for an index past the samples. */
	public int color(int index) {
		return index >= 0 && index < colors.length ? colors[index] : -1;
	}

	/** Colours run from -1 (any marker) through the 16 dye colours. */
	public void color(int index, int value) {
		// Colours outside -1 to 15 and indices past the samples are ignored.
		if (index >= 0 && index < colors.length && value >= -1 && value < 16) colors[index] = (byte) value;
	}

	/**
	 * How many of the stack's kind the filters ask for. Precise filters ask for the summed counts
	 * of the matching samples; otherwise any matching sample asks for a full stack. 0 means the
	 * filters do not take the item.
	 */
	public int amountNeeded(ItemStack stack, boolean precise) {
		int total = 0;
		for (ItemStack sample : samples) {
			// Only the same item with the same tag counts here.
			if (sample.m_41619_() || !ItemStack.m_150942_(sample, stack)) continue;
			// Not precise: the first matching sample asks for the stack's maximum size.
			if (!precise) return stack.m_41741_();
			// Precise: samples of 16 and 8 of one kind ask for 24.
			total += sample.m_41613_();
		}
		return total;
	}

	/**
	 * The marker colours the item may go to, each once: with no samples every item may use any
	 * marker ([-1]); otherwise the colours of the samples it matches, which count only with an
	 * upgrade of type 4 and are -1 without one. Empty when no sample takes the item.
	 */
	public List<Byte> matchingColors(ItemStack stack, GolemConfiguration configuration) {
		if (isEmpty()) return List.of((byte) -1);
		List<Byte> result = new ArrayList<>();
		for (int i = 0; i < samples.size(); i++) {
			if (!GolemItemMatching.matches(stack, samples.get(i), configuration)) continue;
			// Without an upgrade of type 4 each match counts as -1, any marker, whatever colour
			// the slot holds.
			byte color = configuration.upgrades(4) > 0 ? colors[i] : -1;
			if (!result.contains(color)) result.add(color);
		}
		return result;
	}

	/** The number of samples follows the configuration; samples past it are dropped. */
	public void load(CompoundTag tag, GolemConfiguration configuration) {
		// Clearing before resizing leaves every slot empty, so slots missing from the tag stay
		// empty.
		samples.clear();
		resize(size(configuration));
		ListTag saved = tag.m_128437_("Inventory", 10);
		for (int i = 0; i < saved.size(); i++) {
			CompoundTag entry = saved.m_128728_(i);
			// The saved byte is read unsigned, 0 to 255.
			int slot = entry.m_128445_("Slot") & 255;
			// Slots past the current size are dropped.
			if (slot < samples.size()) samples.set(slot, ItemStack.m_41712_(entry));
		}
		byte[] savedColors = tag.m_128463_("colors");
		// Goes through color(), so saved values outside -1 to 15 are skipped and the slot stays
		// -1.
		for (int i = 0; i < Math.min(savedColors.length, colors.length); i++) color(i, savedColors[i]);
	}

	public CompoundTag save() {
		ListTag inventory = new ListTag();
		for (int i = 0; i < samples.size(); i++) {
			// Empty slots are not written; load leaves them empty.
			if (samples.get(i).m_41619_()) continue;
			CompoundTag entry = new CompoundTag();
			entry.m_128344_("Slot", (byte) i);
			inventory.add(samples.get(i).m_41739_(entry));
		}
		CompoundTag tag = new CompoundTag();
		tag.m_128365_("Inventory", inventory);
		// A copy, so the tag does not share the live array.
		tag.m_128382_("colors", colors.clone());
		return tag;
	}

	/** Keeps the samples and colours that still fit when the configuration changes the size. */
	void resize(GolemConfiguration configuration) {
		resize(size(configuration));
	}

	static int size(GolemConfiguration configuration) {
		// E.g. one upgrade of type 2 gives 6 × 2 = 12 samples.
		return PAGE * (1 + configuration.upgrades(2));
	}

	private void resize(int size) {
		while (samples.size() > size) samples.remove(samples.size() - 1);
		while (samples.size() < size) samples.add(ItemStack.f_41583_);
		// Colours keep their old values where they still fit; new slots start at -1, any marker.
		int old = colors.length;
		colors = Arrays.copyOf(colors, size);
		if (size > old) Arrays.fill(colors, old, size, (byte) -1);
	}
}
