/*
 * A fixed lookup from vanilla enchantment id to the tag of one aspect; callers get only that tag
 * and pair it with the praecantatio they add themselves. Ids must match whole, minecraft namespace
 * included, so an id given without its namespace finds nothing.
 */
package thaumcraft.api.aspects;

import java.util.Map;

/**
 * The aspect an enchantment lends to the item carrying it, one point per level. Every enchantment
 * also adds its levels as praecantatio; this table only names the aspect of its particular power.
 */
public final class EnchantmentAspects {
    /**
     * Map.ofEntries builds an immutable map and throws when the class loads if a key repeats, so
     * each enchantment may appear once; many enchantments sharing one aspect, as the telum rows
     * do, is allowed. The values are bare tags with no namespace.
     */
    private static final Map<String, String> SPECIAL = Map.ofEntries(
            Map.entry("minecraft:protection", "tutamen"),
            Map.entry("minecraft:fire_protection", "ignis"),
            Map.entry("minecraft:feather_falling", "volatus"),
            Map.entry("minecraft:blast_protection", "perditio"),
            Map.entry("minecraft:projectile_protection", "tutamen"),
            Map.entry("minecraft:respiration", "aer"),
            Map.entry("minecraft:aqua_affinity", "aqua"),
            Map.entry("minecraft:thorns", "telum"),
            Map.entry("minecraft:depth_strider", "aqua"),
            Map.entry("minecraft:frost_walker", "gelum"),
            Map.entry("minecraft:binding_curse", "vinculum"),
            Map.entry("minecraft:soul_speed", "spiritus"),
            Map.entry("minecraft:swift_sneak", "motus"),
            Map.entry("minecraft:sharpness", "telum"),
            Map.entry("minecraft:smite", "exanimis"),
            Map.entry("minecraft:bane_of_arthropods", "bestia"),
            Map.entry("minecraft:knockback", "motus"),
            Map.entry("minecraft:fire_aspect", "ignis"),
            Map.entry("minecraft:looting", "lucrum"),
            Map.entry("minecraft:sweeping", "telum"),
            Map.entry("minecraft:efficiency", "perfodio"),
            Map.entry("minecraft:silk_touch", "ordo"),
            Map.entry("minecraft:unbreaking", "tutamen"),
            Map.entry("minecraft:fortune", "lucrum"),
            Map.entry("minecraft:power", "telum"),
            Map.entry("minecraft:punch", "motus"),
            Map.entry("minecraft:flame", "ignis"),
            Map.entry("minecraft:infinity", "potentia"),
            Map.entry("minecraft:luck_of_the_sea", "lucrum"),
            Map.entry("minecraft:lure", "bestia"),
            Map.entry("minecraft:loyalty", "iter"),
            Map.entry("minecraft:impaling", "telum"),
            Map.entry("minecraft:riptide", "tempestas"),
            Map.entry("minecraft:channeling", "potentia"),
            Map.entry("minecraft:multishot", "telum"),
            Map.entry("minecraft:quick_charge", "motus"),
            Map.entry("minecraft:piercing", "telum"),
            Map.entry("minecraft:mending", "sano"),
            Map.entry("minecraft:vanishing_curse", "vacuos"));

    /**
     * Only static lookups, so instances are never made.
     */
    private EnchantmentAspects() {}

    /** The aspect tag for the enchantment id, or null when it has none (other mods' enchantments). */
    public static String special(String enchantmentId) {
        // The null test comes first because a Map.ofEntries map throws a NullPointerException on
        // get(null); an id missing from the table also gives null.
        return enchantmentId == null ? null : SPECIAL.get(enchantmentId);
    }
}
