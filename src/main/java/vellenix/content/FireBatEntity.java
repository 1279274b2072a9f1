/*
 * Defines the fire bat as a Monster subclass: the constructor hands its type and level to Monster
 * and sets the inherited f_21364_ to 3, and attributes() supplies its attribute builder.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A fire bat: a small hostile bat of the Nether (see FireBatSpawning for where and when it spawns). */
public class FireBatEntity extends Monster {
    public FireBatEntity(EntityType<? extends FireBatEntity> type, Level level) {
        super(type, level);
        f_21364_ = 3;
    }

    /**
     * Starts from Monster's base builder from m_33035_, then sets f_22276_ to 5.0 and f_22281_ to
     * 2.0.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 5.0D).m_22268_(Attributes.f_22281_, 2.0D);
    }
}
