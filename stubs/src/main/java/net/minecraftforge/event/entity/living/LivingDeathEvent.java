// Stand-in for Forge's LivingDeathEvent (host): posted when a living entity dies.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class LivingDeathEvent extends Event {
    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}
