/*
 * A monster whose single size value drives its f_22276_, its f_22281_ and f_21364_. setSlimeSize
 * applies all of them together, and the size is saved and loaded with the entity's tag under Size.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A slime of flux goo; it grows by soaking up goo (FluxGooBlock), and its size sets its health and the damage it deals. */
public class ThaumicSlimeEntity extends Monster {
    /**
     * Starts at 1, which matches the base attributes of 1 and 1 set in attributes().
     */
    private int size = 1;

    public ThaumicSlimeEntity(EntityType<? extends ThaumicSlimeEntity> type, Level level) {
        super(type, level);
        f_21364_ = 1;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 1.0D).m_22268_(Attributes.f_22281_, 1.0D);
    }

    public int slimeSize() {
        return size;
    }

    /** At least 1. Health becomes size squared and is refilled; the attack deals size. */
    public void setSlimeSize(int value) {
        // Clamped, so zero and negative values end up as size 1; that includes a missing Size tag,
        // which m_128451_ reads as 0.
        size = Math.max(1, value);
        // Size 3 gives 9 health, 3 damage and f_21364_ of 3.
        m_21051_(Attributes.f_22276_).m_22100_(size * size);
        m_21051_(Attributes.f_22281_).m_22100_(size);
        m_21153_(m_21233_());
        f_21364_ = size;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored beside the superclass data so that m_7378_ can read it back before that data.
        tag.m_128405_("Size", size);
    }

    /** The size is restored before the health the superclass reads, so a saved health above 1 is kept. */
    @Override
    public void m_7378_(CompoundTag tag) {
        setSlimeSize(tag.m_128451_("Size"));
        super.m_7378_(tag);
    }
}
