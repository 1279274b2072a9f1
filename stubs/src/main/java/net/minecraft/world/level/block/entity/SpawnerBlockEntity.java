// Stand-in for Minecraft's SpawnerBlockEntity (host): keeps the entity type its spawner spawns; nothing is spawned here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnerBlockEntity extends BlockEntity {
    private ResourceLocation entity;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.MOB_SPAWNER, pos, state); }

    /** The spawner spawns this type from now on (the random would pick the next spawn's delay). */
    public void setEntityId(EntityType<?> type, RandomSource random) {
        entity = ForgeRegistries.ENTITY_TYPES.getKey(type);
        m_6596_();
    }

    /** As the game saves it: {SpawnData: {entity: {id: "<type>"}}}. */
    @Override protected void saveAdditional(CompoundTag tag) {
        // Writes only SpawnData, where Minecraft's spawner also saves its delays, counts, ranges
        // and spawn potentials.
        if (entity == null) return;
        CompoundTag id = new CompoundTag();
        id.m_128359_("id", entity.toString());
        CompoundTag data = new CompoundTag();
        data.m_128365_("entity", id);
        tag.m_128365_("SpawnData", data);
    }

    @Override public void load(CompoundTag tag) {
        String id = tag.m_128469_("SpawnData").m_128469_("entity").m_128461_("id");
        entity = id.isEmpty() ? null : new ResourceLocation(id);
    }
}
