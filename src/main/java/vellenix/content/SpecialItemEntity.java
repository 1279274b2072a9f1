/*
 * Defines an item entity that differs from ItemEntity only in the override below; the constructor
 * just forwards the entity type and level unchanged.
 */
package vellenix.content;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/** A dropped item nothing destroys (fire, lava, explosions, cactus): the cultist portal's pearl drops as one. */
public class SpecialItemEntity extends ItemEntity {
    public SpecialItemEntity(EntityType<? extends SpecialItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Answers false for any source and amount, without calling super.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
