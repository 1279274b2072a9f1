/*
 * Describes one rule that gives aspect quantities to an entity type, optionally narrowed to a
 * variant, and validates the rule when it is built. matches tests the rule against an EntityFacts
 * snapshot. holds reads the variant name against those facts. checkVariant refuses any variant
 * that holds could not read, so holds never meets an unknown name at run time. amounts turns the
 * stored quantities into catalog aspects.
 */
package vellenix.aspect.entity;

import java.util.List;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemAspectRule;

/**
 * One entity_aspects row: the aspects of an entity type, or of one variant of it. The legacy
 * name and qualifier make up the TC4 scan identity; mergeBase says whether the row is merged
 * into the rows before it or replaces them.
 */
public record EntityAspectRule(
        String entity,
        String legacyName,
        String variant,
        String legacyQualifier,
        boolean mergeBase,
        List<ItemAspectRule.Quantity> aspects) {

    /**
     * The variant that holds for every entity of the type.
     */
    public static final String ANY = "any";

    public EntityAspectRule {
        // The list is copied before anything else is checked, so later changes to the caller's
        // list never reach the rule; a null list throws here.
        aspects = List.copyOf(aspects);
        // Ids must be lowercase namespace:path, as everywhere else in the aspect data.
        if (entity == null || !entity.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid entity id: " + entity);
        if (legacyName == null || legacyName.isBlank()) throw new IllegalArgumentException("Missing legacy name for " + entity);
        if (legacyQualifier == null) throw new IllegalArgumentException("Missing legacy qualifier for " + entity);
        // Validating here lets holds assume that every stored variant is one of the forms it
        // reads.
        checkVariant(variant);
    }

    public boolean matches(EntityFacts facts) {
        // Both the type and the variant must hold: a rule for "minecraft:creeper" with variant
        // "creeper_powered" matches only a powered creeper.
        return entity.equals(facts.type()) && holds(variant, facts);
    }

    /** Aspects the catalog cannot find are skipped, and repeats of one aspect are merged. */
    public AspectAmounts amounts(AspectCatalog catalog) {
        var result = new AspectAmounts();
        aspects.forEach(quantity -> catalog.find(quantity.aspect()).ifPresent(aspect -> result.merge(aspect, quantity.amount())));
        return result;
    }

    /**
     * Variants name the facts an entity can differ by: "any", "baby", "zombie_villager",
     * "creeper_swelling", "creeper_powered", "oak_boat", "pech_profession:<number>" and
     * "golem_material:<name>". Contributions use the same names.
     */
    static boolean holds(String variant, EntityFacts facts) {
        return switch (variant) {
            case ANY -> true;
            case "baby" -> facts.baby();
            case "zombie_villager" -> facts.zombieVillager();
            case "creeper_swelling" -> facts.creeperSwelling();
            case "creeper_powered" -> facts.creeperPowered();
            case "oak_boat" -> facts.oakBoat();
            // Any other name passed checkVariant as one of the two prefixed forms, so a name
            // without the pech prefix is read as golem_material. "golem_material:iron" compares
            // "iron" with the facts' material, and "pech_profession:2" compares 2 with the
            // profession.
            default -> variant.startsWith("pech_profession:")
                    ? Integer.parseInt(variant.substring("pech_profession:".length())) == facts.pechProfession()
                    : variant.substring("golem_material:".length()).equals(facts.golemMaterial());
        };
    }

    static void checkVariant(String variant) {
        if (variant == null) throw new IllegalArgumentException("Missing entity variant");
        switch (variant) {
            case ANY, "baby", "zombie_villager", "creeper_swelling", "creeper_powered", "oak_boat" -> {}
            default -> {
                // At most nine digits with no leading zero keeps the number within int, so
                // parseInt in holds cannot overflow. Negative numbers and an empty material are
                // refused, so the -1 and "" of EntityFacts never match a rule.
                if (!variant.matches("pech_profession:(0|[1-9][0-9]{0,8})") && !variant.matches("golem_material:[A-Za-z0-9_.:/-]+"))
                    throw new IllegalArgumentException("Unknown entity variant: " + variant);
            }
        }
    }
}
