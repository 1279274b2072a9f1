/*
 * Registers the mod's entity types and the golem menu type in two deferred registers, and adds two
 * mod bus listeners. One listener gives each living mob its attribute set; the other sets where
 * fire bats may spawn. Every type is built the same way: a constructor reference, a MobCategory,
 * two float numbers, and a string that matches its registry name. Types are created lazily when
 * their registry event fires, so the get() calls inside the listeners depend on that event having
 * run before the attribute and spawn placement events are posted.
 */
package vellenix.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's entity types. Each mob's attributes() must be registered for its type as well. */
public final class TCEntities {
	/**
	 * Entity types are built inside suppliers, so nothing here touches the registry until
	 * ENTITY_TYPES.register(modBus) has run and the entity type event fires.
	 */
	private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thaumcraft");
	/** The menus of entities: the golem's screen. */
	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thaumcraft");
	/**
	 * IForgeMenuType.create wraps GolemMenu::new as a factory that also receives a
	 * FriendlyByteBuf. Whatever opens the golem screen on the server can therefore send extra data
	 * to the client's menu.
	 */
	public static final RegistryObject<MenuType<GolemMenu>> GOLEM_MENU = MENUS.register("golem", () -> IForgeMenuType.create(GolemMenu::new));

	/**
	 * MONSTER makes a type count as a monster for natural spawning and its mob cap. MISC, used for
	 * the golem and the orbs, places a type in no natural spawn group.
	 */
	public static final RegistryObject<EntityType<WispEntity>> WISP = ENTITY_TYPES.register("wisp",
			() -> EntityType.Builder.<WispEntity>m_20704_(WispEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 0.9F).m_20712_("thaumcraft:wisp"));
	public static final RegistryObject<EntityType<PechEntity>> PECH = ENTITY_TYPES.register("pech",
			() -> EntityType.Builder.<PechEntity>m_20704_(PechEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("thaumcraft:pech"));
	public static final RegistryObject<EntityType<BrainyZombieEntity>> BRAINY_ZOMBIE = ENTITY_TYPES.register("brainy_zombie",
			() -> EntityType.Builder.<BrainyZombieEntity>m_20704_(BrainyZombieEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("thaumcraft:brainy_zombie"));
	/**
	 * The golem is MISC rather than MONSTER, yet unlike the orbs it still gets an attribute set in
	 * the listener below.
	 */
	public static final RegistryObject<EntityType<GolemEntity>> GOLEM = ENTITY_TYPES.register("golem",
			() -> EntityType.Builder.<GolemEntity>m_20704_(GolemEntity::new, MobCategory.MISC).m_20699_(0.4F, 0.95F).m_20712_("thaumcraft:golem"));

	/**
	 * Neither the shock orb nor the other MISC orbs, the aspect orb or the special item has an
	 * entry in the attribute listener.
	 */
	public static final RegistryObject<EntityType<ShockOrbEntity>> SHOCK_ORB = ENTITY_TYPES.register("shock_orb",
			() -> EntityType.Builder.<ShockOrbEntity>m_20704_(ShockOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:shock_orb"));

	/** Orbs that burst where they strike: the eldritch orb hurts with magic, the primal orb explodes. */
	public static final RegistryObject<EntityType<EldritchOrbEntity>> ELDRITCH_ORB = ENTITY_TYPES.register("eldritch_orb",
			() -> EntityType.Builder.<EldritchOrbEntity>m_20704_(EldritchOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:eldritch_orb"));
	/**
	 * The primal orb and the eldritch orb share the shock orb's MISC category and its 0.5, 0.5
	 * builder numbers; only their classes differ.
	 */
	public static final RegistryObject<EntityType<PrimalOrbEntity>> PRIMAL_ORB = ENTITY_TYPES.register("primal_orb",
			() -> EntityType.Builder.<PrimalOrbEntity>m_20704_(PrimalOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:primal_orb"));

	/** Vis of one aspect that wands take up (PrimalCharmItem gives them off). */
	public static final RegistryObject<EntityType<AspectOrbEntity>> ASPECT_ORB = ENTITY_TYPES.register("aspect_orb",
			() -> EntityType.Builder.<AspectOrbEntity>m_20704_(AspectOrbEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("thaumcraft:aspect_orb"));

	/** Warp's creatures (WarpEvents): guardians out of the mist and spiders of the mind. */
	public static final RegistryObject<EntityType<EldritchGuardianEntity>> ELDRITCH_GUARDIAN = ENTITY_TYPES.register("eldritch_guardian",
			() -> EntityType.Builder.<EldritchGuardianEntity>m_20704_(EldritchGuardianEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.25F).m_20712_("thaumcraft:eldritch_guardian"));
	public static final RegistryObject<EntityType<MindSpiderEntity>> MIND_SPIDER = ENTITY_TYPES.register("mind_spider",
			() -> EntityType.Builder.<MindSpiderEntity>m_20704_(MindSpiderEntity::new, MobCategory.MONSTER).m_20699_(0.7F, 0.5F).m_20712_("thaumcraft:mind_spider"));
	/**
	 * The fire bat is the only type here with a spawn placement rule, and the second listener in
	 * register sets it.
	 */
	public static final RegistryObject<EntityType<FireBatEntity>> FIRE_BAT = ENTITY_TYPES.register("fire_bat",
			() -> EntityType.Builder.<FireBatEntity>m_20704_(FireBatEntity::new, MobCategory.MONSTER).m_20699_(0.5F, 0.9F).m_20712_("thaumcraft:fire_bat"));
	public static final RegistryObject<EntityType<SmallTaintacleEntity>> SMALL_TAINTACLE = ENTITY_TYPES.register("small_taintacle",
			() -> EntityType.Builder.<SmallTaintacleEntity>m_20704_(SmallTaintacleEntity::new, MobCategory.MONSTER).m_20699_(0.22F, 1.0F).m_20712_("thaumcraft:small_taintacle"));
	/** Slimes of flux goo, which spawn from thick goo (FluxGooBlock). */
	public static final RegistryObject<EntityType<ThaumicSlimeEntity>> THAUMIC_SLIME = ENTITY_TYPES.register("thaumic_slime",
			() -> EntityType.Builder.<ThaumicSlimeEntity>m_20704_(ThaumicSlimeEntity::new, MobCategory.MONSTER).m_20699_(0.51F, 0.51F).m_20712_("thaumcraft:thaumic_slime"));
	/** The crimson cult: its portal, which sends knights and clerics in waves and then the leader. */
	public static final RegistryObject<EntityType<CultistPortalEntity>> CULTIST_PORTAL = ENTITY_TYPES.register("cultist_portal",
			() -> EntityType.Builder.<CultistPortalEntity>m_20704_(CultistPortalEntity::new, MobCategory.MONSTER).m_20699_(1.5F, 3.0F).m_20712_("thaumcraft:cultist_portal"));
	/**
	 * The knight and the cleric share CultistEntity and its factory and differ only by registry
	 * name. Code that needs to tell them apart must compare the entity's type with CULTIST_KNIGHT
	 * or CULTIST_CLERIC.
	 */
	public static final RegistryObject<EntityType<CultistEntity>> CULTIST_KNIGHT = ENTITY_TYPES.register("cultist_knight",
			() -> EntityType.Builder.<CultistEntity>m_20704_(CultistEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("thaumcraft:cultist_knight"));
	public static final RegistryObject<EntityType<CultistEntity>> CULTIST_CLERIC = ENTITY_TYPES.register("cultist_cleric",
			() -> EntityType.Builder.<CultistEntity>m_20704_(CultistEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("thaumcraft:cultist_cleric"));
	public static final RegistryObject<EntityType<CultistLeaderEntity>> CULTIST_LEADER = ENTITY_TYPES.register("cultist_leader",
			() -> EntityType.Builder.<CultistLeaderEntity>m_20704_(CultistLeaderEntity::new, MobCategory.MONSTER).m_20699_(0.75F, 2.35F).m_20712_("thaumcraft:cultist_leader"));
	/** Dropped items nothing destroys (the portal's primordial pearl). */
	public static final RegistryObject<EntityType<SpecialItemEntity>> SPECIAL_ITEM = ENTITY_TYPES.register("special_item",
			() -> EntityType.Builder.<SpecialItemEntity>m_20704_(SpecialItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("thaumcraft:special_item"));

	private TCEntities() {}

	/**
	 * Attaches both registers and both listeners, which run only when Forge posts their events on
	 * this bus. The spawn rule uses REPLACE, so it overrides any placement already registered for
	 * FIRE_BAT, and it takes height from the MOTION_BLOCKING heightmap.
	 */
	public static void register(IEventBus modBus) {
		ENTITY_TYPES.register(modBus);
		MENUS.register(modBus);
		// EntityAttributeCreationEvent.put accepts only living entity types, so every class listed
		// here must be a LivingEntity. The knight and the cleric both take
		// CultistEntity.attributes(), so a change there affects both.
		modBus.addListener((EntityAttributeCreationEvent event) -> {
			event.put(WISP.get(), WispEntity.attributes().m_22265_());
			event.put(PECH.get(), PechEntity.attributes().m_22265_());
			event.put(BRAINY_ZOMBIE.get(), BrainyZombieEntity.attributes().m_22265_());
			event.put(GOLEM.get(), GolemEntity.attributes().m_22265_());
			event.put(ELDRITCH_GUARDIAN.get(), EldritchGuardianEntity.attributes().m_22265_());
			event.put(MIND_SPIDER.get(), MindSpiderEntity.attributes().m_22265_());
			event.put(FIRE_BAT.get(), FireBatEntity.attributes().m_22265_());
			event.put(SMALL_TAINTACLE.get(), SmallTaintacleEntity.attributes().m_22265_());
			event.put(THAUMIC_SLIME.get(), ThaumicSlimeEntity.attributes().m_22265_());
			// The portal gets attributes as well, so unlike the orbs it is a living mob.
			event.put(CULTIST_PORTAL.get(), CultistPortalEntity.attributes().m_22265_());
			event.put(CULTIST_KNIGHT.get(), CultistEntity.attributes().m_22265_());
			event.put(CULTIST_CLERIC.get(), CultistEntity.attributes().m_22265_());
			event.put(CULTIST_LEADER.get(), CultistLeaderEntity.attributes().m_22265_());
		});
		// Fire bats spawn on the ground where it is dark enough (FireBatSpawning.maySpawn reads the config as well).
		modBus.addListener((SpawnPlacementRegisterEvent event) -> event.register(FIRE_BAT.get(), SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING, FireBatSpawning::maySpawn, SpawnPlacementRegisterEvent.Operation.REPLACE));
	}
}
