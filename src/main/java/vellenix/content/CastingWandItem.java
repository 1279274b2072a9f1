/*
 * Implements the wand item: rod, cap, sceptre flag and per-aspect vis in hundredths sit in the
 * stack's tag, read through WandParts and WandVis. Vis enters through receiveVis and leaves
 * through consumeForPlayer, which scales every cost by consumptionModifier and pays all or
 * nothing. Right-click goes to a registered use mode, else to a focus cast gated by WandCooldowns.
 * A block clicked in onItemUseFirst can instead claim the use's ticks and release through the
 * static BLOCK_IN_USE map; held ticks and release check that block, then the mode, then the focus.
 */
package vellenix.content;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

import thaumcraft.api.wands.FocusUpgradeType;
import thaumcraft.api.wands.SpellContext;
import thaumcraft.api.wands.WandCasting;
import thaumcraft.api.wands.WandRod;

/**
 * The wand. Rod, cap and the sceptre flag live in the stack's tag ("rod", "cap", "sceptre"), and so
 * does the vis, in centivis under each aspect's tag.
 */
public class CastingWandItem extends Item {
	public CastingWandItem(Item.Properties properties) {
		super(properties);
	}

	/** A new wand of these parts; a full one holds its capacity of every primal. */
	public ItemStack create(WandParts.Rod rod, WandParts.Cap cap, boolean sceptre, boolean full) {
		ItemStack stack = new ItemStack(this);
		CompoundTag tag = stack.m_41784_();
		tag.m_128359_("rod", rod.tag);
		tag.m_128359_("cap", cap.tag);
		if (sceptre) tag.m_128379_("sceptre", true);
		// Capacity is read from the tag after rod, cap and sceptre are written, so this step must
		// stay after them; every primal gets the same amount.
		if (full) for (Aspect primal : TCAspects.catalog().primals()) tag.m_128405_(primal.tag(), WandParts.capacity(tag));
		return stack;
	}

	public WandParts.Rod rod(ItemStack stack) { return WandParts.rod(stack.m_41783_()); }
	public WandParts.Cap cap(ItemStack stack) { return WandParts.cap(stack.m_41783_()); }
	public boolean isSceptre(ItemStack stack) { return WandParts.sceptre(stack.m_41783_()); }

	/** Centivis of the aspect held by the wand. */
	public int vis(ItemStack stack, Aspect aspect) { return WandVis.stored(stack.m_41783_(), aspect); }

	/** A staff: a wand on a staff rod. */
	public boolean isStaff(ItemStack stack) { return rod(stack).staff(); }

	/** A wand of a virtual rod: it holds no vis and only passes it on. */
	public boolean isVirtualConduit(ItemStack stack) { return rod(stack).virtual; }

	/**
	 * Takes up to amount centivis of a primal into the wand, as far as its capacity allows; returns what
	 * it took (with simulate, what it would take). Rods that cannot be recharged take nothing.
	 */
	public int receiveVis(ItemStack stack, Aspect aspect, int amount, boolean simulate) {
		// Non-positive amounts, compound aspects and non-rechargeable rods return 0 before the tag
		// is touched.
		if (amount <= 0 || !aspect.isPrimal() || !rod(stack).rechargeable) return 0;
		int stored = vis(stack, aspect);
		// Example: capacity 5000, stored 4800, amount 500 takes 200; the outer max keeps a wand
		// already above capacity from returning a negative amount.
		int taken = Math.max(0, Math.min(amount, WandParts.capacity(stack.m_41783_()) - stored));
		// Simulate computes the same number without writing, so a caller can probe first and then
		// commit the same amount.
		if (taken > 0 && !simulate) stack.m_41784_().m_128405_(aspect.tag(), stored + taken);
		return taken;
	}

	/**
	 * The TC4 damage value the wand had ("tc4_metadata", kept when a legacy stack is carried
	 * over); the legacy aspect data is keyed by it. Wands made here have none and count as 0.
	 */
	public int legacyMetadata(ItemStack stack) {
		// Stacks with no tag answer 0 without creating one.
		return stack.m_41782_() ? stack.m_41783_().m_128451_("tc4_metadata") : 0;
	}

	/**
	 * Factor on vis costs paid from this wand for one aspect. The cap's cost (with the world's
	 * wand attributes) and the player's vis cost attributes always apply; a cast, unlike crafting,
	 * is also cut by 10% per frugal upgrade on the attached focus and by the registered upgrade
	 * behaviours.
	 */
	public float consumptionModifier(ItemStack wand, Player player, Aspect aspect, boolean crafting) {
		// Factors multiply: cap cost 0.9, player discount 0.95 and two frugal levels (0.8) give
		// 0.9 × 0.95 × 0.8 = 0.684.
		double modifier = cap(wand).cost(aspect.tag());
		// A null player skips only the attribute discount; the cap and focus factors still apply.
		if (player != null) modifier *= WandInventory.discount(player, aspect);
		if (!crafting) {
			ItemStack focus = WandFocusItem.attached(wand);
			if (focus.m_41720_() instanceof WandFocusItem item) {
				// The frugal cut is linear, not compounded: three levels give 0.7, not 0.9³.
				modifier *= 1 - 0.1 * item.upgradeLevel(focus, FocusUpgrade.FRUGAL.id);
				modifier *= FocusUpgradeType.costMultiplier(focus, player, aspect);
			}
		}
		// Narrowed to float; consumeForPlayer reads it back through Float.toString to get its
		// short decimal form.
		return (float) modifier;
	}

	/**
	 * Pays the costs from the wand's vis: all of them or none. inVis costs are whole vis, as arcane
	 * recipes give them (with their exact hundredths when fractional); the others are centivis.
	 * Each cost is scaled by consumptionModifier and rounded up, so the wand needs exactly what
	 * the workbench shows. With commit unset nothing is taken; the answer is whether it could be.
	 */
	public boolean consumeForPlayer(ItemStack wand, Player player, Map<Aspect, Integer> costs, boolean inVis,
			boolean crafting, boolean commit) {
		return consumeForPlayer(wand, player, costs, inVis, crafting, commit, false);
	}

	/**
	 * As above; in repair mode the price is taken as it is, since repair costs follow the
	 * enchantment's own rule rather than the cap's and focus's discounts.
	 */
	public boolean consumeForPlayer(ItemStack wand, Player player, Map<Aspect, Integer> costs, boolean inVis,
			boolean crafting, boolean commit, boolean repair) {
		// Holds the already scaled amounts in the costs' order, so the write-back reuses them
		// instead of recomputing the modifier.
		LinkedHashMap<Aspect, Integer> required = new LinkedHashMap<>();
		for (Aspect aspect : costs.keySet()) {
			// inVis costs go through ArcaneRecipe.hundredths, which looks the aspect up in the
			// whole map; costs of zero or less are skipped and neither block nor charge.
			int centivis = inVis ? ArcaneRecipe.hundredths(costs, aspect) : costs.get(aspect);
			if (centivis <= 0) continue;
			// The modifier is taken at its decimal value (1.1, not 1.10000002), so 300 at 1.1 costs 330.
			long scaled = repair ? centivis : BigDecimal.valueOf(centivis)
					.multiply(new BigDecimal(Float.toString(consumptionModifier(wand, player, aspect, crafting))))
					.setScale(0, RoundingMode.CEILING).longValueExact();
			// One shortfall ends the whole payment before anything is written; with the ceiling,
			// 250 at 0.684 (171.0) costs 171, but at 0.685 (171.25) it costs 172.
			if (scaled > vis(wand, aspect)) return false;
			// The int cast cannot lose digits, because scaled has just been checked to be no more
			// than the int vis stored.
			required.put(aspect, (int) scaled);
		}
		// Writes happen only once every aspect has passed; with nothing to pay the stack is not
		// touched at all.
		if (commit && !required.isEmpty()) {
			CompoundTag tag = wand.m_41784_();
			required.forEach((aspect, amount) -> tag.m_128405_(aspect.tag(), vis(wand, aspect) - amount));
		}
		return true;
	}

	/** A plain wand casts in the neutral context; wands that strengthen spells override this. */
	public SpellContext spellContext(ItemStack wand, Player player) {
		return SpellContext.DEFAULT;
	}

	/** The attached focus's potency upgrades plus the caster's own potency (FocusPotency.bonus). */
	public float focusPotency(ItemStack wand, Player player) {
		ItemStack focus = WandFocusItem.attached(wand);
		// A focus slot without a WandFocusItem counts as zero upgrades, but the caster's own bonus
		// still applies.
		int upgrades = focus.m_41720_() instanceof WandFocusItem item ? item.upgradeLevel(focus, FocusUpgrade.POTENCY.id) : 0;
		return upgrades + FocusPotency.bonus(player);
	}

	/** A wand is held in use until the player lets go, or the focus or use mode stops it. */
	private static final int USE_DURATION = 72000;

	@Override
	public int m_8105_(ItemStack stack) {
		return USE_DURATION;
	}

	/** A click on a block whose block entity answers wands goes to it first, before the block's own use. */
	@Override
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
		// Thaumatorium forming comes before any block entity, so a successful form takes the click
		// even on a wand-aware block.
		if (ThaumatoriumBlock.form(stack, context)) return InteractionResult.SUCCESS;
		// Blocks without a WandInteractable entity pass, leaving the click to the block's own use
		// and to m_7203_.
		if (!(context.m_43725_().m_7702_(context.m_8083_()) instanceof WandInteractable target)) return InteractionResult.PASS;
		InteractionResult result = target.onWandUseFirst(stack, context);
		// The block is recorded only if its onWandUseFirst has already started using this very
		// stack; otherwise ticks and release go to the mode or focus.
		Player player = context.m_43723_();
		// A block that started the wand's use hears of each tick of it and of its end, instead of the focus.
		if (player != null && player.m_6117_() && player.m_21211_() == stack) BLOCK_IN_USE.put(player, context.m_8083_());
		return result;
	}

	/** The block each player holds the wand's use on, when a click on it started the use. */
	private static final Map<Player, BlockPos> BLOCK_IN_USE = Collections.synchronizedMap(new WeakHashMap<>());

	/** The block the player holds this use on, while its block entity still answers wands. */
	private static WandInteractable blockInUse(Level level, Player player) {
		BlockPos pos = BLOCK_IN_USE.get(player);
		// A stored position whose entity is gone or is no longer a WandInteractable gives null, so
		// ticks fall back to mode and focus while the entry waits for release or the next
		// right-click.
		return pos != null && level.m_7702_(pos) instanceof WandInteractable target ? target : null;
	}

	/**
	 * Right click. A registered use mode takes the use first and holds it; otherwise the attached
	 * focus casts at the block the player looks at, inside the cast's scope, once the last cast's
	 * cooldown has run out. The cooldown starts before the focus casts, so a focus may clear it.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack wand = player.m_21120_(hand);
		// A new right-click drops any block left from an earlier use, so a stale entry cannot
		// capture this use's ticks.
		BLOCK_IN_USE.remove(player);
		// A use mode takes precedence over the focus, and no cooldown is checked or started for
		// it.
		if (WandCasting.beginUseMode(player, wand, hand)) {
			player.m_6672_(hand);
			return InteractionResultHolder.m_19096_(wand);
		}
		// Try-with-resources closes the scope on every return, including the early one and an
		// exception thrown by cast.
		try (WandCasting.Scope scope = WandCasting.open(new WandCasting.Request(player, wand, hand, WandCasting.Action.USE))) {
			ItemStack focus = scope.focus();
			// Without a focus item, or while the last cooldown runs, the click returns without
			// starting a new cooldown.
			if (!(focus.m_41720_() instanceof WandFocusItem item) || !WandCooldowns.ready(player)) return InteractionResultHolder.m_19098_(wand);
			WandCooldowns.start(player, item.cooldownMillis(focus));
			// The hit passed to cast ignores fluids (ClipContext.Fluid.NONE), so aiming at water
			// reaches what lies beyond it.
			return item.cast(wand, level, player, hand, m_41435_(level, player, ClipContext.Fluid.NONE));
		}
	}

	/** Each tick the wand is held in use: the use mode's hold, else the focus's tick. */
	@Override
	public void m_5929_(Level level, LivingEntity living, ItemStack wand, int remaining) {
		// Only players do anything here; the same guard opens the release handler.
		if (!(living instanceof Player player)) return;
		WandInteractable block = blockInUse(level, player);
		// A block holding the use takes every tick, so neither the use mode nor the focus sees
		// them.
		if (block != null) {
			block.onWandUseTick(wand, player, remaining);
			return;
		}
		if (WandCasting.holdMode(player, wand, remaining)) return;
		try (WandCasting.Scope scope = WandCasting.open(new WandCasting.Request(player, wand, player.m_7655_(), WandCasting.Action.HOLD_TICK))) {
			if (scope.focus().m_41720_() instanceof WandFocusItem item) item.usingTick(wand, player, remaining);
		}
	}

	/** The player let go: the use mode finishes, else the focus hears of it. */
	@Override
	public void m_5551_(ItemStack wand, Level level, LivingEntity living, int remaining) {
		if (!(living instanceof Player player)) return;
		// Looked up before the entry is removed, because blockInUse reads the map.
		WandInteractable block = blockInUse(level, player);
		// The entry is removed even when the block entity is gone, so the next use starts clean;
		// only a live block hears the release.
		if (BLOCK_IN_USE.remove(player) != null && block != null) {
			block.onWandRelease(wand, level, player, remaining);
			return;
		}
		if (WandCasting.releaseMode(player, wand)) return;
		try (WandCasting.Scope scope = WandCasting.open(new WandCasting.Request(player, wand, player.m_7655_(), WandCasting.Action.RELEASE))) {
			if (scope.focus().m_41720_() instanceof WandFocusItem item) item.release(wand, level, player, remaining);
		}
	}

	/** In a player's inventory the rod's own behaviour and the focus upgrades' ticks run. */
	@Override
	public void m_6883_(ItemStack wand, Level level, Entity entity, int slot, boolean selected) {
		if (!(entity instanceof Player player)) return;
		// The rod's update runs before the upgrades' ticks, on every inventory tick, whether or
		// not the wand is selected.
		WandRod.update(wand, player);
		FocusUpgradeType.tick(wand, player);
	}
}
