// Stand-in for Forge's SpawnPlacementRegisterEvent (host): mod-bus event where mods give their entity types a natural spawn placement and rule.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    /** REPLACE puts the given placement and rule in place of any the type had. */
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // The operation is ignored here; Forge combines rules by it after the event.
        SpawnPlacements.register(type, placement, heightmap, predicate);
    }

    public enum Operation { REPLACE }
}
