package vellenix.content;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/** A golem: its configuration is saved with it, and it walks with the golem door navigation. */
public class GolemEntity extends PathfinderMob {
	/** A golem that was never configured loads like one saved with no golem data: straw, no core. */
	private GolemConfiguration configuration = GolemConfiguration.load(new CompoundTag());
	/** The legs of the current trip, as the task route published them; empty between trips. */
	private List<Path> taskRoute = List.of();

	public GolemEntity(EntityType<? extends GolemEntity> type, Level level) {
		super(type, level);
	}

	/** Health and speed come from the configuration; these are the values it starts from. */
	public static AttributeSupplier.Builder attributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22277_, 32.0D);
	}

	public GolemConfiguration configuration() {
		return configuration;
	}

	public void taskRoute(List<Path> legs) {
		taskRoute = List.copyOf(legs);
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		return new GolemDoorNavigation(this, level);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		configuration.save(tag);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		configuration = GolemConfiguration.load(tag);
	}
}
