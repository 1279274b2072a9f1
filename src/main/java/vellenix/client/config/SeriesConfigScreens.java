/*
 * Registers the shared configuration editor as the config screen of each listed owner that is
 * loaded, and builds the translation keys for all editor text. setup runs on the client mod bus
 * and queues the registrations as enqueued work. Owners that are not installed are skipped. The
 * factory builds a fresh ConfigPages.forMod screen on each call, titled with the owner's display
 * name.
 */
package vellenix.client.config;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SeriesConfigScreens {
    /**
     * Owner ids whose files come from ConfigFile.forOwner; thaumcraft and warptheory also get
     * extra plain-file rows.
     */
    static final Set<String> OWNERS = Set.of("thaumcraft", "advancedthaumaturgy", "arcane_engineering",
            "arcanearteries", "automagy", "emt", "evernightorigin", "evernighttraces",
            "forbidden_magic", "forgottenrelics", "gadomancy", "heartwork",
            "infusionbrewing", "nodalmechanics", "taintedmagic", "technomancy", "thaumadditions",
            "thaumic_tinkerer", "thaumicbases", "thaumicconcilium", "thaumicdyes",
            "thaumicenergistics", "thaumicexploration", "thaumicfutures", "thaumichorizons",
            "thaumicinfusion", "thaumicomniverse", "warptheory", "witchinggadgets");

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> OWNERS.forEach(id -> ModList.get().getModContainerById(id).ifPresent(owner ->
                owner.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class, () ->
                        new ConfigScreenHandler.ConfigScreenFactory(
                                (mc, parent) -> ConfigPages.forMod(parent, id, owner.getModInfo().getDisplayName()))))));
    }

    /**
     * Every key gets the "tc4config." prefix, so label("search") looks up "tc4config.search", with
     * args filled into the translation.
     */
    static Component label(String key, Object... args) {
        return Component.m_237110_("tc4config." + key, args);
    }

    private SeriesConfigScreens() {}
}
