/*
 * Builds an entity aspect resolver from the entity_aspects tables and entity_aspect_contributions
 * files so the editor can show an entity's default aspects. preview tries the resolver on facts
 * built from the id alone and falls back to the first table rule for that entity.
 */
package vellenix.aspect.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.entity.EntityAspectContributions;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityFacts;
import vellenix.aspect.sync.AspectDataSet;

/** Previews entity aspects from the entity_aspects and entity_aspect_contributions files. */
public class EditorEntityDefaults {
	private final EntityAspectResolver resolver;
	private final AspectCatalog catalog;

	public EditorEntityDefaults(AspectDataSet files, AspectCatalog catalog, Predicate<String> exists) {
		this.catalog = catalog;
		var rules = EntityAspectJson.tablesKnown(files.directory("entity_aspects").values(), catalog, exists);
		var contributions = new ArrayList<EntityAspectContributions.Entry>();
		files.directory("entity_aspect_contributions").values().forEach(json ->
			contributions.addAll(EntityAspectContributions.decode(json.getAsJsonObject(), exists)));
		this.resolver = new EntityAspectResolver(rules, catalog, new EntityAspectContributions(contributions, catalog));
	}

	public Optional<AspectAmounts> preview(String id) {
		// The player skips resolution: it starts from humanus 4, and only the resolver's minimums
		// are applied.
		if (id.equals("minecraft:player")) return Optional.of(resolver.applyMinimums(id, new AspectAmounts().add(catalog.require("humanus"), 4)));
		var facts = new EntityFacts(id, null, false, false, false, false, true, 0, "WOOD");
		Optional<EntityAspectResolver.Result> result = resolver.resolve(facts);
		if (result.isPresent()) return result.map(EntityAspectResolver.Result::aspects);
		// When resolution gives nothing, the first rule naming exactly this entity supplies its
		// amounts; if no rule does, the result is empty.
		return resolver.rules().stream().filter(r -> r.entity().equals(id)).findFirst().map(r -> r.amounts(catalog));
	}

	public List<EntityAspectRule> researchRules() { return resolver.rules(); }
}
