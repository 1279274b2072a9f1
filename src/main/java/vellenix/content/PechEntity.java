/*
 * Monster whose only extra state is an integer profession, saved and loaded under "Profession". No
 * code here sets the field, so in this class it changes only when the entity is loaded.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A pech. Its profession, saved as "Profession", decides which pech kind it is. */
public class PechEntity extends Monster {
	private int profession;

	public PechEntity(EntityType<? extends PechEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder attributes() {
		return Monster.m_33035_().m_22268_(Attributes.f_22276_, 30.0D).m_22268_(Attributes.f_22281_, 6.0D).m_22268_(Attributes.f_22279_, 0.25D);
	}

	public int profession() {
		return profession;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("Profession", profession);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// A missing key reads as 0, so a pech saved without a profession loads with profession 0.
		profession = tag.m_128451_("Profession");
	}
}
