/*
 * Each client tick, turns a wisp's aspect colour into dust particle options and spawns two motes
 * around the wisp's middle. The colour comes from the aspect catalog, looked up by the wisp's tag;
 * when nothing matches, nothing is spawned.
 */
package vellenix.client;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import vellenix.aspect.TCAspects;
import vellenix.content.WispEntity;

/** Client-side looks of a wisp: the glow it sheds in its aspect's colour. */
public final class WispRenderer {
	private WispRenderer() {}

	/**
	 * Called every client tick. A wisp whose aspect is not rolled yet, or unknown here, sheds
	 * nothing, since it has no colour.
	 */
	public static void effects(WispEntity wisp) {
		var aspect = TCAspects.catalog().find(wisp.aspectTag());
		if (aspect.isEmpty()) return;
		int color = aspect.get().color();
		// The packed RGB is split into channels scaled to 0..1; for 0x3366CC that gives 0.2, 0.4
		// and 0.8.
		var dust = new DustParticleOptions(new Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F), 1.0F);
		Level level = wisp.m_9236_();
		// The wisp's position raised by half its height, so the motes gather around its middle
		// rather than its feet.
		Vec3 centre = wisp.m_20182_().m_82520_(0.0D, wisp.m_20206_() / 2.0D, 0.0D);
		// Two motes a tick, scattered within the wisp's box and drifting slowly upwards.
		for (int i = 0; i < 2; i++) {
			// Each offset is the random value doubled, less one, times half the width. Half the
			// width is used on all three axes, the vertical one too, not the height.
			double spread = wisp.m_20205_() / 2.0D;
			level.m_7106_(dust,
					centre.f_82479_ + (wisp.m_217043_().m_188500_() * 2.0D - 1.0D) * spread,
					centre.f_82480_ + (wisp.m_217043_().m_188500_() * 2.0D - 1.0D) * spread,
					centre.f_82481_ + (wisp.m_217043_().m_188500_() * 2.0D - 1.0D) * spread,
					0.0D, 0.02D, 0.0D);
		}
	}
}
