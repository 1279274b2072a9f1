/*
 * Turns EntityFacts into aspect amounts and a scan identity. matching filters the rules and puts
 * any-variant rules first. resolve walks them: a merge_base rule merges into the amounts so far,
 * and any other rule starts over. The identity is the legacy name of the last restarting rule plus
 * the qualifiers of every rule after it. The result finally passes through the contributions.
 * legacyName repeats the same choice without building amounts.
 */
package vellenix.aspect.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/**
 * Resolves entity facts to aspects and a TC4 scan identity from the entity_aspects rules, then
 * lays the contributions on top.
 */
public class EntityAspectResolver {
    /** The identity is the TC4 scan key: legacy name plus the qualifiers of the rules applied. */
    public record Result(AspectAmounts aspects, String legacyIdentity) {
        /** TC4 compared entity scans by the hash of their identity string. */
        public int scanHash() { return legacyIdentity.hashCode(); }
    }

    private static final String PLAYER = "minecraft:player";
    private static final String PLAYER_LEGACY_NAME = "Player";

    private final EntityAspectJson.Tables tables;
    private final AspectCatalog catalog;
    private final EntityAspectContributions contributions;

    public EntityAspectResolver(EntityAspectJson.Tables tables, AspectCatalog catalog, EntityAspectContributions contributions) {
        this.tables = tables;
        this.catalog = catalog;
        this.contributions = contributions;
    }

    /**
     * Empty when no rule matches. Players bypass the tables: every player is humanus 4, told apart
     * by name, so one without a name resolves to nothing.
     */
    public Optional<Result> resolve(EntityFacts facts) {
        if (facts.type().equals(PLAYER)) {
            if (facts.playerName() == null) return Optional.empty();
            // Player results still pass through contribute, so contribution entries for
            // minecraft:player apply to them.
            return Optional.of(contribute(facts, new Result(new AspectAmounts().add(catalog.require("humanus"), 4),
                    PLAYER_LEGACY_NAME + "_" + facts.playerName())));
        }
        List<EntityAspectRule> matching = matching(facts);
        if (matching.isEmpty()) return Optional.empty();
        // Both start as null, and the first matching rule always creates them because matching is
        // not empty.
        AspectAmounts aspects = null;
        StringBuilder identity = null;
        for (EntityAspectRule rule : matching) {
            // The first rule has nothing to merge into. A replacing rule also restarts the
            // identity, so the identity names what the aspects stand for.
            if (aspects == null || !rule.mergeBase()) {
                aspects = new AspectAmounts();
                identity = new StringBuilder(rule.legacyName());
            }
            // Example: a pig rule (legacy name Pig, no qualifier, bestia 2) followed by a
            // merge_base baby rule (qualifier "_baby", victus 1) gives bestia 2, victus 1 and the
            // identity Pig_baby. A non-merging baby rule would drop bestia and start the identity
            // from its own legacy name.
            aspects.merge(rule.amounts(catalog));
            identity.append(rule.legacyQualifier());
        }
        return Optional.of(contribute(facts, new Result(aspects, identity.toString())));
    }

    /** Keeps the identity; the contributions only change the aspects. */
    public Result contribute(EntityFacts facts, Result result) {
        return new Result(contributions.apply(facts, result.aspects()), result.legacyIdentity());
    }

    /** The legacy name of the rule the identity starts from, as resolve() picks it. */
    public Optional<String> legacyName(EntityFacts facts) {
        if (facts.type().equals(PLAYER)) return Optional.of(PLAYER_LEGACY_NAME);
        String name = null;
        // Same choice as resolve: the last rule that does not merge, or else the first rule, names
        // the identity.
        for (EntityAspectRule rule : matching(facts)) if (name == null || !rule.mergeBase()) name = rule.legacyName();
        return Optional.ofNullable(name);
    }

    public List<EntityAspectRule> rules() { return tables.rules(); }

    public AspectAmounts applyMinimums(String id, AspectAmounts amounts) { return contributions.minimums(id, amounts); }

    /**
     * Extra rules go after the loaded ones, so inferred rules that do not merge replace the
     * authored base. This resolver is left unchanged.
     */
    public EntityAspectResolver withAdditional(List<EntityAspectRule> extra) {
        List<EntityAspectRule> all = new ArrayList<>(tables.rules());
        all.addAll(extra);
        // The new resolver gets new tables but shares the catalog and contributions with this one.
        return new EntityAspectResolver(new EntityAspectJson.Tables(all), catalog, contributions);
    }

    /**
     * Rules for "any" come first, then the variant rules, each in file order, so a variant is
     * applied on top of the plain entity.
     */
    private List<EntityAspectRule> matching(EntityFacts facts) {
        return tables.rules().stream().filter(rule -> rule.matches(facts))
                .sorted(Comparator.comparingInt(rule -> rule.variant().equals(EntityAspectRule.ANY) ? 0 : 1)).toList();
    }
}
