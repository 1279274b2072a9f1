/*
 * Base hostile mob for cultists. The constructor sets one inherited field to 10, and attributes()
 * layers three attribute values over the standard monster set. CultistLeaderEntity starts from
 * this builder and sets the same three again.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A cultist of the crimson cult; knights and clerics are both this class, told apart by their entity type. */
public class CultistEntity extends Monster {
    public CultistEntity(EntityType<? extends CultistEntity> type, Level level) {
        super(type, level);
        f_21364_ = 10;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }
}
