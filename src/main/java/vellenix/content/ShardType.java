/*
 * Lists the crystal shards and derives each one's names, colour and metadata from two fields: the
 * material name and, for the six primals, the aspect tag. path, name and the forge tag use the
 * material, while tint looks the aspect up in the aspect catalog.
 */
package vellenix.content;

import vellenix.aspect.TCAspects;

/**
 * The crystal shards: one for each primal aspect, in the primal order aer, ignis, aqua, terra,
 * ordo, perditio, then the balanced shard. The ordinal is TC4's shard metadata.
 */
public enum ShardType {
    /**
     * Order matters: metadata is the ordinal, so moving a constant changes the metadata of it and
     * every shard after it.
     */
    AIR("air", "aer"), FIRE("fire", "ignis"), WATER("water", "aqua"), EARTH("earth", "terra"), ORDER("order", "ordo"),
    ENTROPY("entropy", "perditio"), BALANCED("balanced", null);

    private final String material;
    /** The primal aspect's tag; null for the balanced shard. */
    private final String aspect;

    ShardType(String material, String aspect) {
        this.material = material;
        this.aspect = aspect;
    }

    /** The shard's colour, 0xRRGGBB: its primal's aspect colour; the balanced shard, holding all of them, is white. */
    public int tint() { return aspect == null ? 0xFFFFFF : TCAspects.catalog().require(aspect).color(); }

    /** The primal aspect's tag; null for the balanced shard. */
    public String aspect() { return aspect; }

    /** The material name under forge:shards/ (forge:shards/air); the balanced shard has no such tag. */
    public String material() { return material; }

    /** The shard item's registry path: air_shard ... balanced_shard. */
    public String path() { return material + "_shard"; }

    /** The shard item's name in English, or in Chinese when chinese is set. */
    public String name(boolean chinese) {
        // The switch must cover every constant, so a new shard does not compile until it has a
        // Chinese name here.
        if (chinese) return switch (this) {
            case AIR -> "风之碎片"; case FIRE -> "火之碎片"; case WATER -> "水之碎片"; case EARTH -> "地之碎片";
            case ORDER -> "秩序碎片"; case ENTROPY -> "混沌碎片"; case BALANCED -> "平衡碎片";
        };
        // The material with its first letter raised, so "entropy" gives "Entropy Shard".
        return Character.toUpperCase(material.charAt(0)) + material.substring(1) + " Shard";
    }

    /** TC4's shard metadata, which is the ordinal. */
    public int metadata() { return ordinal(); }
}
