/*
 * Defines a monster with fixed base attributes and one saved flag, villager, which is written on
 * save and read back on load.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A brainy zombie; a villager one, saved as "IsVillager", counts as a zombie villager. */
public class BrainyZombieEntity extends Monster {
	/**
	 * Nothing in this class sets it except loading, so a freshly made zombie is not a villager
	 * until saved data says so.
	 */
	private boolean villager;

	public BrainyZombieEntity(EntityType<? extends BrainyZombieEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder attributes() {
		// Overrides three base monster attributes with 25, 5 and 0.23; the rest keep the monster
		// defaults.
		return Monster.m_33035_().m_22268_(Attributes.f_22276_, 25.0D).m_22268_(Attributes.f_22281_, 5.0D).m_22268_(Attributes.f_22279_, 0.23D);
	}

	public boolean villager() {
		return villager;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The key here and in m_7378_ must match exactly, or the flag is lost across a save and
		// reload.
		tag.m_128379_("IsVillager", villager);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		villager = tag.m_128471_("IsVillager");
	}
}
