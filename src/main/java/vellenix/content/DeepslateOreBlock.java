/*
 * Maps legacy ore metadata 0 to 7 to registry paths. 0 and 7 are named ores, 1 to 6 take the
 * material of ShardType entry metadata minus 1, and the deepslate name puts deepslate_ before the
 * stone one.
 */
package vellenix.content;

/** A legacy ore set in deepslate: the same metadata, drops and tags as its stone ore, under a deepslate_ name. */
public class DeepslateOreBlock extends LegacyOreBlock {
    public DeepslateOreBlock(int metadata) {
        super(metadata);
    }

    /** The stone ore's registry path of a metadata: cinnabar_ore, air_infused_stone ... entropy_infused_stone, amber_ore. */
    public static String stoneName(int metadata) {
        if (metadata == 0) return "cinnabar_ore";
        if (metadata == 7) return "amber_ore";
        // Reached only by 1 to 6 or out-of-range values, which throw. Example: 3 gives the third
        // ShardType's material followed by _infused_stone.
        if (metadata < 0 || metadata > 7) throw new IllegalArgumentException("No legacy ore " + metadata);
        return ShardType.values()[metadata - 1].material() + "_infused_stone";
    }

    /** The deepslate ore's registry path: deepslate_ before the stone ore's. */
    public static String name(int metadata) {
        return "deepslate_" + stoneName(metadata);
    }
}
