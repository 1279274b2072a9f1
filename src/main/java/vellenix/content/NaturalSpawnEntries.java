/*
 * Factory for natural spawn-pool rows. It rejects any row that could never spawn before building
 * the SpawnerData, so bad registration values fail early with a message that names the problem.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** Rows the mod adds to the natural spawn pools. */
public final class NaturalSpawnEntries {
    private NaturalSpawnEntries() {
    }

    /**
     * A row spawning groups of minimum to maximum. Misc types never spawn naturally, and a weight
     * below 1 or a group range that is empty or starts below 1 could never spawn either, so each throws.
     */
    public static MobSpawnSettings.SpawnerData get(EntityType<?> type, int weight, int minimum, int maximum) {
        if (type.m_20674_() == MobCategory.MISC) throw new IllegalArgumentException("Misc entity types do not spawn naturally: " + type.m_20675_());
        // Example: weight 5 with group 2..1 throws because the range is empty, while weight 5 with
        // group 1..1 is a valid single-mob group.
        if (weight < 1 || minimum < 1 || maximum < minimum) {
            throw new IllegalArgumentException("Invalid spawn row: weight " + weight + ", group " + minimum + ".." + maximum);
        }
        return new MobSpawnSettings.SpawnerData(type, weight, minimum, maximum);
    }
}
