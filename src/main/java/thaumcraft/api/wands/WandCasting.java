/*
 * Coordinates wand casts: choosing the focus a cast uses, exposing the running cast to code on the
 * same thread, and tracking per-player held-use sessions. resolve prefers the focus physically on
 * the wand and otherwise asks registered resolvers for a virtual one. open and dispatch wrap the
 * resulting Context in a Scope that sets this thread-local and the SpellContext scope, then
 * restores the outer values on close, so nested casts unwind. commit writes a new focus through
 * the active cast's handle. UseMode sessions are keyed by player identity and are started by
 * beginUseMode or holdMode and ended by releaseMode or cancel; event handlers cancel them on
 * death, logout, dimension change, level unload, or when held use no longer matches.
 */
package thaumcraft.api.wands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.content.CastingWandItem;
import vellenix.content.WandFocusItem;

import thaumcraft.api.util.ExtensionRegistry;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class WandCasting {
	public enum Action { USE, HOLD_TICK, RELEASE, SWING, START_BREAK, REPLAY, PREVIEW, CANCEL }
	public enum CancelReason { REPLACED, STOPPED, DISABLED, DEATH, DISCONNECT, DIMENSION }

	/**
	 * The player may be null; only wand, hand and action are required. hand and resolve both
	 * accept a null player.
	 */
	public record Request(Player player, ItemStack wand, net.minecraft.world.InteractionHand hand,
			Action action) {
		public Request {
			Objects.requireNonNull(wand);
			Objects.requireNonNull(hand);
			Objects.requireNonNull(action);
		}
	}

	/**
	 * Abstracts where a cast's focus comes from, so a write lands only if the source still holds
	 * what the cast read.
	 */
	public interface FocusHandle {
		String source();
		boolean virtual();
		ItemStack snapshot();
		boolean valid();
		boolean commit(ItemStack replacement);
	}

	/**
	 * Strength must be finite and at least 1, and effect must be finite and non-negative. Physical
	 * and fallback resolutions use 1 and 1.
	 */
	public record Resolution(FocusHandle handle, double strength, double effect) {
		public Resolution {
			Objects.requireNonNull(handle);
			if (!Double.isFinite(strength) || strength < 1 || !Double.isFinite(effect)
					|| effect < 0) {
				throw new IllegalArgumentException("Invalid cast parameters");
			}
		}
	}

	public record Context(Request request, Resolution resolution, UUID operation) {
		/**
		 * Each call returns a fresh copy of the handle's snapshot, so changing it does not touch
		 * the source; writes must go through commit.
		 */
		public ItemStack focus() { return resolution.handle().snapshot().m_41777_(); }
		public boolean virtual() { return resolution.handle().virtual(); }
		public double strength() { return resolution.strength(); }
		public double effect() { return resolution.effect(); }
	}

	public record Preview(ItemStack focus, java.util.Map<Aspect, Integer> costs,
			Map<Aspect, Float> modifiers) {
		/**
		 * Copies everything on construction, and focus() copies again on read, so a built preview
		 * does not change afterwards.
		 */
		public Preview {
			focus = focus.m_41777_();
			costs = java.util.Map.copyOf(costs);
			modifiers = java.util.Map.copyOf(modifiers);
		}
		public ItemStack focus() { return focus.m_41777_(); }
	}

	/**
	 * The cast running on this thread. Scope sets it, and it is null outside any scope.
	 */
	private static final ThreadLocal<Context> ACTIVE = new ThreadLocal<>();
	private static final ExtensionRegistry<Function<Request, Optional<Resolution>>> FOCI =
			new ExtensionRegistry<>();

	private WandCasting() {}

	public static void registerFocus(String id, int priority,
			Function<Request, Optional<Resolution>> resolver) {
		FOCI.register(id, priority, resolver);
	}

	public static Context current() { return ACTIVE.get(); }

	/**
	 * Matches by object identity, not contents, so an equal but separate stack gets null.
	 */
	public static Context current(ItemStack wand) {
		Context value = current();
		return value != null && value.request().wand() == wand ? value : null;
	}

	/**
	 * Returns OFF_HAND only when this exact stack object is in the offhand. A null player or any
	 * other stack maps to MAIN_HAND.
	 */
	public static net.minecraft.world.InteractionHand hand(Player player, ItemStack wand) {
		return player != null && player.m_21206_() == wand
				? net.minecraft.world.InteractionHand.OFF_HAND
				: net.minecraft.world.InteractionHand.MAIN_HAND;
	}

	/**
	 * A physical focus wins with strength and effect 1. Otherwise, only for a live non-spectator
	 * player, resolvers are tried in registry order, and the first present result whose handle is
	 * valid wins. A resolver returning null instead of Optional.empty throws. With no result, the
	 * cast gets an empty physical handle.
	 */
	public static Resolution resolve(Request request) {
		ItemStack physical = WandFocusItem.physical(request.wand());
		if (!physical.m_41619_()) return new Resolution(physical(request.wand(), physical), 1, 1);
		if (request.player() != null && request.player().m_6084_() && !request.player().m_5833_()) {
			for (ExtensionRegistry.Entry<Function<Request, Optional<Resolution>>> entry : FOCI.entries()) {
				Optional<Resolution> value = Objects.requireNonNull(entry.value().apply(request));
				if (value.isPresent() && value.get().handle().valid()) return value.get();
			}
		}
		return new Resolution(physical(request.wand(), ItemStack.f_41583_), 1, 1);
	}

	/**
	 * Keeps its own copy of the expected focus. valid compares the wand's current physical focus
	 * against it, so any outside change to that focus makes the handle stale.
	 */
	private static FocusHandle physical(ItemStack wand, ItemStack initial) {
		return new FocusHandle() {
			private ItemStack expected = initial.m_41777_();
			@Override public String source() { return "thaumcraft:physical"; }
			@Override public boolean virtual() { return false; }
			@Override public ItemStack snapshot() { return expected.m_41777_(); }
			@Override public boolean valid() {
				return ItemStack.m_41728_(WandFocusItem.physical(wand), expected);
			}
			// Accepts only an empty stack or a focus item, and only while the handle is valid.
			// Updating expected afterwards keeps later validity checks and commits working.
			@Override public boolean commit(ItemStack replacement) {
				if (!valid() || !(replacement.m_41619_()
						|| replacement.m_41720_() instanceof WandFocusItem)) return false;
				WandFocusItem.attachPhysical(wand, replacement);
				expected = replacement.m_41777_();
				return true;
			}
		};
	}

	/**
	 * Each open resolves the focus anew and draws a fresh random operation UUID.
	 */
	public static Scope open(Request request) {
		return new Scope(new Context(request, resolve(request), UUID.randomUUID()));
	}

	public static Scope open(Player player, ItemStack wand, Action action) {
		return open(new Request(player, wand, hand(player, wand), action));
	}

	/**
	 * Refuses a context whose focus source changed since resolution. try-with-resources closes the
	 * scope even if the operation throws.
	 */
	public static <T> T dispatch(Context context, Supplier<T> operation) {
		if (!context.resolution().handle().valid()) throw new IllegalStateException("Stale focus handle");
		try (Scope scope = new Scope(context)) { return operation.get(); }
	}

	public static final class Scope implements AutoCloseable {
		/**
		 * Captured at construction so close can restore the enclosing cast.
		 */
		private final Context previous = ACTIVE.get();
		private final Context context;
		private boolean closed;
		private final SpellContext.Scope spell;

		/**
		 * A wand that is not a CastingWandItem runs with SpellContext.DEFAULT.
		 */
		private Scope(Context value) {
			context = value;
			Request request = value.request();
			spell = SpellContext.open(request.wand().m_41720_() instanceof CastingWandItem wand
					? wand.spellContext(request.wand(), request.player()) : SpellContext.DEFAULT);
			ACTIVE.set(value);
		}

		public Context context() { return context; }
		public ItemStack focus() { return context.focus(); }

		@Override public void close() {
			if (closed) return;
			closed = true;
			// Restores both thread-locals. The closed flag turns repeat calls into no-ops, so
			// outer values are not restored twice.
			spell.close();
			if (previous == null) ACTIVE.remove();
			else ACTIVE.set(previous);
		}
	}

	/** Returns a copy of the focus of the cast active on this wand, if any. */
	public static Optional<ItemStack> attached(ItemStack wand) {
		Context context = current(wand);
		return context == null ? Optional.empty() : Optional.of(context.focus());
	}

	/**
	 * Returns false when no cast is active on this exact wand. Throws during a preview or when the
	 * handle rejects the write. The handle receives a copy, so the caller's stack stays separate
	 * from the stored one.
	 */
	public static boolean commit(ItemStack wand, ItemStack focus) {
		Context context = current(wand);
		if (context == null) return false;
		if (context.request().action() == Action.PREVIEW) throw new IllegalStateException("Cannot write a cast preview");
		if (!context.resolution().handle().commit(focus.m_41777_())) {
			throw new IllegalStateException("Focus source changed during cast");
		}
		return true;
	}

	/**
	 * Runs under a PREVIEW scope, so any commit inside it throws. Costs are empty when the
	 * resolved stack is not a focus item, and modifiers cover only aspects in costs and only for
	 * casting wands.
	 */
	public static Preview preview(Player player, ItemStack stack) {
		try (Scope scope = open(player, stack, Action.PREVIEW)) {
			ItemStack focus = scope.focus();
			java.util.Map<Aspect, Integer> costs = focus.m_41720_() instanceof WandFocusItem item
					? SpellParameters.costs(stack, item.costs(focus)) : java.util.Map.of();
			LinkedHashMap<Aspect, Float> modifiers = new LinkedHashMap<>();
			if (stack.m_41720_() instanceof CastingWandItem wand) {
				costs.keySet().forEach(aspect ->
						modifiers.put(aspect, wand.consumptionModifier(stack, player, aspect, false)));
			}
			return new Preview(focus, costs, modifiers);
		}
	}

	/**
	 * Records who deferred a cast, from which inventory slot, and the focus source, so a later
	 * replay can check that nothing moved.
	 */
	public record Deferred(UUID actor, int slot, ItemStack source, String focusSource) {
		/**
		 * Requires the same player UUID, the same stack object still in that slot and used by the
		 * cast, a valid handle, and an equal focus source string.
		 */
		public boolean matches(Player player, Context context) {
			return player != null && actor.equals(player.m_20148_())
					&& player.m_150109_().m_8020_(slot) == source
					&& context.request().wand() == source
					&& context.resolution().handle().valid()
					&& focusSource.equals(context.resolution().handle().source());
		}
	}

	/**
	 * Reuses the running cast's resolution when this wand is active; otherwise it resolves a
	 * REPLAY request only to learn the source. player must be non-null because its UUID is read.
	 */
	public static Deferred defer(Player player, ItemStack wand, int slot) {
		Context context = current(wand);
		Resolution resolution = context == null
				? resolve(new Request(player, wand, hand(player, wand), Action.REPLAY))
				: context.resolution();
		return new Deferred(player.m_20148_(), slot, wand, resolution.handle().source());
	}

	public interface UseMode {
		boolean matches(Request request);
		default boolean enabled(Request request) { return true; }
		default void hold(Request request, int count) {}
		void finish(Request request, CancelReason reason);
	}
	private record Session(Request request, UseMode mode) {}
	private static final ExtensionRegistry<UseMode> MODES = new ExtensionRegistry<>();
	/**
	 * Keyed by identity, so a new player object gets its own entry. The synchronized wrapper does
	 * not cover iteration, which unload handles with its own lock.
	 */
	private static final Map<Player, Session> SESSIONS =
			Collections.synchronizedMap(new IdentityHashMap<>());

	public static void registerUseMode(String id, int priority, UseMode mode) {
		MODES.register(id, priority, mode);
	}

	/**
	 * First mode in registry order whose matches accepts the request, or null.
	 */
	private static UseMode mode(Request request) {
		return MODES.entries().stream().map(ExtensionRegistry.Entry::value)
				.filter(mode -> mode.matches(request)).findFirst().orElse(null);
	}

	/**
	 * A session for another stack or mode is cancelled as REPLACED, so its finish runs before the
	 * new session is stored. The same stack and mode just replace the stored request.
	 */
	public static boolean beginUseMode(Player player, ItemStack stack,
			net.minecraft.world.InteractionHand hand) {
		Request request = new Request(player, stack, hand, Action.HOLD_TICK);
		UseMode mode = mode(request);
		if (mode == null) return false;
		Session old = SESSIONS.get(player);
		if (old != null && (old.request().wand() != stack || old.mode() != mode)) {
			cancel(player, CancelReason.REPLACED);
		}
		SESSIONS.put(player, new Session(request, mode));
		return true;
	}

	/**
	 * Starts a session when none exists for this stack. If the mode is disabled or no longer
	 * matches, the session is cancelled and the player's item use is stopped, yet true is returned
	 * so the caller treats the call as handled.
	 */
	public static boolean holdMode(Player player, ItemStack stack, int count) {
		Session old = SESSIONS.get(player);
		if (old == null || old.request().wand() != stack) {
			if (!beginUseMode(player, stack, hand(player, stack))) return false;
			old = SESSIONS.get(player);
		}
		if (!old.mode().enabled(old.request()) || !old.mode().matches(old.request())) {
			cancel(player, CancelReason.DISABLED);
			player.m_5810_();
			return true;
		}
		old.mode().hold(old.request(), count);
		return true;
	}

	/**
	 * Without a session for this stack, a matching mode still gets finish with STOPPED on a fresh
	 * request. Removing the session before finish keeps a cancel made from inside finish from
	 * finishing it again.
	 */
	public static boolean releaseMode(Player player, ItemStack stack) {
		Session session = SESSIONS.get(player);
		if (session == null || session.request().wand() != stack) {
			Request request = new Request(player, stack, hand(player, stack), Action.RELEASE);
			UseMode mode = mode(request);
			if (mode == null) return false;
			mode.finish(request, CancelReason.STOPPED);
			return true;
		}
		SESSIONS.remove(player);
		session.mode().finish(new Request(player, stack, session.request().hand(),
				Action.RELEASE), CancelReason.STOPPED);
		return true;
	}

	/**
	 * Removing first means a repeat cancel for the same player finds nothing.
	 */
	public static void cancel(Player player, CancelReason reason) {
		Session session = SESSIONS.remove(player);
		if (session != null) session.mode().finish(new Request(player, session.request().wand(),
				session.request().hand(), Action.CANCEL), reason);
	}

	/**
	 * After the session is cancelled, each casting wand in the inventory also gets finish from its
	 * matching mode, so modes can clean up stacks outside a session.
	 */
	private static void endPlayer(Player player, CancelReason reason) {
		cancel(player, reason);
		for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
			ItemStack stack = player.m_150109_().m_8020_(slot);
			if (stack.m_41720_() instanceof CastingWandItem) {
				// slot 40 is the offhand slot of the player inventory
				Request request = new Request(player, stack,
						slot == 40 ? net.minecraft.world.InteractionHand.OFF_HAND
								: net.minecraft.world.InteractionHand.MAIN_HAND, Action.CANCEL);
				UseMode mode = mode(request);
				if (mode != null) mode.finish(request, reason);
			}
		}
	}

	/**
	 * Runs only in the END phase. The first failing check picks the reason, in this order: death,
	 * a different stack in the session's hand, use stopped or moved to another stack or hand, then
	 * mode disabled or no longer matching.
	 */
	@SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Session session = SESSIONS.get(event.player);
		if (session == null) return;
		Player player = event.player;
		Request request = session.request();
		if (!player.m_6084_()) cancel(player, CancelReason.DEATH);
		else if (player.m_21120_(request.hand()) != request.wand()) {
			cancel(player, CancelReason.REPLACED);
		}
		else if (!player.m_6117_() || player.m_21211_() != request.wand()
				|| player.m_7655_() != request.hand()) {
			cancel(player, CancelReason.STOPPED);
		} else if (!session.mode().enabled(request) || !session.mode().matches(request)) {
			cancel(player, CancelReason.DISABLED);
		}
	}

	@SubscribeEvent public static void logout(
			net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		endPlayer(event.getEntity(), CancelReason.DISCONNECT);
	}

	@SubscribeEvent public static void dimension(
			net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
		endPlayer(event.getEntity(), CancelReason.DIMENSION);
	}

	@SubscribeEvent public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof Player player) endPlayer(player, CancelReason.DEATH);
	}

	@SubscribeEvent public static void unload(LevelEvent.Unload event) {
		List<Player> players;
		// Copies the keys under the map's lock, because iterating a synchronized map needs it and
		// cancel removes entries during the loop.
		synchronized (SESSIONS) { players = new ArrayList<>(SESSIONS.keySet()); }
		for (Player player : players) {
			if (player.m_9236_() == event.getLevel()) cancel(player, CancelReason.DISCONNECT);
		}
	}
}
