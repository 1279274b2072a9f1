/*
 * Stores a wand's placement mode, extend filter and extend lock as lowercase constant names in a
 * sub-tag under the given key, and reads them back ignoring case. toggle either cycles the mode or
 * cycles the extend sub-option, then sends the player a label built from the resulting settings.
 */
package thaumcraft.api.wands.placement;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlacementSettings {
	/**
	 * Returns values[0] when the sub-tag is missing or its field matches no constant.
	 */
	private static <T extends Enum<T>> T read(ItemStack wand, String key, String field, T[] values) {
		CompoundTag tag = wand.m_41737_(key);
		if (tag != null) for (T value : values) if (value.name().equalsIgnoreCase(tag.m_128461_(field))) return value;
		return values[0];
	}

	public static PlacementMode mode(ItemStack wand, String key) {
		return read(wand, key, "mode", PlacementMode.values());
	}

	public static ExtendFilter filter(ItemStack wand, String key) {
		return read(wand, key, "filter", ExtendFilter.values());
	}

	public static ExtendLock lock(ItemStack wand, String key) {
		return read(wand, key, "lock", ExtendLock.values());
	}

	private static void set(CompoundTag tag, String field, Enum<?> value) {
		tag.m_128359_(field, value.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * Goes TOWARD_SELF, SINGLE, EXTEND and back to the start; the fixed 3 has to match the enum's
	 * size.
	 */
	public static void cycleMode(ItemStack wand, String key) {
		set(wand.m_41698_(key), "mode", PlacementMode.values()[(mode(wand, key).ordinal() + 1) % 3]);
	}

	/**
	 * Does nothing outside EXTEND mode.
	 */
	public static void cycleSubOption(ItemStack wand, String key) {
		if (mode(wand, key) != PlacementMode.EXTEND) return;
		// Options 0-2 are the filters without a lock, 3-4 are the horizontal and vertical locks
		int option = switch (lock(wand, key)) {
		case NONE -> filter(wand, key).ordinal();
		case HORIZONTAL -> 3;
		case VERTICAL -> 4;
		};
		// There are five options: the three filters with no lock, then the horizontal and vertical
		// locks with the filter reset to SAME_STATE. For example, ANY_SOLID with no lock is option
		// 2, so the next option is 3, which maps to lock index 1, HORIZONTAL.
		option = (option + 1) % 5;
		CompoundTag tag = wand.m_41698_(key);
		set(tag, "filter", option < 3 ? ExtendFilter.values()[option] : ExtendFilter.SAME_STATE);
		set(tag, "lock", option < 3 ? ExtendLock.NONE : ExtendLock.values()[option - 2]);
	}

	public static void toggle(ItemStack wand, String key, boolean shifted, Player player) {
		if (shifted) cycleSubOption(wand, key);
		else cycleMode(wand, key);
		PlacementMode mode = mode(wand, key);
		// Each part's translation key is thaumcraft.placement. followed by the lowercase constant
		// name.
		MutableComponent label = Component.m_237115_("thaumcraft.placement." + mode.name().toLowerCase(Locale.ROOT));
		if (mode == PlacementMode.EXTEND) {
			label.m_130946_(" \u00b7 ")
					.m_7220_(Component.m_237115_("thaumcraft.placement." + filter(wand, key).name().toLowerCase(Locale.ROOT))).m_130946_(" \u00b7 ")
					.m_7220_(Component.m_237115_("thaumcraft.placement." + lock(wand, key).name().toLowerCase(Locale.ROOT)));
		}
		player.m_5661_(label, true);
	}
}
