package vellenix;

import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.TCNetwork;

/** The mod: joins its configs, registries and channel to the game. */
@Mod("thaumcraft")
public class VelleNix {
    public static final Logger LOGGER = LogUtils.getLogger();

    public VelleNix() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        TCConfig.register(ModLoadingContext.get());
        TCAspects.register(modBus);
        TCNetwork.register();
    }
}
