/*
 * Carries the per-entity facts that EntityAspectRule.holds reads to pick variant rules, whether
 * they come from a live entity or are built for a type with no entity behind it.
 */
package vellenix.aspect.entity;

/**
 * What an entity's aspects depend on, read off a live entity or fixed for a preview. Live
 * entities use a null player name, -1 and "" for the fields that do not apply to them.
 */
public record EntityFacts(
        String type,
        String playerName,
        boolean baby,
        boolean zombieVillager,
        boolean creeperSwelling,
        boolean creeperPowered,
        boolean oakBoat,
        int pechProfession,
        String golemMaterial) {

    /**
     * Facts for a type with no live entity behind it, such as a spawn egg. Profession and material
     * take the live "does not apply" values, so only rules without those variants match.
     */
    public EntityFacts(String type, String playerName, boolean baby, boolean zombieVillager,
            boolean creeperSwelling, boolean creeperPowered, boolean oakBoat) {
        // -1 and "" can never equal a validated profession or material, because checkVariant
        // allows neither.
        this(type, playerName, baby, zombieVillager, creeperSwelling, creeperPowered, oakBoat, -1, "");
    }
}
