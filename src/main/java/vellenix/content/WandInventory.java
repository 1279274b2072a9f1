package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.Aspect;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Vis discounts and vis payment from worn baubles and inventory wands. */
public class WandInventory {
	/**
	 * Static helpers only.
	 */
	private WandInventory() {}

	/** The worn baubles: necklace, ring and belt (the ring may be worn twice). */
	public static List<ItemStack> wornBaubles(Player player) {
		ArrayList<ItemStack> worn = new ArrayList<>();
		CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
			for (String identifier : List.of("necklace", "ring", "belt")) {
				inventory.getStacksHandler(identifier).ifPresent(handler -> {
					IDynamicStackHandler stacks = handler.getStacks();
					// Two ring slots are read and one for the other kinds, capped by how many
					// slots the handler has.
					for (int slot = 0, paces = identifier.equals("ring") ? 2 : 1; slot < Math.min(paces, stacks.getSlots()); slot++)
						worn.add(stacks.getStackInSlot(slot));
				});
			}
		});
		return worn;
	}

	/** The wearer's vis cost multiplier for {@code aspect}: one minus the
	 *  blanket vis cost attribute and the aspect's own attribute. A null
	 *  aspect reads the blanket attribute only. */
	public static float discount(Player player, Aspect aspect) {
		// A null player yields the neutral 1.
		if (player == null) return 1.0F;
		double discount = player.m_21133_(TCAttributes.VIS_COST.get());
		RegistryObject<Attribute> attribute = aspect == null ? null : TCAttributes.ASPECT_COSTS.get(aspect.tag());
		if (attribute != null) discount += player.m_21133_(attribute.get());
		// For example a blanket 0.1 plus an aspect 0.05 gives 0.85.
		return (float)(1.0D - discount);
	}

	/** Worn amulets first, then inventory wands bottom-up. */
	public static boolean consume(Player player, Map<Aspect, Integer> costs) {
		return consume(player, costs, false);
	}

	/** As {@link #consume(Player, Map)}, but charges wands in repair mode. */
	public static boolean consumeRepair(Player player, Map<Aspect, Integer> costs) {
		return consume(player, costs, true);
	}

	private static boolean consume(Player player, Map<Aspect, Integer> costs, boolean repair) {
		// Vis is charged only on the server; the client always gets false.
		if (player.m_9236_().f_46443_) return false;
		// The first worn amulet that covers the whole cost ends the search. Baubles are tried in
		// wornBaubles order.
		for (ItemStack stack : wornBaubles(player))
			if (stack.m_41720_() instanceof VisAmulet amulet && amulet.consumeVis(stack, player, costs, true)) return true;
		NonNullList<ItemStack> items = player.m_150109_().f_35974_;
		// Goes from the highest inventory index down, and the first wand that pays ends the
		// search.
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemStack stack = items.get(i);
			if (stack.m_41720_() instanceof CastingWandItem wand
				&& (repair ? wand.consumeForPlayer(stack, player, costs, false, true, true, true)
					: wand.consumeForPlayer(stack, player, costs, false, true, true))) return true;
		}
		return false;
	}

	/** A worn bauble that stores vis. */
	public interface VisAmulet {
		boolean consumeVis(ItemStack stack, Player player, Map<Aspect, Integer> costs, boolean doit);
	}
}
