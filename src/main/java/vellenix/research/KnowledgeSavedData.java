/*
 * Persists one PlayerKnowledge per player UUID, plus a per-player revision counter, as a SavedData
 * container. get must be called on the server thread, and login seeds knowledge and automatic
 * unlocks. Edits go through update, which copies, mutates and then commits, or through replace,
 * which checks the revision first. Both paths end in commit, which posts a WarpChangeEvent for
 * each changed warp kind so listeners can adjust the value, then bumps the revision and stores the
 * result, then posts research and aspect events. If a loaded tag is not a readable version 1
 * container, it is kept as is, every edit is refused, and saving writes it back unchanged.
 */
package vellenix.research;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.research.AspectDiscoveredEvent;
import thaumcraft.api.research.ResearchCompletedEvent;
import thaumcraft.api.research.WarpChangeEvent;
import thaumcraft.api.wands.WandAutomation;

/// Stores one versioned container holding the knowledge of all players.
public class KnowledgeSavedData extends SavedData {
	/**
	 * This name is passed to the loader as the key of the stored container.
	 */
	private static final String FILE_ID = "thaumcraft_knowledge";

	private final AspectCatalog catalog;
	/**
	 * Insertion order is kept, so saving writes rows in the order players were added or loaded.
	 */
	private final Map<UUID, PlayerKnowledge> players = new LinkedHashMap<>();
	/**
	 * Load fills no revisions, so a loaded player reads 0 until their first commit raises it to 1.
	 */
	private final Map<UUID, Long> revisions = new LinkedHashMap<>();
	/**
	 * This holds players whose warp events are being posted, so that edits made from a listener
	 * for the same player are rejected.
	 */
	private final Set<UUID> pendingWarp = new HashSet<>();
	/**
	 * The server is refreshed on every get, and commit uses it to find the online player when only
	 * a UUID is given.
	 */
	private MinecraftServer server;
	/**
	 * When non-null, this holds the copy of a tag that failed to parse; it blocks all edits and is
	 * what saving returns.
	 */
	private CompoundTag unreadable;

	public KnowledgeSavedData(AspectCatalog catalog) {
		this.catalog = catalog;
	}

	public static KnowledgeSavedData get(MinecraftServer server) {
		// The exception message states the rule: access only from the server thread.
		if (!server.m_18695_()) {
			throw new IllegalStateException("Knowledge must be accessed on the server thread");
		}
		KnowledgeSavedData data = server.m_129783_().m_8895_().m_164861_(
				tag -> load(tag, TCAspects.catalog()),
				() -> new KnowledgeSavedData(TCAspects.catalog()),
				FILE_ID);
		data.server = server;
		return data;
	}

	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
			// Skipped for an unreadable file because ensure and update would throw.
			if (data.unreadable == null) {
				// Ensure stores the first-login record before update, so update copies it and the
				// commit compares against it rather than against no record.
				data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
				ResearchProgression progression = ResearchCatalogs.progression();
				data.update(player, player.m_217043_()::m_188503_,
						knowledge -> {
						progression.unlockAutomatic(knowledge, TCConfig.SERVER.disableWarp.get());
							// Restore clues for items the player already knows.
							ResearchClues.restoreKnownItems(knowledge);
							// The update result is unused here.
							return null;
						});
			}
		}
	}

	/// Creates first-login knowledge if needed.
	public void ensure(UUID player, IntUnaryOperator random) {
		requireWritable();
		// A repeat call for a known player does nothing; a new player starts at revision 1.
		if (!players.containsKey(player)) {
			players.put(player, PlayerKnowledge.firstLogin(catalog, random));
			revisions.put(player, 1L);
			m_77762_();
		}
	}

	public Optional<PlayerKnowledge> snapshot(UUID player) {
		// The UUID goes through WandAutomation.readIdentity before lookup; a missing entry gives
		// an empty Optional.
		return Optional.ofNullable(players.get(WandAutomation.readIdentity(player)))
				.map(PlayerKnowledge::copy);
	}

	/**
	 * Unknown players report 0.
	 */
	public long revision(UUID player) {
		return revisions.getOrDefault(player, 0L);
	}

	/// Commits replacement only if nobody changed the player since the snapshot was taken.
	public boolean replace(UUID player, long expectedRevision, PlayerKnowledge next) {
		return replace(player, null, expectedRevision, next, null);
	}

	public boolean replace(ServerPlayer actor, long expectedRevision, PlayerKnowledge next,
			WarpFeedback feedback) {
		return replace(actor.m_20148_(), actor, expectedRevision, next, feedback);
	}

	private boolean replace(UUID player, ServerPlayer actor, long expectedRevision,
			PlayerKnowledge next, WarpFeedback feedback) {
		requireWritable();
		// A stale snapshot fails here. For example, a snapshot is taken at revision 3, another
		// commit makes it 4, and a replace expecting 3 returns false.
		if (!players.containsKey(player) || revision(player) != expectedRevision) {
			return false;
		}
		// Commit receives next.copy() rather than the caller's object.
		commit(player, actor, players.get(player), next.copy(), feedback);
		return true;
	}

	/// Mutates a fresh copy, then commits exactly once only if mutation completes.
	public <R> R update(UUID player, IntUnaryOperator random, Function<PlayerKnowledge, R> operation) {
		return update(player, null, random, operation, null);
	}

	public <R> R update(ServerPlayer player, IntUnaryOperator random, Function<PlayerKnowledge, R> operation) {
		return update(player.m_20148_(), player, random, operation, null);
	}

	public <R> R update(ServerPlayer player, IntUnaryOperator random, Function<PlayerKnowledge, R> operation,
			WarpFeedback feedback) {
		return update(player.m_20148_(), player, random, operation, feedback);
	}

	public void addWarp(ServerPlayer player, IntUnaryOperator random,
			PlayerKnowledge.WarpKind kind, int amount) {
		WarpFeedback feedback = new WarpFeedback();
		update(player, random, knowledge -> {
			knowledge.changeWarp(kind, amount);
			// Setting the counter equal to the total makes commit's refreshCounter check true, so
			// the counter is recomputed if a listener changes the warp.
			knowledge.setWarpCounter(knowledge.totalWarp());
			return null;
		}, feedback);
		// The notification runs only after commit has recorded the before and after states.
		feedback.notify(player, kind);
	}

	private <R> R update(UUID player, ServerPlayer actor, IntUnaryOperator random,
			Function<PlayerKnowledge, R> operation, WarpFeedback feedback) {
		requireWritable();
		// This throws when a warp listener for this same player calls update again.
		if (pendingWarp.contains(player)) {
			throw new IllegalStateException(
					"Edit the pending warp event before changing this player's knowledge again");
		}
		PlayerKnowledge existing = players.get(player);
		// A player with no record gets first-login knowledge, and commit then sees existing as
		// null.
		PlayerKnowledge next = existing == null ? PlayerKnowledge.firstLogin(catalog, random)
				: existing.copy();
		// If the operation throws, nothing is committed and the map is left untouched.
		R result = operation.apply(next);
		commit(player, actor, existing, next, feedback);
		return result;
	}

	private void commit(UUID player, ServerPlayer actor, PlayerKnowledge existing,
			PlayerKnowledge next, WarpFeedback feedback) {
		// This also covers the replace path, which does not go through update.
		if (pendingWarp.contains(player)) {
			throw new IllegalStateException("Another warp change is pending for this player");
		}
		restoreCluesAfterProgress(existing, next);
		// UUID-only calls look up the online player; if none is found, actor stays null, warp is
		// not arbitrated, and no events fire.
		if (actor == null && server != null) {
			actor = server.m_6846_().m_11259_(player);
		}
		if (actor != null) {
			// This records, before events adjust the warp, whether the counter was tracking the
			// total.
			boolean refreshCounter = next.warpCounter() == next.totalWarp();
			boolean adjusted = false;
			pendingWarp.add(player);
			try {
				for (PlayerKnowledge.WarpKind kind : PlayerKnowledge.WarpKind.values()) {
					// With no prior record, every kind starts from 0.
					int before = existing == null ? 0 : existing.warp(kind);
					int requested = next.warp(kind);
					if (requested != before) {
						WarpChangeEvent change = new WarpChangeEvent(actor, kind,
								before, requested - before);
						// A cancelled event keeps the old value. For example, with before 2 and
						// requested 5, the event carries a delta of 3; if it is cancelled, the
						// warp stays 2 and adjusted becomes true.
						int after = MinecraftForge.EVENT_BUS.post(change) ? before : change.getAfter();
						next.setWarp(kind, after);
						adjusted |= after != requested;
					}
				}
			} finally {
				// The flag is cleared even if a listener throws.
				pendingWarp.remove(player);
			}
			if (adjusted && refreshCounter) {
				// If listeners moved every kind back to its previous value, the old counter is
				// kept; otherwise the counter becomes the new total.
				boolean unchanged = existing != null && Arrays.stream(PlayerKnowledge.WarpKind.values())
						.allMatch(warpKind -> next.warp(warpKind) == existing.warp(warpKind));
				next.setWarpCounter(unchanged ? existing.warpCounter() : next.totalWarp());
			}
		}
		// incrementExact throws on overflow before anything is stored.
		long revision = Math.incrementExact(revision(player));
		players.put(player, next.copy());
		revisions.put(player, revision);
		m_77762_();
		if (feedback != null) {
			// Feedback sees the final values after listener adjustments.
			feedback.committed(existing, next);
		}
		if (actor == null) {
			return;
		}
		// Only markers that are new and exist in the research catalog fire completion events.
		for (String key : next.researchMarkers()) {
			if ((existing == null || !existing.researchMarkers().contains(key))
					&& ResearchCatalogs.catalog().find(key).isPresent()) {
				MinecraftForge.EVENT_BUS.post(new ResearchCompletedEvent(actor, key));
			}
		}
		// A first-login record fires no aspect-discovered events.
		if (existing != null) {
			for (Aspect aspect : next.knownAspects().keySet()) {
				if (!existing.knows(aspect)) {
					MinecraftForge.EVENT_BUS.post(new AspectDiscoveredEvent(actor,
							thaumcraft.api.aspects.Aspect.wrap(aspect)));
				}
			}
		}
	}

	private static void restoreCluesAfterProgress(PlayerKnowledge before, PlayerKnowledge after) {
		// With no server research definitions, clues are not restored.
		if (ResearchDefinitions.server() == null) return;
		// Clues are restored for a new record, or when research markers or scanned object keys
		// changed.
		if (before == null
				|| !before.researchMarkers().equals(after.researchMarkers())
				|| !before.scannedKeys(PlayerKnowledge.ScanKind.OBJECT)
						.equals(after.scannedKeys(PlayerKnowledge.ScanKind.OBJECT))) {
			ResearchClues.restoreKnownItems(after);
		}
	}

	public static KnowledgeSavedData load(CompoundTag root, AspectCatalog catalog) {
		KnowledgeSavedData result = new KnowledgeSavedData(catalog);
		// 3 = int tag, 10 = compound tag
		if (!root.m_128425_("version", 3) || root.m_128451_("version") != 1
				|| !(root.m_128423_("players") instanceof ListTag rows)
				|| (!rows.isEmpty() && rows.m_7264_() != 10)) {
			// One bad header fails the whole file, and the original tag is preserved.
			return result.preserveUnreadable(root);
		}
		for (Tag value : rows) {
			CompoundTag row = (CompoundTag) value;
			// A single malformed row makes the entire file unreadable, not just that row.
			if (!row.m_128403_("uuid") || !row.m_128425_("knowledge", 10)) {
				return result.preserveUnreadable(root);
			}
			UUID id = row.m_128342_("uuid");
			// Duplicate UUID rows are treated as malformed too.
			if (result.players.containsKey(id)) {
				return result.preserveUnreadable(root);
			}
			KnowledgeNbt.ReadResult read = KnowledgeNbt.read(row.m_128469_("knowledge"), catalog);
			// Problems within one player's knowledge are only logged, and the recovered knowledge
			// is kept.
			if (!read.problems().isEmpty()) {
				VelleNix.LOGGER.warn("Recovered player knowledge {}: {}", id, read.problems());
			}
			result.players.put(id, read.knowledge());
		}
		return result;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag root) {
		if (unreadable != null) {
			return unreadable.m_6426_();
		}
		ListTag rows = new ListTag();
		players.forEach((id, knowledge) -> {
			CompoundTag row = new CompoundTag();
			row.m_128362_("uuid", id);
			row.m_128365_("knowledge", KnowledgeNbt.write(knowledge));
				rows.add(row);
		});
		root.m_128405_("version", 1);
		root.m_128365_("players", rows);
		return root;
	}

	private KnowledgeSavedData preserveUnreadable(CompoundTag original) {
		unreadable = original.m_6426_();
		// Rows read before the failure are discarded, so no partial container is kept.
		players.clear();
		VelleNix.LOGGER.error("TC4 knowledge file has an unsupported or malformed player "
				+ "container; preserving it without changes");
		return this;
	}

	private void requireWritable() {
		if (unreadable != null) {
			throw new IllegalStateException("TC4 knowledge file requires format recovery before editing");
		}
	}
}
