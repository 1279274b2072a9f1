/*
 * Holds a golem's cargo: one item stack, one aspect with an amount of essentia, and one fluid
 * stack, plus a running count of completed work units. The setters fold null or empty input into
 * the empty stacks, so the stack getters never return null, though essentia() may. save and load
 * use the same keys; empty cargo is left out on save and comes back empty on load.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * The bookkeeping of what a golem is carrying between its home and its markers: one item stack,
 * one aspect's essentia and one fluid, and how many units of work it has got done since it was
 * made. Saved as {Carried, Essentia, EssentiaAmount, Fluid, Progress}.
 */
public class GolemTransportState {
	private ItemStack carried = ItemStack.f_41583_;
	private Aspect essentia;
	private int essentiaAmount;
	private FluidStack fluid = FluidStack.EMPTY;
	private int progress;

	ItemStack carried() {
		return carried;
	}

	void carried(ItemStack stack) {
		carried = stack == null ? ItemStack.f_41583_ : stack;
	}

	Aspect essentia() {
		return essentia;
	}

	int essentiaAmount() {
		return essentiaAmount;
	}

	void essentia(Aspect aspect, int amount) {
		essentia = aspect;
		// A negative amount is stored as zero; the aspect is stored as given, null included.
		essentiaAmount = Math.max(0, amount);
	}

	FluidStack fluid() {
		return fluid;
	}

	void fluid(FluidStack value) {
		fluid = value == null || value.isEmpty() ? FluidStack.EMPTY : value;
	}

	/** A goal got a unit of work done: an item picked up, a crop harvested, a block used, essentia taken. */
	public void progress() {
		progress++;
	}

	void save(CompoundTag tag) {
		// Empty cargo writes no key, and load reads the missing key as an empty compound, which
		// gives the empty stack back.
		if (!carried.m_41619_()) tag.m_128365_("Carried", carried.m_41739_(new CompoundTag()));
		if (essentia != null) tag.m_128359_("Essentia", essentia.tag());
		tag.m_128405_("EssentiaAmount", essentiaAmount);
		if (!fluid.isEmpty()) tag.m_128365_("Fluid", fluid.writeToNBT(new CompoundTag()));
		tag.m_128405_("Progress", progress);
	}

	/** An aspect the catalog no longer knows is dropped together with its amount. */
	void load(CompoundTag tag) {
		carried = ItemStack.m_41712_(tag.m_128469_("Carried"));
		essentia = tag.m_128441_("Essentia") ? TCAspects.catalog().find(tag.m_128461_("Essentia")).orElse(null) : null;
		// An amount is only restored together with a known aspect, so an unknown aspect never
		// leaves a stray count behind.
		essentiaAmount = essentia == null ? 0 : Math.max(0, tag.m_128451_("EssentiaAmount"));
		// Going through the setter turns a null or empty result into FluidStack.EMPTY.
		fluid(FluidStack.loadFluidStackFromNBT(tag.m_128469_("Fluid")));
		progress = tag.m_128451_("Progress");
	}
}
