package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's sound events; each id is its sounds.json key under the thaumcraft namespace. */
public final class TCSounds {
	private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thaumcraft");

	public static final RegistryObject<SoundEvent> ZAP = register("zap");
	/** The shock focus's beam and the discharge of its orb. */
	public static final RegistryObject<SoundEvent> SHOCK = register("shock");
	public static final RegistryObject<SoundEvent> WISP_LIVE = register("wisp_live");
	public static final RegistryObject<SoundEvent> WISP_DEAD = register("wisp_dead");
	/** A Thaumonomicon page turning. */
	public static final RegistryObject<SoundEvent> PAGE = register("page");
	/** Research learnt or a research note written. */
	public static final RegistryObject<SoundEvent> LEARN = register("learn");
	/** The hover harness switching on and off. */
	public static final RegistryObject<SoundEvent> HH_ON = register("hh_on");
	public static final RegistryObject<SoundEvent> HH_OFF = register("hh_off");
	/** Washing with sanity soap, and its end. */
	public static final RegistryObject<SoundEvent> ROOTS = register("roots");
	public static final RegistryObject<SoundEvent> CRAFT_START = register("craft_start");

	private TCSounds() {}

	public static void register(IEventBus modBus) { SOUNDS.register(modBus); }

	private static RegistryObject<SoundEvent> register(String name) {
		return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("thaumcraft", name)));
	}
}
