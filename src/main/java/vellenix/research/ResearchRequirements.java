/*
 * Names the requirement kinds that guidance rows use and normalizes research keys in links.
 */
package vellenix.research;

/** What a guidance row asks of the player, and the canonical form of research keys in links. */
public final class ResearchRequirements {
    private ResearchRequirements() {}

    /** RESEARCH: complete a research; ASPECT, ITEM, ENTITY: scan something giving the clue; WARP: gain warp. */
    public enum Kind { RESEARCH, ASPECT, ITEM, ENTITY, WARP }

    public record Requirement(Kind kind, String key) {}

    /** The mod's own keys carry no namespace, so "thaumcraft:KEY" is written "KEY"; other keys are kept. */
    public static String canonical(String key) {
        // Only the exact prefix is removed: thaumcraft:ALCHEMY becomes ALCHEMY, while
        // minecraft:stone and ALCHEMY stay as they are.
        return key.startsWith("thaumcraft:") ? key.substring("thaumcraft:".length()) : key;
    }
}
