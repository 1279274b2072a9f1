/*
 * Builds the guidance shown for a blocked research entry on the client. view returns the empty
 * result unless guidance is enabled, the entry is blocked and item aspects are ready. It then
 * picks the first case that applies: free requirement rows, the current requirement path, or an
 * aspect-cost prompt. rows is passed to ResearchGuidance.options as its row source. It memoizes
 * resolved rows per research key in a static cache that is cleared whenever the bundled catalog
 * instance or the client item-aspect version changes.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

import vellenix.aspect.TCAspects;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchGuidance;
import vellenix.research.ResearchRequirementData;
import vellenix.research.ResearchRequirements;

public class ClientResearchGuidance {
	public record View(List<Component> lines, List<ResearchBookHint.Cost> costs, ResearchRequirementData.Entry current) {
		/**
		 * Copying both lists keeps the view unmodifiable even if the caller later changes the
		 * lists it passed in.
		 */
		public View { lines = List.copyOf(lines); costs = List.copyOf(costs); }
	}
	/**
	 * Shared "no guidance" result; each early exit in view returns this one instance.
	 */
	private static final View EMPTY = new View(List.of(), List.of(), null);
	private static final Map<String, List<ResearchRequirementData.Entry>> CACHE = new HashMap<>();
	/**
	 * Catalog instance and aspect version the cache was filled for; a mismatch in either clears
	 * the cache before the next lookup.
	 */
	private static ResearchCatalog catalog;
	private static int version = -1;
	public static View view(ResearchDefinition research) { return view(research, true); }
	public static View view(ResearchDefinition research, boolean bookControls) {
		var knowledge = ClientKnowledge.displaySnapshot().orElse(null);
		var currentCatalog = ResearchCatalogs.bundled();
		if (!ResearchGuidance.enabled() || !ResearchGuidance.blocked(research, knowledge, currentCatalog) || !ClientItemAspects.ready())
			return EMPTY;
		var options = ResearchGuidance.options(research, knowledge, currentCatalog, ClientResearchGuidance::rows);
		if (!options.free().isEmpty()) {
			var lines = new ArrayList<Component>();
			// Every free row is shown at depth 1, but only the first may carry the jump suffix,
			// and that first row becomes the view's current entry.
			for (int i = 0; i < options.free().size(); i++)
				lines.add(line(options.free().get(i), 1, bookControls && i == 0));
			return new View(lines, List.of(), options.free().get(0));
		}
		if (!ResearchGuidance.eligible(research, knowledge, currentCatalog))
			return EMPTY;
		var current = options.current(research.key(), knowledge);
		if (current.isPresent()) {
			var path = current.get();
			var row = path.condition();
			return new View(
					List.of(line(row, path.depth(), bookControls &&
							row.requirement().kind() == ResearchRequirements.Kind.RESEARCH)),
					List.of(),
					row
			);
		}
		// Fallback when no path is current: shown only with book controls, it lists each cost
		// aspect at amount 1 with whether the player knows it and the pool amount held.
		if (bookControls && !options.paths().isEmpty()) {
			var costs = ResearchGuidance.cost(research).stream().map(tag -> {
				var aspect = TCAspects.catalog().require(tag);
				return new ResearchBookHint.Cost(tag, 1, knowledge.knows(aspect), knowledge.poolAmount(aspect));
			}).toList();
			return new View(List.of(Component.m_237115_("thaumcraft.guidance.listen")), costs, null);
		}
		return EMPTY;
	}
	private static Component line(ResearchRequirementData.Entry row, int depth, boolean jump) {
		var line = row.prerequisite(depth).m_6881_();
		if (jump) line.m_7220_(Component.m_237115_("thaumcraft.guidance.jump"));
		return line;
	}
	public static List<ResearchRequirementData.Entry> rows(ResearchDefinition research) {
		var currentCatalog = ResearchCatalogs.bundled();
		// Catalogs are compared by identity, so a new catalog object resets the cache even if its
		// content is equal.
		if (catalog != currentCatalog || version != ClientItemAspects.version()) {
			catalog = currentCatalog; version = ClientItemAspects.version(); CACHE.clear();
		}
		return CACHE.computeIfAbsent(research.key(), key -> {
			var data = ClientItemAspects.calculation();
			return ResearchRequirementData.resolve(research, data, data.blocks(), data.entities().researchRules());
		});
	}
}
