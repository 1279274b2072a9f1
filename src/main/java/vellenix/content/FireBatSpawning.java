/*
 * Adds fire bats to monster spawn pools and gates each actual spawn attempt. potentialSpawns
 * handles a spawn-pool event: it asks weight for a value based on the biome at the position and
 * the date, picks a group size, and appends one entry unless the pool already holds a fire bat.
 * maySpawn is the separate per-position check. Both paths read the same config switch, so turning
 * it off stops new pool entries and also fails that check.
 */
package vellenix.content;

import java.time.MonthDay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.event.level.LevelEvent;

import vellenix.config.TCConfig;

public class FireBatSpawning {
    private FireBatSpawning() {
    }

    public static void potentialSpawns(final LevelEvent.PotentialSpawns event) {
        // Uses today's date; the overload below takes the date as a parameter so callers can fix
        // it.
        potentialSpawns(event, MonthDay.now());
    }

    static void potentialSpawns(final LevelEvent.PotentialSpawns event, final MonthDay date) {
        if (event.getMobCategory() != MobCategory.MONSTER || !TCConfig.SERVER.spawns(TCConfig.SpawnKind.FIRE_BATS)) return;
        final var biome = event.getLevel().m_204166_(event.getPos());
        final int weight = weight(biome, date);
        if (weight <= 0) return;
        final boolean nether = biome.m_203656_(BiomeTags.f_207612_);
        // Nether-tagged biomes give fixed groups of 4, except f_48201_, which gives exactly 1 if
        // it carries the tag; any other biome gives groups of 1 to 2.
        final int minimum = nether && !biome.m_203565_(Biomes.f_48201_) ? 4 : 1;
        final int maximum = nether ? minimum : 2;
        // Skip if the pool already holds a fire bat entry.
        if (event.getSpawnerDataList().stream().anyMatch(row -> row.f_48404_ == TCEntities.FIRE_BAT.get())) return;
        event.addSpawnerData(NaturalSpawnEntries.get(TCEntities.FIRE_BAT.get(), weight, minimum, maximum));
    }

    static int weight(final Holder<Biome> biome, final MonthDay date) {
        // Order matters: f_48201_ is tested before the nether tag, so it gets weight 1 instead of
        // 41. A non-nether biome gets a weight only on MonthDay.of(10, 31), and only when it
        // carries one of the three tags or is f_48202_.
        if (biome.m_203565_(Biomes.f_48201_)) return 1;
        if (biome.m_203656_(BiomeTags.f_207612_)) return 41;
        if (!date.equals(MonthDay.of(10, 31))) return 0;
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203565_(Biomes.f_48202_)
            || biome.m_203656_(BiomeTags.f_207609_) || biome.m_203656_(BiomeTags.f_207610_)) return 5;
        return 0;
    }

    public static boolean maySpawn(final EntityType<FireBatEntity> type, final ServerLevelAccessor level, final MobSpawnType reason,
                                   final BlockPos pos, final RandomSource random) {
        // m_188503_(7) draws 0 to 6, so a light value of 0 always passes, 7 or more always fails,
        // and 3 passes for four draws in seven.
        return TCConfig.SERVER.spawns(TCConfig.SpawnKind.FIRE_BATS) && level.m_46791_() != Difficulty.PEACEFUL
            // Darker positions are more likely to pass the light check.
            && (level.m_46803_(pos) <= random.m_188503_(7) && Mob.m_217057_(type, level, reason, pos, random));
    }
}
