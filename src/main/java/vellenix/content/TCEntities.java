package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's entity types. Each mob's attributes() must be registered for its type as well. */
public final class TCEntities {
	private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thaumcraft");

	public static final RegistryObject<EntityType<WispEntity>> WISP = ENTITY_TYPES.register("wisp",
			() -> EntityType.Builder.<WispEntity>m_20704_(WispEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 0.9F).m_20712_("thaumcraft:wisp"));
	public static final RegistryObject<EntityType<PechEntity>> PECH = ENTITY_TYPES.register("pech",
			() -> EntityType.Builder.<PechEntity>m_20704_(PechEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("thaumcraft:pech"));
	public static final RegistryObject<EntityType<BrainyZombieEntity>> BRAINY_ZOMBIE = ENTITY_TYPES.register("brainy_zombie",
			() -> EntityType.Builder.<BrainyZombieEntity>m_20704_(BrainyZombieEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("thaumcraft:brainy_zombie"));
	public static final RegistryObject<EntityType<GolemEntity>> GOLEM = ENTITY_TYPES.register("golem",
			() -> EntityType.Builder.<GolemEntity>m_20704_(GolemEntity::new, MobCategory.MISC).m_20699_(0.4F, 0.95F).m_20712_("thaumcraft:golem"));

	public static final RegistryObject<EntityType<ShockOrbEntity>> SHOCK_ORB = ENTITY_TYPES.register("shock_orb",
			() -> EntityType.Builder.<ShockOrbEntity>m_20704_(ShockOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:shock_orb"));

	/** Vis of one aspect that wands take up (PrimalCharmItem gives them off). */
	public static final RegistryObject<EntityType<AspectOrbEntity>> ASPECT_ORB = ENTITY_TYPES.register("aspect_orb",
			() -> EntityType.Builder.<AspectOrbEntity>m_20704_(AspectOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:aspect_orb"));

	private TCEntities() {}

	public static void register(IEventBus modBus) {
		ENTITY_TYPES.register(modBus);
		modBus.addListener((EntityAttributeCreationEvent event) -> {
			event.put(WISP.get(), WispEntity.attributes().m_22265_());
			event.put(PECH.get(), PechEntity.attributes().m_22265_());
			event.put(BRAINY_ZOMBIE.get(), BrainyZombieEntity.attributes().m_22265_());
			event.put(GOLEM.get(), GolemEntity.attributes().m_22265_());
		});
	}
}
