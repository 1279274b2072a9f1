// Stand-in for Minecraft's MobSpawnSettings (host): a biome's natural spawns; only its pool rows here.
package net.minecraft.world.level.biome;

import net.minecraft.util.random.Weight;
import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    private MobSpawnSettings() {}

    /** One row of a spawn pool: the type, its weight and the size of the groups it spawns in. */
    public static class SpawnerData {
        public final EntityType<?> f_48404_; // type
        public final int f_48405_; // minCount
        public final int f_48406_; // maxCount
        private final Weight weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            // Kept as given; the game's SpawnerData swaps a type of the MISC category for the pig.
            this.f_48404_ = type;
            this.weight = Weight.m_146282_(weight);
            this.f_48405_ = minCount;
            this.f_48406_ = maxCount;
        }

        public Weight m_142631_() { return weight; } // getWeight
    }
}
