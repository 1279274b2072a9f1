/*
 * Serves the golem's filter screen on both sides. Six sample slots sit over a Samples container
 * that reads and writes the golem's filters at the current page offset, followed by 27 inventory
 * and 9 hotbar slots; page travels to the client in a data slot. Sample clicks and button presses
 * only edit the golem's filters or configuration and then call golem.sync, so no item ever passes
 * between player and golem. Opening on the server flags the golem as viewed, and removed clears
 * the flag.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The golem's screen: six filter samples a page as ghost slots (a click sets or clears a sample,
 * nothing leaves the player), the player's inventory, and the screen's buttons by id: marker
 * colour back (filter index) and forward (filter index + sample count), toggles 50 + index, pages
 * 66 and 67. The server applies only what the screen offers for the golem's core and upgrades.
 */
public class GolemMenu extends AbstractContainerMenu {
	/**
	 * Toggle index n arrives as button 50 + n; AXIS_ALIGNED and CONTAINER_ORDER are toggle
	 * indexes, so they arrive as 68 and 69.
	 */
	static final int TOGGLES = 50, AXIS_ALIGNED = 18, CONTAINER_ORDER = 19, PAGE_BACK = 66, PAGE_FORWARD = 67;
	private final GolemEntity golem;
	private final Container view = new Samples();
	private int page;
	/**
	 * Set by the screen only while drawing; read by SampleSlot.getItem.
	 */
	private boolean renderingFluidSlots;

	/** The client's side: the golem is the entity whose id the server wrote. */
	public GolemMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
		// The buffer must begin with the golem's entity id as a varint; the entity found in the
		// client level is cast to GolemEntity.
		this(id, inventory, (GolemEntity) inventory.f_35978_.m_9236_().m_6815_(buffer.m_130242_()));
	}

	public GolemMenu(int id, Inventory inventory, GolemEntity golem) {
		super(TCEntities.GOLEM_MENU.get(), id);
		this.golem = golem;
		// Sample slots come first, so menu ids 0 to 5 are samples, which quickMoveStack relies on.
		// They form three columns of two: slot 3 sits at (128, 47).
		for (int i = 0; i < GolemFilterInventory.PAGE; i++) m_38897_(new SampleSlot(i, 100 + i / 2 * 28, 16 + i % 2 * 31));
		// Menu ids 6 to 32 are the main inventory (player slots 9 to 35) and 33 to 41 the hotbar.
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
		for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
		// Carries page to the client whenever the server changes it in clickMenuButton.
		m_38895_(new DataSlot() {
			@Override
			public int get() {
				return page;
			}

			@Override
			public void set(int value) {
				page = value;
			}
		});
		// Only the server side flags the golem as viewed.
		if (!inventory.f_35978_.m_9236_().f_46443_) golem.viewing(true);
	}

	public GolemEntity golem() {
		return golem;
	}

	public int sampleCount() {
		return golem.filters().size();
	}

	public int page() {
		return page;
	}

	public int maxPage() {
		// With six a page, 13 samples give (13 - 1) / 6 = 2, pages 0 to 2; zero samples still give
		// page 0.
		return Math.max(0, (sampleCount() - 1) / GolemFilterInventory.PAGE);
	}

	/** The sample in the page's slot, empty past the last sample. */
	public ItemStack displayedSample(int slot) {
		int index = page * GolemFilterInventory.PAGE + slot;
		return index < sampleCount() ? golem.filters().sample(index) : ItemStack.f_41583_;
	}

	/** While the screen draws, fluid samples hide their container so the fluid drawn beneath shows. */
	public void renderingFluidSlots(boolean value) {
		renderingFluidSlots = value;
	}

	public boolean isFluidSampleSlot(Slot slot) {
		// Every sample slot counts as a fluid slot when the core is LIQUID.
		return slot instanceof SampleSlot && golem.configuration().core() == GolemCoreType.LIQUID;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		GolemConfiguration config = golem.configuration();
		GolemCoreType core = config.core();
		// Colour and page buttons need a core with an inventory.
		boolean samples = core != null && core.hasInventory;
		int count = sampleCount();
		// Ids below the sample count step a colour back, the next count ids step it forward; both
		// need upgrade 4.
		if (id >= 0 && id < 2 * count) {
			if (!samples || config.upgrades(4) <= 0) return false;
			// Both halves map to the same filter. Example: colour -1 stepped back gives
			// floorMod(-1, 17) - 1 = 15; colour 15 stepped forward gives floorMod(17, 17) - 1 =
			// -1.
			int index = id % count;
			// Colours run -1 (any) through 15 and wrap both ways.
			golem.filters().color(index, Math.floorMod(golem.filters().color(index) + 1 + (id < count ? -1 : 1), 17) - 1);
		} else if (id == PAGE_BACK || id == PAGE_FORWARD) {
			// As the screen's arrows: no page before the first or past the last.
			int turned = page + (id == PAGE_BACK ? -1 : 1);
			// Paging returns before sync, since page belongs to the menu, not the golem.
			if (!samples || turned < 0 || turned > maxPage()) return false;
			page = turned;
			return true;
		} else if (id == TOGGLES + AXIS_ALIGNED) {
			config.axisAligned(!config.axisAligned());
		} else if (id == TOGGLES + CONTAINER_ORDER) {
			// Container order only cycles on fill and empty cores.
			if (core != GolemCoreType.FILL && core != GolemCoreType.EMPTY) return false;
			config.cycleContainerOrder();
		} else if (id >= TOGGLES && id < TOGGLES + 8 && offered(config, core, id - TOGGLES)) {
			config.toggle(id - TOGGLES, !config.toggle(id - TOGGLES));
		} else return false;
		// Every accepted change to the filters or configuration is pushed out through sync.
		golem.sync();
		return true;
	}

	/** The toggles the screen shows for the core: amounts (fill), use modes, guard targets and sorting options. */
	private static boolean offered(GolemConfiguration config, GolemCoreType core, int index) {
		if (core == null) return false;
		// Indexes 5 to 7 are the sorting options, offered only to cores that can sort and with
		// upgrade 5.
		if (index >= 5) return core.canSort && config.upgrades(5) > 0;
		return switch (core) {
			case FILL -> index == 0;
			case USE -> index <= 2;
			case GUARD -> index >= 1 && index <= 4 && config.upgrades(4) > 0;
			default -> false;
		};
	}

	/**
	 * On a sample slot, with an item held: the left button takes the held stack as the sample, the
	 * right adds one of it; with nothing held the left button clears the sample and the right takes
	 * one away. Other clicks work as usual.
	 */
	@Override
	public void clicked(int id, int button, ClickType type, Player player) {
		// Anything but a sample slot, including ids outside the menu, gets the normal handling.
		if (id < 0 || id >= f_38839_.size() || !(f_38839_.get(id) instanceof SampleSlot slot)) {
			super.clicked(id, button, type, player);
			return;
		}
		// Only pickup clicks on a slot showing a sample are acted on; other click types on a
		// sample slot do nothing.
		if (type != ClickType.PICKUP || !slot.isActive()) return;
		ItemStack held = m_142621_();
		ItemStack sample = slot.getItem().m_41777_();
		// The held stack is only copied, never changed. Examples: empty hand right-click on 5
		// leaves 4; holding 12 of the same item right-click raises 5 to 6; holding another item
		// right-click sets 1 of it.
		if (held.m_41619_()) sample.m_41774_(button == 0 ? sample.m_41613_() : 1);
		else if (button == 0) sample = held.m_41777_();
		else if (ItemStack.m_150942_(sample, held)) sample.m_41764_(Math.min(sample.m_41741_(), sample.m_41613_() + 1));
		else sample = held.m_255036_(1);
		// Writes through Samples.setItem into the golem's filters at the page offset.
		slot.set(sample);
	}

	/** Shift-clicking an item makes it the first free sample of the page; on a sample it clears it. Nothing moves. */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Returning empty ends the shift-click at once, so the player's stack stays where it is.
		if (f_38839_.get(index) instanceof SampleSlot slot) slot.set(ItemStack.f_41583_);
		else {
			ItemStack stack = f_38839_.get(index).getItem();
			// Looks only at menu ids 0 to 5 and takes the first active empty sample slot; the copy
			// keeps the full count, and with no free slot nothing changes.
			for (int i = 0; i < GolemFilterInventory.PAGE && !stack.m_41619_(); i++) {
				if (f_38839_.get(i) instanceof SampleSlot slot && slot.isActive() && slot.getItem().m_41619_()) {
					slot.set(stack.m_41777_());
					break;
				}
			}
		}
		return ItemStack.f_41583_;
	}

	@Override
	public boolean stillValid(Player player) {
		// Closes when the golem dies or the player is more than 8 blocks away, 64 being the
		// squared distance.
		return golem.m_6084_() && player.m_20280_(golem) <= 64.0D;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Pairs with the constructor's viewing(true), again only on the server.
		if (!player.m_9236_().f_46443_) golem.viewing(false);
	}

	/** The current page of the golem's samples. */
	private final class Samples implements Container {
		@Override
		public int getContainerSize() {
			return GolemFilterInventory.PAGE;
		}

		@Override
		public ItemStack getItem(int slot) {
			return displayedSample(slot);
		}

		@Override
		public void setItem(int slot, ItemStack stack) {
			int index = page * GolemFilterInventory.PAGE + slot;
			// Writes past the last sample are dropped, matching isActive.
			if (index < sampleCount()) golem.filters().sample(index, stack);
		}

		@Override
		public void setChanged() {
			// Slot.set calls this after a write, so every sample edit syncs the golem.
			golem.sync();
		}
	}

	private final class SampleSlot extends Slot {
		SampleSlot(int slot, int x, int y) {
			super(view, slot, x, y);
		}

		@Override
		public boolean isActive() {
			// Slots past the last sample on the final page are inactive, which clicked and
			// quickMoveStack both check.
			return page * GolemFilterInventory.PAGE + getContainerSlot() < sampleCount();
		}

		@Override
		public ItemStack getItem() {
			// Empty only while fluid slots are drawn for a liquid core; the real sample is
			// unchanged.
			return renderingFluidSlots && isFluidSampleSlot(this) ? ItemStack.f_41583_ : super.getItem();
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// Refusing placement and pickup keeps the normal slot moves from putting in or taking
			// out real items; samples change only through clicked.
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}
	}
}
