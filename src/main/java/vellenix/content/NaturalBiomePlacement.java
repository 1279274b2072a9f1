/*
 * Hooks the magical forest and taint biomes into TerraBlender and sets their weights from server
 * config. register attaches a biome source codec registry and a common-setup listener that
 * registers both regions on the main thread. starting then replaces their weights, built as 5 and
 * 2, from config before a server starts, and logs the result.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;

import vellenix.config.TCConfig;

import terrablender.api.Regions;

import thaumcraft.api.worldgen.RegionWeights;

/** Registers the magical forest and taint regions with TerraBlender. */
public class NaturalBiomePlacement {
    /**
     * Deferred register under the thaumcraft namespace; its entries take effect only after
     * register attaches it to the bus.
     */
    private static final DeferredRegister<Codec<? extends BiomeSource>> SOURCES =
            DeferredRegister.create(Registries.f_256826_, "thaumcraft");
    private static final ThaumcraftBiomeRegion FOREST =
            new ThaumcraftBiomeRegion(TCBiomes.MAGICAL_FOREST, 5);
    private static final ThaumcraftBiomeRegion TAINT =
            new ThaumcraftBiomeRegion(TCBiomes.TAINTED_LAND, 2);

    static {
        // Biome source codec that wraps a delegate source.
        SOURCES.register("legacy_natural", () -> BiomeSource.f_47888_.fieldOf("delegate").codec());
    }

    private NaturalBiomePlacement() {}

    public static void register(IEventBus bus) {
        SOURCES.register(bus);
        bus.addListener(NaturalBiomePlacement::setup);
    }

    private static void setup(FMLCommonSetupEvent event) {
        // enqueueWork runs region registration on the main thread after parallel setup, not on the
        // setup worker thread.
        event.enqueueWork(() -> {
            Regions.register(FOREST);
            Regions.register(TAINT);
        });
    }

    public static void starting(ServerAboutToStartEvent event) {
        // Forest weight passes through RegionWeights.apply with the biome's location, while taint
        // uses its configured value directly.
        FOREST.configureWeight(RegionWeights.apply(TCBiomes.MAGICAL_FOREST.m_135782_(),
                TCConfig.SERVER.magicalForestBiomeWeight.get()));
        TAINT.configureWeight(TCConfig.SERVER.taintBiomeWeight.get());
        LogUtils.getLogger().info(
                "TC4 TerraBlender forest-family regions: forestWeight={}, taintWeight={}",
                FOREST.getWeight(), TAINT.getWeight());
    }
}
