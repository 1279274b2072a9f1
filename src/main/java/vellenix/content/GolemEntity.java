/*
 * Runs a golem as a pathfinding mob whose core picks the goals that refreshConfiguration installs
 * in the golem's own two selectors. State holds the configuration, home, owner, anchor and menu
 * count; filters, markers and cargo live in their own objects, and all of them are written to and
 * read from the entity tag. The server packs configuration and filters into one synced tag, and
 * the client rebuilds its copies from that tag. Every AI tick fixes the home first, then ticks the
 * selectors, then trades with the home inventory on work-delay ticks, then regenerates health.
 * Goal classes reach all of this through the GolemWorkHost methods.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.config.TCConfig;

import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemApi;

/**
 * A golem: its configuration, home, owner, markers, filters and cargo are saved with it, it walks
 * with the golem door navigation, and its core decides the goals it runs.
 */
public class GolemEntity extends PathfinderMob implements GolemWorkHost {
	/** What the client's screen needs of the golem: its configuration and filters, in the saved form. */
	private static final EntityDataAccessor<CompoundTag> DATA = SynchedEntityData.m_135353_(GolemEntity.class, EntityDataSerializers.f_135042_);
	/**
	 * Shared by the goals through state(), and by the menu, which edits configuration, home and
	 * owner here.
	 */
	private final State state = new State();
	private final GolemMarkers markers = new GolemMarkers();
	private final GolemFilterInventory filters = new GolemFilterInventory();
	/**
	 * Holds the carried item, fluid and essentia; the GolemWorkHost accessors below only pass
	 * through to it.
	 */
	private final GolemTransportState transport = new GolemTransportState();
	/** Vanilla's selectors are final fields of Mob, so the golem keeps and ticks its own. */
	private final GolemGoalSelector goals = new GolemGoalSelector(this);
	/**
	 * Targeting goals go here, kept apart from movement and work goals so both can run at once.
	 */
	private final GolemGoalSelector targets = new GolemGoalSelector(this);
	/** The legs of the current trip, as the task route published them; empty between trips. */
	private List<Path> taskRoute = List.of();
	/**
	 * Never null: the setter maps null to the empty stack.
	 */
	private ItemStack watched = ItemStack.f_41583_;
	private boolean watchingFluid;

	public GolemEntity(EntityType<? extends GolemEntity> type, Level level) {
		super(type, level);
		// Runs after the super constructor has defined DATA, so the sync at the end of the refresh
		// has an entry to write to.
		refreshConfiguration();
	}

	/** Health, armour, damage and speed come from the configuration; these are the values they start from. */
	public static AttributeSupplier.Builder attributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22277_, 32.0D)
				.m_22268_(Attributes.f_22284_, 0.0D).m_22268_(Attributes.f_22281_, 2.0D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Starts as an empty tag; refreshConfiguration replaces it before the entity is ever sent.
		f_19804_.m_135372_(DATA, new CompoundTag());
	}

	/** The golem's placement and ownership; the configuration lives here too, as configure() replaces it. */
	public final class State {
		/**
		 * A configuration loaded from an empty tag is the default a freshly spawned golem has
		 * until load or configure replaces it.
		 */
		private GolemConfiguration configuration = GolemConfiguration.load(new CompoundTag());
		private BlockPos home;
		/**
		 * Up until the golem is placed or loaded; it names the face of the home inventory the
		 * golem reaches through.
		 */
		private Direction homeFacing = Direction.UP;
		private String owner = "";
		private GolemAnchor homeAnchor;
		/** Open golem menus; the golem rests while its owner edits it. */
		private int viewers;

		/** A golem works while it has a task, is alive and nobody has its menu open. */
		public boolean workEnabled() {
			return configuration.hasTask() && viewers == 0 && GolemEntity.this.m_6084_();
		}

		public GolemAnchor homeAnchor() {
			return homeAnchor;
		}

		public void homeAnchor(GolemAnchor anchor) {
			homeAnchor = anchor;
		}

		/** Call refreshConfiguration() after it, so stats and goals follow the new configuration. */
		public void configure(GolemConfiguration value) {
			configuration = value;
		}

		public void home(BlockPos pos, Direction facing) {
			// Stores an immutable copy, so a mutable position passed in cannot move the home
			// afterwards.
			home = pos.m_7949_();
			homeFacing = facing;
		}

		public void owner(String name) {
			owner = name == null ? "" : name;
		}

		void viewing(boolean open) {
			// Clamped at 0: a close without a matching open would otherwise leave the count
			// negative, and the next open would bring it back to 0, letting the golem work while a
			// menu is open.
			viewers = Math.max(0, viewers + (open ? 1 : -1));
		}
	}

	public State state() {
		return state;
	}

	public GolemConfiguration configuration() {
		return state.configuration;
	}

	public void taskRoute(List<Path> legs) {
		// Copied, so the caller cannot change the route afterwards; List.copyOf also rejects null
		// legs.
		taskRoute = List.copyOf(legs);
	}

	/** Anchor bindings take over from the block goals: the golem then shuttles between its home anchor and its markers. */
	public boolean mobileBindings() {
		return state.homeAnchor != null;
	}

	/**
	 * Applies the configuration: the filter size, the stats and the goals of its core. The goals
	 * are made again, so a changed core takes effect at once.
	 */
	public void refreshConfiguration() {
		GolemConfiguration config = configuration();
		// Resizing first keeps samples and colours that still fit when an upgrade of type 2 is
		// removed or added.
		filters.resize(config);
		m_21051_(Attributes.f_22276_).m_22100_(config.maxHealth());
		m_21051_(Attributes.f_22284_).m_22100_(config.armor(0));
		m_21051_(Attributes.f_22281_).m_22100_(config.attackDamage());
		m_21051_(Attributes.f_22279_).m_22100_(config.movementSpeed(false, false, false));
		// Setting health to itself clamps it to the new maximum, e.g. 30 health drops to 20 when
		// maxHealth falls to 20.
		m_21153_(m_21223_());
		// Both selectors are emptied before goals are added again, so repeated refreshes never
		// stack duplicate goals.
		goals.m_262460_(goal -> true);
		targets.m_262460_(goal -> true);
		// Lower numbers run first, so every core starts with the mobile container goal and, at 9,
		// falls back on returning home.
		goals.m_25352_(0, new GolemMobileContainerGoal(this));
		GolemCoreType core = config.core();
		if (core != null) switch (core) {
			case GATHER -> goals.m_25352_(1, new GolemGatherGoal(this));
			case HARVEST -> goals.m_25352_(1, new GolemHarvestGoal(this));
			case LUMBER -> goals.m_25352_(1, new GolemLumberGoal(this));
			case USE -> goals.m_25352_(1, new GolemUseItemGoal(this));
			// The goals that act where the golem stands go before the ones that walk it there.
			case FILL -> {
				goals.m_25352_(1, new GolemFillTakeGoal(this));
				goals.m_25352_(2, new GolemFillTravelGoal(this));
			}
			case EMPTY, SORTING -> {
				goals.m_25352_(1, new GolemEmptyPlaceGoal(this, core == GolemCoreType.SORTING));
				goals.m_25352_(2, new GolemEmptyDropGoal(this));
				goals.m_25352_(3, new GolemEmptyTravelGoal(this, core == GolemCoreType.SORTING));
			}
			case LIQUID -> {
				goals.m_25352_(1, new GolemLiquidEmptyGoal(this));
				goals.m_25352_(2, new GolemLiquidGatherGoal(this));
			}
			case ESSENTIA -> {
				goals.m_25352_(1, new GolemEssentiaGatherGoal(this));
				goals.m_25352_(2, new GolemEssentiaEmptyGoal(this));
			}
			case GUARD, BUTCHER -> {
				// Only the targeting goal tells the two cores apart; both strike through Attack.
				targets.m_25352_(1, new GolemTargetGoal(this, core == GolemCoreType.BUTCHER));
				goals.m_25352_(1, new Attack());
			}
		}
		// A custom task (GolemApi.configure) adds its goals beside the core's.
		if (config.customTask() != null) GolemApi.task(config.customTask()).ifPresent(task -> task.install(this, goals, targets));
		goals.m_25352_(9, new GolemReturnHomeGoal(this));
		// Done last so the client gets the finished configuration and filter size.
		sync();
	}

	/** The client's copy of the configuration and filters follows the synced data. */
	void sync() {
		// The filter tag comes first and the configuration writes its keys into the same compound,
		// which is the layout the client reads back in the listener below.
		CompoundTag data = filters.save();
		configuration().save(data);
		f_19804_.m_135381_(DATA, data);
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		// Only the client rebuilds from DATA; on the server the configuration is the source, and
		// other data keys are left alone.
		if (!m_9236_().f_46443_ || !DATA.equals(key)) return;
		CompoundTag data = f_19804_.m_135370_(DATA);
		// The client replaces its configuration but does not refresh goals or stats; those run
		// only on the server.
		state.configure(GolemConfiguration.load(data));
		// Loaded after the configuration, since the configuration sets how many sample slots
		// survive.
		filters.load(data, configuration());
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		return new GolemDoorNavigation(this, level);
	}

	/**
	 * As the game alternates for its own selectors: a full goal tick every other tick, running
	 * goals only in between (GolemGoalSelector still selects on work-delay ticks). On work-delay
	 * ticks the golem then trades with its home inventory. A golem that never got a home makes
	 * where it stands its home. It heals a point each regeneration delay.
	 */
	@Override
	protected void m_8024_() {
		// Called first so every goal this tick sees a home, even on a golem that was spawned
		// rather than placed.
		home();
		// Adding the entity id spreads golems over both parities: at server tick 100 a golem with
		// id 7 gets 107, an odd sum, so only its running goals tick. A golem in its first ticks
		// always gets the full tick.
		boolean full = (m_20194_().m_129921_() + m_19879_()) % 2 == 0 || f_19797_ <= 1;
		for (GolemGoalSelector selector : List.of(targets, goals)) {
			if (full) selector.tick();
			else selector.tickRunningGoals(false);
		}
		if (GolemGoalSelector.refreshDue(this)) GolemHomeExchange.tick(this);
		int regeneration = configuration().regenerationDelay();
		// E.g. with a delay of 40, a hurt golem heals at ticks 40, 80, 120 of its life; a delay of
		// 0 or less turns healing off.
		if (regeneration > 0 && f_19797_ % regeneration == 0 && m_21223_() < m_21233_()) m_5634_(1.0F);
	}

	/** The owner opens the golem's menu; a golem bell in hand is left to the bell, which binds to the golem. */
	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		// Anyone but the owner gets PASS, as does a bell in either hand, so the bell's own use
		// runs instead.
		if (player.m_21120_(hand).m_41720_() instanceof GolemBellItem || !player.m_36316_().getName().equals(ownerName())) return InteractionResult.PASS;
		// Only the server opens the menu; the client still answers SUCCESS so the hand swings.
		if (player instanceof ServerPlayer server) {
			NetworkHooks.openScreen(server, new MenuProvider() {
				@Override
				public Component m_5446_() {
					return GolemEntity.this.m_5446_();
				}

				@Override
				public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player viewer) {
					return new GolemMenu(id, inventory, GolemEntity.this);
				}
			}, buffer -> buffer.m_130130_(m_19879_()));
		}
		return InteractionResult.SUCCESS;
	}

	/** Called by the golem's menu as it opens and closes. */
	void viewing(boolean open) {
		state.viewing(open);
	}

	@Override
	public PathfinderMob mob() {
		return this;
	}

	/** Set on first use to where the golem stands, for a golem that was never placed. */
	@Override
	public BlockPos home() {
		// Fixed on first call and kept from then on, so later wandering does not move it.
		if (state.home == null) state.home = m_20183_();
		return state.home;
	}

	@Override
	public Direction homeFacing() {
		return state.homeFacing;
	}

	@Override
	public int workDelay() {
		// From server config, not the golem's configuration, so every golem shares one delay.
		return TCConfig.SERVER.golemDelayTicks();
	}

	@Override
	public boolean workEnabled() {
		return state.workEnabled();
	}

	@Override
	public GolemFilterInventory filters() {
		return filters;
	}

	@Override
	public GolemMarkers markers() {
		return markers;
	}

	@Override
	public GolemTransportState transport() {
		return transport;
	}

	@Override
	public Aspect essentia() {
		return transport.essentia();
	}

	@Override
	public int essentiaAmount() {
		return transport.essentiaAmount();
	}

	@Override
	public void essentia(Aspect aspect, int amount) {
		transport.essentia(aspect, amount);
	}

	@Override
	public FluidStack fluid() {
		return transport.fluid();
	}

	@Override
	public void fluid(FluidStack fluid) {
		transport.fluid(fluid);
	}

	@Override
	public boolean watchingFluid() {
		return watchingFluid;
	}

	@Override
	public void watchingFluid(boolean watching) {
		watchingFluid = watching;
	}

	@Override
	public ItemStack watched() {
		return watched;
	}

	@Override
	public void watched(ItemStack stack) {
		watched = stack == null ? ItemStack.f_41583_ : stack;
	}

	/**
	 * The configured speed is the movement attribute, so navigation runs at 1 of it: 0 while the
	 * golem rests or has no task, 2 in water for materials that sink.
	 */
	@Override
	public double navigationSpeed() {
		double base = configuration().movementSpeed(false, false, false);
		// Returns a multiplier of the movement attribute: a golem at 0.3 whose movementSpeed
		// reports 0.6 in water gets 2. A base of 0 or less yields 0 rather than dividing by zero.
		return base <= 0 ? 0 : configuration().movementSpeed(state.viewers > 0, !configuration().hasTask(), m_20069_()) / base;
	}

	@Override
	public ItemStack carried() {
		return transport.carried();
	}

	@Override
	public void carried(ItemStack stack) {
		transport.carried(stack);
	}

	/** Both arms work, as when the golem hands over or takes something. */
	@Override
	public void action() {
		// Swinging both hands is the cue used for hand-overs and takes.
		m_6674_(InteractionHand.MAIN_HAND);
		m_6674_(InteractionHand.OFF_HAND);
	}

	@Override
	public void leftArm() {
		m_6674_(InteractionHand.OFF_HAND);
	}

	@Override
	public void rightArm() {
		m_6674_(InteractionHand.MAIN_HAND);
	}

	@Override
	public String ownerName() {
		return state.owner;
	}

	/** A dart hits at once for the golem's attack damage; there is no projectile to fly. */
	@Override
	public void dart(LivingEntity target) {
		rightArm();
		// Uses the mob attack damage source and the live attack attribute, so upgrades that change
		// the attribute change dart damage too.
		target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
	}

	/** Lifts a chest's lid for watchers, when the server lets golems do so. */
	@Override
	public void openInventory(BlockPos pos) {
		// Block event 1 with a value of 1 opens the lid and, in closeInventory, 0 closes it; with
		// the server option off the lid never moves.
		if (TCConfig.SERVER.golemChestInteract.get()) m_9236_().m_7696_(pos, m_9236_().m_8055_(pos).m_60734_(), 1, 1);
	}

	@Override
	public void closeInventory(BlockPos pos) {
		if (TCConfig.SERVER.golemChestInteract.get()) m_9236_().m_7696_(pos, m_9236_().m_8055_(pos).m_60734_(), 1, 0);
	}

	/**
	 * The configuration in its own keys, then Home/HomeFacing, Owner, HomeAnchor, markers, the
	 * filters (Inventory, colors) and the cargo.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The configuration writes its own top-level keys, which GolemConfiguration.load reads
		// back from the same tag.
		configuration().save(tag);
		// home() stands in for a missing home, so every save has one.
		tag.m_128356_("Home", home().m_121878_());
		// Saved as the direction's 3D data value, which load turns back with Direction's matching
		// factory.
		tag.m_128344_("HomeFacing", (byte) state.homeFacing.m_122411_());
		tag.m_128359_("Owner", state.owner);
		if (state.homeAnchor != null) tag.m_128365_("HomeAnchor", state.homeAnchor.save());
		tag.m_128365_("markers", markers.save());
		// Merged in rather than nested, so Inventory and colors sit at the top level where
		// filters.load looks for them.
		tag.m_128391_(filters.save());
		transport.save(tag);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Loaded first, because the filter size read below depends on it.
		state.configure(GolemConfiguration.load(tag));
		// Without a saved Home the field stays null and home() later falls back to where the golem
		// stands.
		if (tag.m_128425_("Home", Tag.TAG_LONG)) state.home(BlockPos.m_122022_(tag.m_128454_("Home")), Direction.m_122376_(tag.m_128445_("HomeFacing")));
		state.owner(tag.m_128461_("Owner"));
		// Cleared to null when the tag has none, so a loaded golem without an anchor uses its
		// block goals.
		state.homeAnchor(tag.m_128425_("HomeAnchor", Tag.TAG_COMPOUND) ? GolemAnchor.load(tag.m_128469_("HomeAnchor")) : null);
		markers.load(tag.m_128437_("markers", Tag.TAG_COMPOUND));
		filters.load(tag, configuration());
		transport.load(tag);
		// Rebuilds goals and stats for the loaded core; the filters were already sized for this
		// configuration, so resizing keeps them.
		refreshConfiguration();
		// Health was read before the configuration raised the maximum.
		if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
	}

	/**
	 * Guard and butcher cores: walks at the target and strikes it once it is in reach, every 20
	 * ticks. With a dart launcher (decoration R) the golem darts a target it can see instead.
	 */
	private final class Attack extends Goal {
		private int cooldown;

		Attack() {
			// Takes MOVE and LOOK so no other goal steers or turns the golem while it fights.
			m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity target = m_5448_();
			// Stops when work is disabled, e.g. while the owner has the menu open.
			return workEnabled() && target != null && target.m_6084_();
		}

		@Override
		public boolean m_183429_() {
			// Ticked every tick, so the 20-tick cooldown counts real ticks even though the
			// selectors alternate.
			return true;
		}

		@Override
		public void m_8037_() {
			LivingEntity target = m_5448_();
			if (target == null) return;
			m_21563_().m_24946_(target.m_20185_(), target.m_146892_().f_82480_, target.m_20189_());
			cooldown = Math.max(0, cooldown - 1);
			// Darts need the R decoration, sight of the target and a squared distance within range
			// squared, e.g. range 8 allows up to 64.
			boolean darts = configuration().decorated('R') && m_21574_().m_148306_(target)
					&& m_20280_(target) <= configuration().range() * configuration().range();
			// Compared with squared distance: a golem 0.6 wide against a target 0.6 wide gets 1.44
			// + 0.6 = 2.04, so it walks closer beyond about 1.43 blocks.
			double reach = m_20205_() * 2.0F * m_20205_() * 2.0F + target.m_20205_();
			if (!darts && m_20280_(target) > reach) {
				// A new path is asked for only once the old one has finished, instead of every
				// tick.
				if (f_21344_.m_26571_()) f_21344_.m_5624_(target, navigationSpeed());
				return;
			}
			// Stops walking once in reach or able to dart, even while the cooldown still runs.
			f_21344_.m_26573_();
			if (cooldown > 0) return;
			cooldown = 20;
			if (darts) dart(target);
			else {
				action();
				target.m_6469_(m_269291_().m_269333_(GolemEntity.this), (float) m_21133_(Attributes.f_22281_));
			}
		}

		@Override
		public void m_8041_() {
			// Leaves no path running after the target dies or work stops.
			f_21344_.m_26573_();
		}
	}
}
