package vellenix.content;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

import thaumcraft.api.wands.FocusUpgradeType;
import thaumcraft.api.wands.SpellContext;

/**
 * The wand. Rod, cap and the sceptre flag live in the stack's tag ("rod", "cap", "sceptre"), and so
 * does the vis, in centivis under each aspect's tag.
 */
public class CastingWandItem extends Item {
	public CastingWandItem(Item.Properties properties) {
		super(properties);
	}

	public WandParts.Rod rod(ItemStack stack) { return WandParts.rod(stack.m_41783_()); }
	public WandParts.Cap cap(ItemStack stack) { return WandParts.cap(stack.m_41783_()); }
	public boolean isSceptre(ItemStack stack) { return WandParts.sceptre(stack.m_41783_()); }

	/** Centivis of the aspect held by the wand. */
	public int vis(ItemStack stack, Aspect aspect) { return WandVis.stored(stack.m_41783_(), aspect); }

	/**
	 * The TC4 damage value the wand had ("tc4_metadata", kept when a legacy stack is carried
	 * over); the legacy aspect data is keyed by it. Wands made here have none and count as 0.
	 */
	public int legacyMetadata(ItemStack stack) {
		return stack.m_41782_() ? stack.m_41783_().m_128451_("tc4_metadata") : 0;
	}

	/**
	 * Factor on vis costs paid from this wand for one aspect. The cap's cost (with the world's
	 * wand attributes) always applies; a cast, unlike crafting, is also cut by 10% per frugal
	 * upgrade on the attached focus and by the registered upgrade behaviours.
	 */
	public float consumptionModifier(ItemStack wand, Player player, Aspect aspect, boolean crafting) {
		double modifier = cap(wand).cost(aspect.tag());
		if (!crafting) {
			ItemStack focus = WandFocusItem.attached(wand);
			if (focus.m_41720_() instanceof WandFocusItem item) {
				modifier *= 1 - 0.1 * item.upgradeLevel(focus, FocusUpgrade.FRUGAL.id);
				modifier *= FocusUpgradeType.costMultiplier(focus, player, aspect);
			}
		}
		return (float) modifier;
	}

	/** A plain wand casts in the neutral context; wands that strengthen spells override this. */
	public SpellContext spellContext(ItemStack wand, Player player) {
		return SpellContext.DEFAULT;
	}
}
