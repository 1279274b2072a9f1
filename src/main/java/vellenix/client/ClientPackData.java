/*
 * Applies server-sent rows to the client copy of a matching pack-data table and clears client rows
 * on logout. A packet counts only when it arrives on the active listener's connection, and then
 * only the first table with that directory that is marked synchronized to the client receives it;
 * unmatched directories are ignored.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.PackDataPacket;

import thaumcraft.api.data.PackDataTable;

/** Replaces only synchronized client pack-data with authenticated server rows. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ClientPackData {
    private ClientPackData() {}

    public static void receive(PackDataPacket packet, Connection connection) {
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        if (listener == null || listener.m_104910_() != connection) return;
        PackDataTable.all().stream()
                .filter(table -> table.directory().equals(packet.directory())
                        && table.synchronizedToClient())
                .findFirst()
                .ifPresent(table -> table.acceptServerRows(packet.rows()));
    }

    /**
     * Every table's client data is cleared, whether or not it is synchronized.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        PackDataTable.all().forEach(PackDataTable::clearClient);
    }
}
