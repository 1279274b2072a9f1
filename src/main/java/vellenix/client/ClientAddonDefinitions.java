/*
 * Handles the addon definitions packet on the client. Packets not from the current connection are
 * ignored. The fingerprint must match the local startup definitions before research definitions
 * are installed; ClientBrowserRecipes.dataVersion is bumped when the research JSON differs from
 * the last accepted copy, and open browser or reader screens are closed. Any failure is logged and
 * the connection gets a mismatch message. Logging out clears the stored copy and the client
 * definitions.
 */
package vellenix.client;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.network.AddonDefinitionsPacket;
import vellenix.research.ResearchDefinitions;

import thaumcraft.api.wands.WandAttributes;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientAddonDefinitions {
    private static JsonObject previousResearch;

    public static void receive(AddonDefinitionsPacket packet, Connection source) {
        var minecraft = Minecraft.m_91087_();
        // A packet that arrives after the handler has moved to another connection is stale and
        // ignored.
        if (minecraft.m_91403_() == null || minecraft.m_91403_().m_104910_() != source) return;
        try {
            if (!packet.fingerprint().equals(AddonDefinitionsPacket.fingerprintNow())) {
                throw new IllegalArgumentException("Client and server have different startup definitions. Match the addon versions and kubejs/startup_scripts, then restart.");
            }
            ResearchDefinitions.accept(packet.research());
            // A deep copy is kept, so later changes to the packet's JSON cannot affect the next
            // comparison.
            if (!packet.research().equals(previousResearch)) {
                previousResearch = packet.research().deepCopy();
                ClientBrowserRecipes.dataVersion++;
            }

            // Open book screens are closed once new definitions are accepted.
            if (minecraft.f_91080_ instanceof ResearchBrowserScreen
                    || minecraft.f_91080_ instanceof ResearchReaderScreen) {
                ClientBookSession.close();
                minecraft.m_91152_(null);
            }
        } catch (RuntimeException exception) {
            VelleNix.LOGGER.error("Unable to synchronize addon definitions", exception);
            source.m_129507_(Component.m_237113_("Thaumcraft addon definition mismatch: " + exception.getMessage()));
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing it makes the first definitions after the next login always bump dataVersion.
        previousResearch = null;
        ResearchDefinitions.clearClient();
        WandAttributes.clearClient();
    }
}
