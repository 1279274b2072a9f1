/*
 * Registers the mod's sound events through one deferred register under the thaumcraft namespace.
 * Each public field is a handle whose entry is added as the class initialises, and
 * register(String) builds the sound event itself later, when the registry fires. Setup calls
 * register(IEventBus) on the mod bus, and a handle's get() works only after that registration has
 * run.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's sound events; each id is its sounds.json key under the thaumcraft namespace. */
public final class TCSounds {
	/**
	 * This is declared before every field that calls register(String). Static fields initialise in
	 * text order, so if it moved below them it would still be null and class loading would fail.
	 */
	private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thaumcraft");

	/**
	 * Each string is the registered id, so renaming one means renaming the matching sounds.json
	 * key.
	 */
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
	/** A focal manipulator's job cancelled. */
	public static final RegistryObject<SoundEvent> CRAFT_FAIL = register("craft_fail");
	/** A wand's charge going out; the focal manipulator plays it as an upgrade goes in. */
	public static final RegistryObject<SoundEvent> WAND = register("wand");
	/** A vis relay's attunement changing. */
	public static final RegistryObject<SoundEvent> CRYSTAL = register("crystal");

	/** A wand failing; the cultist portal also plays it as it places and summons. */
	public static final RegistryObject<SoundEvent> WAND_FAIL = register("wand_fail");
	/** The cultist portal's hum. */
	public static final RegistryObject<SoundEvent> MONOLITH = register("monolith");
	/** A thaumic slime splitting off flux goo. */
	public static final RegistryObject<SoundEvent> GORE = register("gore");

	/** A knock on an alembic, as it reports how full it is. */
	public static final RegistryObject<SoundEvent> ALEMBIC_KNOCK = register("alembic_knock");
	/** Essentia devices creaking under pressure: tubes and the reservoir. */
	public static final RegistryObject<SoundEvent> CREAK = register("creak");
	/** A tube valve turning, and a buffer's choke being set. */
	public static final RegistryObject<SoundEvent> SQUEEK = register("squeek");
	/** A wand adjusting a device: tube faces and facings. */
	public static final RegistryObject<SoundEvent> TOOL = register("tool");

	private TCSounds() {}

	/**
	 * Calling this loads the class first, so every static field has added its entry before the
	 * deferred register joins the bus. Forge rejects registering the same deferred register to a
	 * second bus.
	 */
	public static void register(IEventBus modBus) { SOUNDS.register(modBus); }

	private static RegistryObject<SoundEvent> register(String name) {
		// The supplier runs only when the sound registry fires and builds the event from
		// thaumcraft:name, so "wand_fail" becomes thaumcraft:wand_fail. Names must use lowercase
		// path characters, or the ResourceLocation constructor throws.
		return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("thaumcraft", name)));
	}
}
