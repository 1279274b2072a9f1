/*
 * Registers the feature types that the mod's world generation data names by id: one natural aura
 * feature and seven tree features. All the tree ids map to MagicalTreeFeature, with each instance
 * bound to a different Kind. A new tree variant therefore needs a new Kind, a tree(...) line here
 * and a data entry naming the new id. register(IEventBus) must reach the mod bus before the
 * feature registry fires, or data naming these ids will not resolve.
 */
package vellenix.content;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's world generation features. Configured and placed features and the biome modifier
 * that adds them come from data/thaumcraft/worldgen and data/thaumcraft/forge/biome_modifier.
 */
public final class TCWorldgen {
    /**
     * This must stay above the feature fields, because static fields initialise in text order.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "thaumcraft");

    public static final RegistryObject<NaturalAuraFeature> NATURAL_AURA = FEATURES.register("natural_aura", NaturalAuraFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> GREATWOOD = tree("greatwood", MagicalTreeFeature.Kind.GREATWOOD);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> NATURAL_GREATWOOD = tree("natural_greatwood", MagicalTreeFeature.Kind.NATURAL_GREATWOOD);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SPIDER_GREATWOOD = tree("spider_greatwood", MagicalTreeFeature.Kind.SPIDER_GREATWOOD);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SILVERWOOD = tree("silverwood", MagicalTreeFeature.Kind.SILVERWOOD);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FOREST_SILVERWOOD = tree("forest_silverwood", MagicalTreeFeature.Kind.FOREST_SILVERWOOD);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FOREST_OAK = tree("forest_oak", MagicalTreeFeature.Kind.FOREST_OAK);
    /** The magical forest's mix of the three (MagicalTreeFeature.Kind.FOREST_TREE). */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FOREST_TREE = tree("forest_tree", MagicalTreeFeature.Kind.FOREST_TREE);

    private TCWorldgen() {}

    /**
     * Each call makes a fresh supplier, so every id gets its own MagicalTreeFeature instance, even
     * when two Kinds grow alike.
     */
    private static RegistryObject<Feature<NoneFeatureConfiguration>> tree(String name, MagicalTreeFeature.Kind kind) {
        return FEATURES.register(name, () -> new MagicalTreeFeature(kind));
    }

    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
