/*
 * Describes one research entry and the small records it is built from: mirror reference, note
 * seeds, item stack, icon, display and triggers. Compact constructors check identity strings,
 * ranges and which options are present. They also copy every collection, so each instance stays
 * fixed after it is built. Several shorter constructors each pass one default value on to the next
 * longer one, ending at the canonical form. The helper methods answer flag and mirror questions,
 * and Display.icon chooses the icon to draw at a given time.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.recipe.RecipeAspectData;

public record ResearchDefinition(
		String key, String category,
		Map<String, Integer> aspects, List<String> parents, List<String> hiddenParents,
		List<String> siblings, Set<Flag> flags, int complexity, int warp, Display display,
		Triggers triggers, List<String> parentsAny, NoteSeeds noteSeeds, Reference reference,
		Optional<ResearchNoteLayout> noteLayout, String modId, List<String> suggestedResearch) {

	/**
	 * Adds an empty suggestedResearch list. Each shorter overload below adds one more default in
	 * turn: modId, noteLayout, reference, noteSeeds, then parentsAny.
	 */
	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers, List<String> parentsAny,
			NoteSeeds noteSeeds, Reference reference, Optional<ResearchNoteLayout> noteLayout,
			String modId) {
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, parentsAny, noteSeeds, reference, noteLayout, modId, List.of());
	}

	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers, List<String> parentsAny,
			NoteSeeds noteSeeds, Reference reference,
			Optional<ResearchNoteLayout> noteLayout) {
		// The modid comes from ResearchOrigins.namespace of the key.
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, parentsAny, noteSeeds, reference, noteLayout,
				ResearchOrigins.namespace(key));
	}

	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers, List<String> parentsAny,
			NoteSeeds noteSeeds, Reference reference) {
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, parentsAny, noteSeeds, reference, Optional.empty());
	}

	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers, List<String> parentsAny,
			NoteSeeds noteSeeds) {
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, parentsAny, noteSeeds, Reference.EMPTY);
	}

	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers, List<String> parentsAny) {
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, parentsAny, NoteSeeds.EMPTY);
	}

	public ResearchDefinition(
			String key, String category, Map<String, Integer> aspects, List<String> parents,
			List<String> hiddenParents, List<String> siblings, Set<Flag> flags, int complexity,
			int warp, Display display, Triggers triggers) {
		this(key, category, aspects, parents, hiddenParents, siblings, flags, complexity, warp,
				display, triggers, List.of());
	}

	public ResearchDefinition {
		// The key must be 1–128 characters from letters, digits and _:./- and must not contain
		// "..". So "core:alchemy/base" passes and "a/../b" fails.
		if (key == null || key.length() > 128 || key.contains("..") || !key.matches("[A-Za-z0-9_:./-]+"))
			throw new IllegalArgumentException("Invalid research identity");
		if (category == null || category.isBlank()) throw new IllegalArgumentException("Invalid research identity");
		// Wraps a LinkedHashMap copy, so the aspects keep their insertion order and cannot be
		// changed.
		aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
		parents = List.copyOf(parents); hiddenParents = List.copyOf(hiddenParents);
		parentsAny = List.copyOf(parentsAny); siblings = List.copyOf(siblings);
		// List.copyOf and Set.copyOf reject null collections and null elements, so a null list
		// argument fails here.
		flags = Set.copyOf(flags); suggestedResearch = List.copyOf(suggestedResearch);
		Objects.requireNonNull(display); Objects.requireNonNull(triggers);
		Objects.requireNonNull(noteSeeds);
		Objects.requireNonNull(reference); Objects.requireNonNull(noteLayout);
		if (modId == null || !modId.matches("[a-z0-9_.-]+"))
			throw new IllegalArgumentException("Invalid research source modid");
		// Complexity must be in 0–3 and warp must not be negative.
		if (complexity < 0 || complexity > 3 || warp < 0) throw new IllegalArgumentException("Invalid research values");
	}

	public boolean mirror() { return reference.target().isPresent(); }
	public boolean tutorial() { return has(Flag.TUTORIAL); }
	public boolean guide() { return has(Flag.GUIDE); }
	/**
	 * Mirrors and tutorials are left out of progress counts.
	 */
	public boolean countsForProgress() { return !mirror() && !tutorial(); }
	public boolean has(Flag flag) { return flags.contains(flag); }

	/**
	 * Declaration order sets the flag that each field in ResearchCatalog.decodeEntry maps to.
	 */
	public enum Flag { SPECIAL, SECONDARY, ROUND, STUB, VIRTUAL, CONCEALED, HIDDEN, LOST, AUTO_UNLOCK, TUTORIAL, GUIDE }

	/**
	 * target names the entry this one mirrors. parentMirrors maps parent keys to the entries drawn
	 * in their place.
	 */
	public record Reference(Optional<String> target, Map<String, String> parentMirrors) {

		public static final Reference EMPTY = new Reference(Optional.empty(), Map.of());

		public Reference {
			Objects.requireNonNull(target);
			parentMirrors = Map.copyOf(parentMirrors);
		}
	}

	public record NoteSeeds(List<String> inner, List<String> negative) {

		public static final NoteSeeds EMPTY = new NoteSeeds(List.of(), List.of());

		public NoteSeeds {
			inner = List.copyOf(inner);
			negative = List.copyOf(negative);
		}

		public boolean empty() { return inner.isEmpty() && negative.isEmpty(); }
	}

	public record Stack(RecipeAspectData.Key key, int count, boolean damageable,
			Optional<String> nbt, Optional<String> ore) {
		public Stack {
			Objects.requireNonNull(key); Objects.requireNonNull(nbt); Objects.requireNonNull(ore);
			if (count < 1) throw new IllegalArgumentException("Research icon/trigger must contain an item");
		}

		/**
		 * Parses the stored nbt string with LegacyStackNbt.read each time it is called.
		 */
		public Optional<CompoundTag> tag() { return nbt.map(LegacyStackNbt::read); }
	}

	public record Icon(Optional<String> resource, Optional<Stack> item, Optional<String> aspect) {

		public Icon(Optional<String> resource, Optional<Stack> item) {
			this(resource, item, Optional.empty());
		}

		/**
		 * Exactly one of resource, item or aspect must be present. With both resource and item
		 * present the count is 2, and the constructor throws.
		 */
		public Icon {
			Objects.requireNonNull(resource); Objects.requireNonNull(item);
			Objects.requireNonNull(aspect);
			int present = (resource.isPresent() ? 1 : 0) + (item.isPresent() ? 1 : 0)
					+ (aspect.isPresent() ? 1 : 0);
			if (present != 1) throw new IllegalArgumentException("An icon needs one texture, item or aspect");
		}
	}

	public record Display(int column, int row, Optional<String> iconResource,
			Optional<Stack> iconItem, int pageCount, List<Icon> icons, Optional<String> iconAspect) {
		public Display(int column, int row, Optional<String> iconResource,
				Optional<Stack> iconItem, int pageCount) {
			this(column, row, iconResource, iconItem, pageCount, List.of(), Optional.empty());
		}

		public Display(int column, int row, Optional<String> iconResource,
				Optional<Stack> iconItem, int pageCount, List<Icon> icons) {
			this(column, row, iconResource, iconItem, pageCount, icons, Optional.empty());
		}

		public Display {
			Objects.requireNonNull(iconResource); Objects.requireNonNull(iconItem);
			// An empty icons list leaves selection to the single-icon fields below.
			Objects.requireNonNull(iconAspect); icons = List.copyOf(icons);
			if (pageCount < 0) throw new IllegalArgumentException("Negative page count");
		}

		// Cycles through the icon list once per second; otherwise falls back to item, aspect, then texture.
		public Optional<Icon> icon(long time) {
			// floorMod keeps the index non-negative for negative time. With 2 icons, 2500 gives
			// index 0 and 3500 gives 1; -1500 divides to -1, so it also gives 1.
			if (!icons.isEmpty()) return Optional.of(icons.get(Math.floorMod(time / 1_000L, icons.size())));
			if (iconItem.isPresent()) return Optional.of(new Icon(Optional.empty(), iconItem, Optional.empty()));
			if (iconAspect.isPresent())
				return Optional.of(new Icon(Optional.empty(), Optional.empty(), iconAspect));
			// Returns empty when no icon source is set.
			return iconResource.map(value ->
					new Icon(Optional.of(value), Optional.empty(), Optional.empty()));
		}
	}

	public record Triggers(Optional<List<Stack>> items, Optional<List<String>> entities,
			Optional<List<String>> aspects) {
		public Triggers {
			// Each list is copied only if it is present.
			items = items.map(List::copyOf); entities = entities.map(List::copyOf);
			aspects = aspects.map(List::copyOf);
		}
		/**
		 * An empty list that was given still counts as present.
		 */
		public boolean present() { return items.isPresent() || entities.isPresent() || aspects.isPresent(); }
	}
}
