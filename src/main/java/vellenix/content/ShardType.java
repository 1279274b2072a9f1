package vellenix.content;

/**
 * The crystal shards: one for each primal aspect, in the primal order aer, ignis, aqua, terra,
 * ordo, perditio, then the balanced shard. The ordinal is TC4's shard metadata.
 */
public enum ShardType {
    AIR("air"), FIRE("fire"), WATER("water"), EARTH("earth"), ORDER("order"), ENTROPY("entropy"), BALANCED("balanced");

    private final String material;

    ShardType(String material) { this.material = material; }

    /** The material name under forge:shards/ (forge:shards/air); the balanced shard has no such tag. */
    public String material() { return material; }
}
