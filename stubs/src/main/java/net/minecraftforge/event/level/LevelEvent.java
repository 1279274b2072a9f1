// Stand-in for Forge's LevelEvent (host): events about one level.
package net.minecraftforge.event.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) { this.level = level; }

    /** A LevelAccessor, as in Forge: listeners check whether it is a (server) Level. */
    public LevelAccessor getLevel() { return level; }

    /**
     * Posted as the level picks what may spawn naturally at a position: the pool of the biome there for
     * the category. Listeners add or remove rows; the spawner then picks from what is left.
     */
    public static class PotentialSpawns extends LevelEvent {
        private final MobCategory category;
        private final BlockPos pos;
        private final List<MobSpawnSettings.SpawnerData> list;

        public PotentialSpawns(Level level, MobCategory category, BlockPos pos, WeightedRandomList<MobSpawnSettings.SpawnerData> oldList) {
            super(level);
            this.category = category;
            this.pos = pos;
            this.list = new ArrayList<>(oldList.m_146338_());
        }

        public MobCategory getMobCategory() { return category; }
        public BlockPos getPos() { return pos; }
        public List<MobSpawnSettings.SpawnerData> getSpawnerDataList() { return Collections.unmodifiableList(list); }
        public void addSpawnerData(MobSpawnSettings.SpawnerData data) { list.add(data); }
    }

    /** Posted when a level is unloaded, for example as the server stops. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
