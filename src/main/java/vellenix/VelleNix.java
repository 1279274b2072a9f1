/*
 * Wires the mod into the game from its constructor. Configs and content registries go on the mod
 * event bus. Data reloads, server lifecycle, player, tick and spawn handlers go on the Forge event
 * bus. The order of the content registrations matters where one registry looks up another's
 * entries. The early initialize calls load classes before the first data-pack reload. Most aspect
 * data classes pair a reload listener with a stopped handler, so no state from one server carries
 * into the next.
 */
package vellenix;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.item.VanillaStackAspects;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.AspectDataSync;
import vellenix.config.TCConfig;
import vellenix.content.FireBatSpawning;
import vellenix.content.MagicalWood;
import vellenix.content.NaturalAuraQueue;
import vellenix.content.NaturalBiomePlacement;
import vellenix.content.TCArcane;
import vellenix.content.TCAttributes;
import vellenix.content.TCCleansing;
import vellenix.content.TCEffects;
import vellenix.content.TCEldritch;
import vellenix.content.TCEnchantments;
import vellenix.content.TCEntities;
import vellenix.content.TCFluids;
import vellenix.content.TCItems;
import vellenix.content.TCSounds;
import vellenix.content.TCTables;
import vellenix.content.TCWorldgen;
import vellenix.content.WarpEventCatalog;
import vellenix.data.TCDataGeneration;
import vellenix.debug.TCDebugCommands;
import vellenix.network.AddonDefinitionsPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchDefinitions;
import vellenix.research.ThaumometerLens;

import thaumcraft.api.wands.WandAttributes;

/** The mod: joins its configs, registries, channel and data reloads to the game. */
@Mod("thaumcraft")
public class VelleNix {
    /**
     * Shared logger for the mod's classes, named after this class by LogUtils.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public VelleNix() {
        // The mod bus carries loading and data-generation events; content registries attach to it
        // here, while the mod is being constructed.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        TCConfig.register(ModLoadingContext.get());
        TCAspects.register(modBus);
        // Blocks before items: the jar items look up their blocks when they are made.
        TCArcane.register(modBus);
        TCTables.register(modBus);
        TCItems.register(modBus);
        MagicalWood.register(modBus);
        TCEntities.register(modBus);
        TCSounds.register(modBus);
        TCAttributes.register(modBus);
        TCEffects.register(modBus);
        TCEnchantments.register(modBus);
        TCCleansing.register(modBus);
        TCFluids.register(modBus);
        TCWorldgen.register(modBus);
        NaturalBiomePlacement.register(modBus);
        TCEldritch.register(modBus);
        // Sets up the packet channel during construction, before any event that could send a
        // packet can fire.
        TCNetwork.register();
        modBus.addListener(TCDataGeneration::gather);
        // Its data-pack table must exist before the first reload.
        WandAttributes.initialize();
        WarpEventCatalog.initialize();
        VanillaStackAspects.register();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // The aspect data reloads; each also clears its state when the server stops.
        forgeBus.addListener(ItemAspects::addReloadListener);
        // Each stopped handler sits next to its reload listener, so adding another aspect data
        // class means adding both.
        forgeBus.addListener(ItemAspects::stopped);
        forgeBus.addListener(ItemStackAspects::addReloadListener);
        forgeBus.addListener(ItemStackAspects::stopped);
        forgeBus.addListener(PotionAspects::addReloadListener);
        forgeBus.addListener(PotionAspects::stopped);
        forgeBus.addListener(EntityAspects::addReloadListener);
        forgeBus.addListener(EntityAspects::stopped);
        forgeBus.addListener(RecipeAspects::addReloadListener);
        forgeBus.addListener(RecipeAspects::stopped);
        forgeBus.addListener(RuntimeCraftingAspects::addReloadListener);
        forgeBus.addListener(RuntimeCraftingAspects::stopped);
        forgeBus.addListener(LegacyItemMappings::addReloadListener);
        forgeBus.addListener(LegacyItemMappings::stopped);
        forgeBus.addListener(BlockScanTargets::addReloadListener);
        forgeBus.addListener(BlockScanTargets::stopped);
        forgeBus.addListener(BlockAspects::addReloadListener);
        forgeBus.addListener(BlockAspects::stopped);
        // Inference runs once the data and the server config are loaded, and again after /reload,
        // before anything sends the aspect data on.
        forgeBus.addListener(AdvancedAspectInference::serverStarting);
        // HIGH priority puts inference ahead of AspectDataSync's normal-priority listener on the
        // same event, so the data sent to players already holds the inferred aspects.
        forgeBus.addListener(EventPriority.HIGH, AdvancedAspectInference::datapackSync);
        forgeBus.addListener(AspectDataSync::datapackSync);
        // Research definitions, player knowledge and what a joining player is sent.
        forgeBus.addListener((AddReloadListenerEvent event) -> event.addListener(new ResearchDefinitions()));
        forgeBus.addListener((ServerStoppedEvent event) -> ResearchDefinitions.clearServer());
        forgeBus.addListener(KnowledgeSavedData::login);
        forgeBus.addListener(AddonDefinitionsPacket::sync);
        forgeBus.addListener(ThaumometerLens::tick);
        forgeBus.addListener(ThaumometerLens::logout);
        forgeBus.addListener(ThaumometerLens::stopped);
        forgeBus.addListener(MagicalWood::strip);
        forgeBus.addListener(TCDebugCommands::register);
        // Natural aura nodes placed by world generation, the biome weights and the fire bats' spawn pool.
        forgeBus.addListener(NaturalAuraQueue::tick);
        forgeBus.addListener(NaturalAuraQueue::stopping);
        forgeBus.addListener(NaturalAuraQueue::stopped);
        forgeBus.addListener(NaturalBiomePlacement::starting);
        // The typed lambda parameter tells the bus which event type this listener receives.
        forgeBus.addListener((LevelEvent.PotentialSpawns event) -> FireBatSpawning.potentialSpawns(event));
    }
}
