/*
 * Stronger cultist. It takes the cultist builder and sets the same three attributes again, so the
 * later values replace the earlier ones; the first goes from 20 to 150. The inherited field that
 * CultistEntity sets to 10 is raised to 50.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** The crimson cult's leader, whom the cultist portal sends at its twelfth wave. */
public class CultistLeaderEntity extends CultistEntity {
    public CultistLeaderEntity(EntityType<? extends CultistLeaderEntity> type, Level level) {
        super(type, level);
        f_21364_ = 50;
    }

    public static AttributeSupplier.Builder attributes() {
        return CultistEntity.attributes()
                .m_22268_(Attributes.f_22276_, 150.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22284_, 5.0D);
    }
}
