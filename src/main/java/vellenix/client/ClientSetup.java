/*
 * Subscribes on the mod event bus to client start and registration events, and hands each the
 * client-only pieces: menu screens, renderers, reload listeners, key mappings, colour handlers, an
 * extra model, wrapped infused ore models and shaders. Every handler runs when Forge fires its
 * event; only the reload listeners registered here are called again on each resource reload. The
 * JEI export is registered on the game bus, not this one, and only when JEI is loaded.
 */
package vellenix.client;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

import vellenix.compat.jei.JeiInferenceExport;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCEldritch;
import vellenix.content.TCEntities;
import vellenix.content.TCTables;

import thaumcraft.api.client.ResearchPageRenderers;

/** Joins the client-only parts to the game's client start and its resource reloads. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        ResearchPageRenderers.register(TutorialChoicePageRenderer.ID, TutorialChoicePageRenderer::new);
        AuraNodeRenderer.registerEntityCullingCompatibility();
        // Registered as a class, so its static handlers are the ones subscribed.
        if (ModList.get().isLoaded("jei")) MinecraftForge.EVENT_BUS.register(JeiInferenceExport.class);
        // The screen table is no concurrent map, so it is filled on the main thread.
        event.enqueueWork(() -> {
            MenuScreens.register(TCArcane.MENU.get(), ArcaneWorkbenchScreen::new);
            MenuScreens.register(TCArcane.ALCHEMY_FURNACE_MENU.get(), AlchemyFurnaceScreen::new);
            // Three storage chest menus, one per slot count, all open the same screen class.
            for (int slots : new int[] {54, 108, 216}) MenuScreens.register(TCArcane.storageChestMenu(slots), StorageChestScreen::new);
            MenuScreens.register(TCEntities.GOLEM_MENU.get(), GolemScreen::new);
            MenuScreens.register(TCTables.RESEARCH_MENU.get(), ResearchTableScreen::new);
            MenuScreens.register(TCArcane.THAUMATORIUM_MENU.get(), ThaumatoriumScreen::new);
            MenuScreens.register(TCArcane.DECONSTRUCTION_TABLE_MENU.get(), DeconstructionTableScreen::new);
            MenuScreens.register(TCArcane.FOCAL_MENU.get(), FocalManipulatorScreen::new);
            MenuScreens.register(TCArcane.HOVER_HARNESS_MENU.get(), HoverHarnessScreen::new);
        });
    }

    /** Resource packs carry the book text rules, so they load again with every resource reload. */
    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // The cast turns each static reload method into a ResourceManagerReloadListener, which
        // calls it with the resource manager after every reload.
        event.registerReloadListener((ResourceManagerReloadListener) BookTextResources::reload);
        event.registerReloadListener((ResourceManagerReloadListener) EssentiaTubeRenderer::reload);
        event.registerReloadListener((ResourceManagerReloadListener) AlembicRenderer::reload);
        event.registerReloadListener((ResourceManagerReloadListener) EldritchMeshes::reload);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(TCArcane.ESSENTIA_TUBE_ENTITY.get(), EssentiaTubeRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.ALEMBIC_ENTITY.get(), AlembicRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.AURA_NODE_ENTITY.get(), AuraNodeRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.ARCANE_PEDESTAL_ENTITY.get(), ArcanePedestalRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.WAND_PEDESTAL_ENTITY.get(), WandPedestalRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.LEVITATOR_ENTITY.get(), LevitatorRenderer::new);
        event.registerBlockEntityRenderer(TCArcane.PORTABLE_HOLE_ENTITY.get(), PortableHoleRenderer::new);
        event.registerBlockEntityRenderer(TCEldritch.MONUMENT_ENTITY.get(), EldritchMonumentRenderer::new);
        event.registerEntityRenderer(TCEntities.ELDRITCH_ORB.get(), EldritchOrbRenderer::new);
        event.registerEntityRenderer(TCEntities.PRIMAL_ORB.get(), PrimalOrbRenderer::new);
        // A linked mirror shows the way through to its partner on its face.
        event.registerBlockEntityRenderer(TCArcane.ITEM_MIRROR_ENTITY.get(), context -> (mirror, partialTick, pose, buffers, light, overlay) -> {
            if (mirror.linked()) MirrorPortalRenderer.render(mirror, mirror.facing(), pose, buffers);
        });
    }

    /** F shares its key with the vanilla offhand swap, whose presses WandKeys drains while a wand or bell is held. */
    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        // Each assignment stores the mapping in WandKeys and registers it in one step, so WandKeys
        // reads the same instance Forge registered.
        event.register(WandKeys.CHANGE_FOCUS = new KeyMapping("key.thaumcraft.change_focus", GLFW.GLFW_KEY_F, "key.categories.thaumcraft"));
        event.register(WandKeys.CHANGE_AREA = new KeyMapping("key.thaumcraft.change_area", GLFW.GLFW_KEY_G, "key.categories.thaumcraft"));
        event.register(WandKeys.HOVER = new KeyMapping("key.thaumcraft.hover", GLFW.GLFW_KEY_H, "key.categories.thaumcraft"));
    }

    /** The infused stones' veins (tint slot 0) take their shard's colour; the stone around them stays untinted. */
    @SubscribeEvent
    public static void blockColors(RegisterColorHandlersEvent.Block event) {
        // Metadata 1 to 6 indexes ShardType.values() from 0 to 5, so declaration order decides
        // each ore's colour; metadata 3 takes the third shard.
        for (int metadata = 1; metadata <= 6; metadata++) {
            ShardType shard = ShardType.values()[metadata - 1];
            // shard is a new local on each pass, so each handler keeps its own shard; -1 is
            // returned for every other tint slot.
            event.register((state, level, pos, tint) -> tint == 0 ? InfusedOreModel.color(shard) : -1,
                    TCArcane.ore(metadata), TCArcane.deepslateOre(metadata));
        }
    }

    /** The valve handle is no block's or item's model, so it is baked only when asked for. */
    @SubscribeEvent
    public static void additionalModels(ModelEvent.RegisterAdditional event) {
        event.register(ResourceLocation.parse("thaumcraft:item/pipe_valve_handle"));
    }

    /** Every state model of the infused stones is wrapped, so their veins glow as the config says. */
    @SubscribeEvent
    public static void wrapModels(ModelEvent.ModifyBakingResult event) {
        // Gathers the registry ids of the twelve infused ores, stone and deepslate for each
        // metadata.
        Set<ResourceLocation> infused = new HashSet<>();
        for (int metadata = 1; metadata <= 6; metadata++)
            for (Block block : new Block[] {TCArcane.ore(metadata), TCArcane.deepslateOre(metadata)})
                infused.add(ForgeRegistries.BLOCKS.getKey(block));
        // Model locations carry the state's variant after the id, so only namespace and path are compared.
        event.getModels().replaceAll((location, model) -> !(model instanceof InfusedOreModel)
                && infused.contains(ResourceLocation.fromNamespaceAndPath(location.m_135827_(), location.m_135815_()))
                ? new InfusedOreModel(model) : model);
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // The IOException that register may throw is passed on rather than caught here.
        LegacyLightmapShaders.register(event);
    }
}
