package vellenix.content;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.client.AspectTooltips;

import thaumcraft.api.aspects.AspectViews;
import thaumcraft.api.wands.FocusUpgradeType;
import thaumcraft.api.wands.WandCasting;

/**
 * Base class for wand foci. Cost, colour and upgrade rules come from subclasses; upgrade slots and
 * the attached focus live in the stack's NBT.
 */
public abstract class WandFocusItem extends Item {
	public enum Animation { WAVE, CHARGE }

	/** Depth layer texture; null when the focus has none. */
	public String depthTexture() { return null; }
	/**
	 * Stack-aware form; by default it ignores the stack, so a subclass may override either form.
	 */
	public String depthTexture(ItemStack stack) { return depthTexture(); }

	/** Ornament layer texture; null when the focus has none. */
	public String ornamentTexture() { return null; }
	public String ornamentTexture(ItemStack stack) { return ornamentTexture(); }

	protected WandFocusItem() {
		super(new Item.Properties().m_41487_(1));
	}

	@Override
	public Rarity m_41460_(ItemStack stack) {
		return Rarity.RARE;
	}

	public abstract int color(ItemStack stack);
	public abstract Map<Aspect, Integer> costs(ItemStack stack);
	public boolean costPerTick(ItemStack stack) { return false; }
	public int cooldownMillis(ItemStack stack) { return 0; }
	public Animation animation(ItemStack stack) { return Animation.WAVE; }

	/**
	 * The built-in upgrades this focus can take at the given rank (rank is
	 * 1-based). {@link #availableUpgrades} adds the upgrades offered by
	 * {@link FocusUpgrade} itself.
	 */
	public abstract List<FocusUpgrade> upgradesForRank(ItemStack stack, int rank);

	/**
	 * Upgrades offered for this focus at the given rank: those of
	 * {@link #upgradesForRank} followed by every {@link FocusUpgrade} that
	 * offers itself for this focus and rank.
	 */
	public List<FocusUpgrade> availableUpgrades(ItemStack stack, int rank) {
		// The insertion-ordered set keeps the focus's own upgrades first and drops any also
		// offered by FocusUpgrade itself. The copy is immutable.
		LinkedHashSet<FocusUpgrade> result = new LinkedHashSet<>(upgradesForRank(stack, rank));
		for (FocusUpgrade upgrade : FocusUpgrade.values()) if (upgrade.offered(stack, rank)) result.add(upgrade);
		return List.copyOf(result);
	}
	/** The item's own veto over a selected upgrade; allows everything by default. */
	public boolean canApplyUpgrade(ItemStack stack, Player player, FocusUpgrade upgrade, int rank) { return true; }
	/**
	 * The lowest rank (1-5) with a free slot, or 6 when all five are filled.
	 */
	public int nextRank(ItemStack stack) {
		// Stops at the first empty slot, so a gap counts as free even if later ranks are filled.
		// For example {3, 7, -1, -1, -1} gives 3.
		short[] upgrades = appliedUpgrades(stack);
		int next = 1;
		while (next <= 5 && upgrades[next - 1] != -1) next++;
		return next;
	}
	/** The five rank slots (-1 empty). Each filled slot holds the
	 *  {@link FocusUpgrade#id}, saved alongside a {@code key}. */
	public short[] appliedUpgrades(ItemStack stack) {
		short[] upgrades = {-1, -1, -1, -1, -1};
		if (stack.m_41782_()) {
			// Reads the "upgrade" list of compound entries (NBT type 10). Entries past the fifth
			// are ignored; missing ones stay -1.
			ListTag list = stack.m_41783_().m_128437_("upgrade", 10);
			for (int i = 0; i < Math.min(5, list.size()); i++) upgrades[i] = (short)FocusUpgrade.savedId(list.m_128728_(i));
		}
		return upgrades;
	}
	public boolean applyUpgrade(ItemStack stack, FocusUpgrade upgrade, int rank) {
		// Ranks are 1-based; a filled slot is never overwritten.
		if (rank < 1 || rank > 5 || upgrade == null) return false;
		short[] upgrades = appliedUpgrades(stack);
		if (upgrades[rank - 1] != -1) return false;
		upgrades[rank - 1] = (short)upgrade.id;
		// The whole list is rewritten, empty slots included, so after the first apply the tag
		// always holds five entries. A key is written only for ids FocusUpgrade knows.
		ListTag list = new ListTag();
		for (short id : upgrades) {
			CompoundTag tag = new CompoundTag();
			tag.m_128376_("id", id);
			FocusUpgrade.byId(id).ifPresent(value -> tag.m_128359_("key", value.key));
			list.add(tag);
		}
		stack.m_41784_().m_128365_("upgrade", list);
		// Runs after the tag is saved, so listeners see the new upgrade.
		FocusUpgradeType.applied(upgrade, stack, rank);
		return true;
	}
	/** Upgrade lines grouped by kind with repeat counts. Unknown ids are skipped. */
	public void appendUpgrades(ItemStack stack, List<Component> tooltip) {
		// Insertion order keeps each kind at its first rank. For example ids {5, 5, 2} give "5 II"
		// then "2".
		LinkedHashMap<Short, Integer> counts = new LinkedHashMap<>();
		for (short id : appliedUpgrades(stack)) if (id >= 0) counts.merge(id, 1, Integer::sum);
		counts.forEach((id, count) -> FocusUpgrade.byId(id.shortValue()).ifPresent(type -> {
			MutableComponent component = Component.m_237115_(type.nameKey()).m_130940_(ChatFormatting.DARK_PURPLE);
			if (count > 1) component.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + count));
			tooltip.add(component);
		}));
	}
	/** Cost tooltip then upgrades. */
	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		Map<Aspect, Integer> costs = costs(stack);
		// Costs are in hundredths and trailing zeros are dropped: 25 shows "x 0.25" and 100 shows
		// "x 1".
		DecimalFormat format = new DecimalFormat("#####.##");
		// The lines are listed only when AspectTooltips is off. Sorting by aspect tag keeps their
		// order stable.
		if (!costs.isEmpty() && !AspectTooltips.enabled()) {
			tooltip.add(Component.m_237115_(costPerTick(stack) ? "item.Focus.cost2" : "item.Focus.cost1"));
			costs.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey().tag()))
					.forEach(entry -> {
						Aspect aspect = entry.getKey();
						tooltip.add(Component.m_237113_(" " + AspectViews.display(aspect).displayName()).m_130938_(style -> style.m_178520_(AspectViews.display(aspect).color()))
								.m_7220_(Component.m_237113_(" x " + format.format(entry.getValue() / 100.0F)).m_130940_(ChatFormatting.RESET)));
					});
		}
		appendUpgrades(stack, tooltip);
	}
	/** Strips a stray enchantment tag so the enchantment glint never appears. */
	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		// Runs on every inventory tick and removes both enchantment keys.
		if (stack.m_41782_()) {
			stack.m_41783_().m_128473_("ench");
			stack.m_41783_().m_128473_("Enchantments");
		}
	}
	/** Prefix of the sorting key; the five applied upgrade ids follow it. */
	public abstract String sortingPrefix();
	public String sortingKey(ItemStack stack) {
		// Ids are joined with no separator, and missing ranks add -1. For example ids 3, 12 then
		// empty give prefix + "312-1-1-1".
		StringBuilder key = new StringBuilder(sortingPrefix());
		ListTag list = stack.m_41782_() ? stack.m_41783_().m_128437_("upgrade", 10) : new ListTag();
		for (int rank = 0; rank < 5; rank++) key.append(rank < list.size() ? FocusUpgrade.savedId(list.m_128728_(rank)) : -1);
		return key.toString();
	}
	public abstract InteractionResultHolder<ItemStack> cast(ItemStack focus, Level level, Player player, InteractionHand hand, BlockHitResult target);
	public void usingTick(ItemStack wand, Player player, int ticks) {}
	public void release(ItemStack wand, Level level, Player player, int ticks) {}
	/** The focus's own swing behaviour; does nothing by default. */
	public boolean swing(ItemStack wand, LivingEntity attacker) { return false; }
	public boolean wandStackedOnSlot(ItemStack wand, ItemStack focus, Slot slot, ClickAction action, Player player) { return false; }
	/** Server-side dispatch for wand focus key events. Returns true when the
	 *  focus accepted the event and false when it does not use that input. */
	public boolean toggle(ItemStack wand, ItemStack focus, ServerPlayer player, boolean shifted) { return false; }
	public boolean startBreak(ItemStack wand, BlockPos pos, Player player) { return false; }

	/** How many of the focus's upgrades have this id. */
	public int upgradeLevel(ItemStack stack, int id) {
		// Counts repeats of the id among the first five saved entries only.
		if (!stack.m_41782_()) return 0;
		ListTag list = stack.m_41783_().m_128437_("upgrade", 10);
		int level = 0;
		for (int i = 0; i < Math.min(5, list.size()); i++) if (FocusUpgrade.savedId(list.m_128728_(i)) == id) level++;
		return level;
	}

	public static ItemStack attached(ItemStack wand) {
		// The focus held by WandCasting wins; the "focus" tag stored on the wand is the fallback.
		return WandCasting.attached(wand).orElseGet(() -> physical(wand));
	}

	public static ItemStack physical(ItemStack wand) {
		// Gives the empty stack when the tag is absent or the stored item is not a focus.
		if (!wand.m_41782_() || !wand.m_41783_().m_128425_("focus", 10)) return ItemStack.f_41583_;
		ItemStack focus = ItemStack.m_41712_(wand.m_41783_().m_128469_("focus"));
		return focus.m_41720_() instanceof WandFocusItem ? focus : ItemStack.f_41583_;
	}

	public static void attach(ItemStack wand, ItemStack focus) {
		// WandCasting gets the first chance; the tag is written only when it declines.
		if (WandCasting.commit(wand, focus)) return;
		attachPhysical(wand, focus);
	}

	public static void attachPhysical(ItemStack wand, ItemStack focus) {
		// An empty focus detaches: the tag is removed and nothing else changes.
		if (focus.m_41619_()) {
			if (wand.m_41782_()) wand.m_41783_().m_128473_("focus");
			return;
		}
		if (!(focus.m_41720_() instanceof WandFocusItem)) throw new IllegalArgumentException("Not a wand focus");
		// Stores a one-item copy, so the wand holds exactly one focus and the caller's stack count
		// is left as it was.
		ItemStack single = focus.m_41777_();
		single.m_41764_(1);
		wand.m_41784_().m_128365_("focus", single.m_41739_(new CompoundTag()));
	}

}
