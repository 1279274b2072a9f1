/*
 * Works out how much sticky warp a crafted item gives and adds it to the crafting player's
 * knowledge. amount asks ThaumcraftApi.craftingWarp first and falls back to fixed per-item values
 * only when no addon supplies one. crafted calls amount from the item-crafted event and stores a
 * nonzero result through KnowledgeSavedData.
 */
package vellenix.content;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.ThaumcraftApi;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class CraftingWarp {
    private CraftingWarp() {
    }

    public static int amount(ItemStack output) {
        // A stack for which m_41619_ holds never yields warp, whatever an addon would say for it.
        if (output.m_41619_())
            return 0;
        // An addon value is returned even when it is 0, so an addon can cancel the built-in warp
        // for any listed item.
        OptionalInt addon = ThaumcraftApi.craftingWarp(output);
        if (addon.isPresent())
            return addon.getAsInt();
        // Built-in defaults, used when no addon defines a warp amount for the output.
        if (output.m_150930_(TCItems.SINISTER_STONE.get()))
            return SinisterStoneItem.legacyMetadata(output) == 0 ? 1 : 0;
        // Each item matched here gives exactly 1 warp; any other stack gives 0.
        return output.m_150930_(TCItems.HELLBAT_FOCUS.get()) || output.m_150930_(TCItems.BRAIN_JAR.get())
                || output.m_150930_(TCItems.LIQUID_DEATH_BUCKET.get()) || output.m_150930_(TCItems.TAINT_BOTTLE.get())
                || output.m_150930_(TCItems.golem(GolemMaterial.FLESH))
                || output.m_150930_(TCItems.PRIMAL_FOCUS.get()) || output.m_150930_(TCItems.wandComponent("staff_rod_primal")) ? 1 : 0;
    }

    @SubscribeEvent
    public static void crafted(PlayerEvent.ItemCraftedEvent event) {
        // Non-ServerPlayer entities and servers with disableWarp set return before the random
        // source or the saved data is touched.
        if (!(event.getEntity() instanceof ServerPlayer player) || TCConfig.SERVER.disableWarp.get()) return;
        int gain = amount(event.getCrafting());
        // Items carrying no warp skip the saved-data write entirely.
        if (gain == 0) return;
        KnowledgeSavedData.get(player.f_8924_).addWarp(
                player, player.m_217043_()::m_188503_, PlayerKnowledge.WarpKind.STICKY, gain);
    }
}
