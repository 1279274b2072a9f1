/*
 * Declares a monster entity and the attribute set it is built with. attributes() extends Monster's
 * base set with three fixed values, and the constructor sets f_21364_ to 8 on every new instance.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A taintacle: a tentacle of the taint rooted where it rose; SmallTaintacleEntity is its short-lived kind. */
public class TaintacleEntity extends Monster {
    public TaintacleEntity(EntityType<? extends TaintacleEntity> type, Level level) {
        super(type, level);
        f_21364_ = 8;
    }

    /** Rooted: it cannot be knocked back. */
    public static AttributeSupplier.Builder attributes() {
        // Builds on Monster's base set, so any attribute not overridden here keeps its base value.
        // f_22278_ at 1.0 is the top of its range, which is what the rooting in the doc comment
        // rests on.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }
}
