/*
 * Lists the cluster kinds, each holding a material string used only to build its item tag id; TIN
 * gives forge:clusters/tin.
 */
package vellenix.content;

/** The native clusters ore purification gives, one for each ore the crucible doubles. */
public enum ClusterType {
    IRON("iron"), GOLD("gold"), COPPER("copper"), TIN("tin"), SILVER("silver"), LEAD("lead"), CINNABAR("cinnabar");

    private final String material;

    ClusterType(String material) { this.material = material; }

    /** The item tag id, forge:clusters/<material>. */
    public String tag() { return "forge:clusters/" + material; }
}
