/*
 * Ties every PackDataTable to server events. Each table reloads from resources during a data
 * reload, and tables marked for client sync are sent to players when datapacks sync. When the
 * server stops, each table's server data is cleared and its recorded problems are reset to an
 * empty list.
 */
package vellenix.data;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.network.PackDataPacket;
import vellenix.network.TCNetwork;

import thaumcraft.api.data.PackDataProblems;
import thaumcraft.api.data.PackDataTable;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class PackDataEvents {
    private PackDataEvents() {
    }

    /**
     * Highest priority means this listener is added ahead of those from normal-priority handlers
     * of this event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reload(AddReloadListenerEvent event) {
        // One listener reloads all tables in sequence from the same resource manager.
        event.addListener((ResourceManagerReloadListener)
                resources -> PackDataTable.all().forEach(table -> table.reload(resources)));
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        for (PackDataTable<?> table : PackDataTable.all()) {
            // Tables that report false from synchronizedToClient stay server-only and send
            // nothing.
            if (!table.synchronizedToClient()) {
                continue;
            }
            PackDataPacket packet = new PackDataPacket(table.directory(), table.networkRows());
            // A non-null player means a single player is being synced. A null player means every
            // player on the list receives the same packet.
            if (event.getPlayer() != null) {
                TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(event::getPlayer), packet);
            } else {
                event.getPlayerList().m_11314_().forEach(player ->
                        TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet));
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        for (PackDataTable<?> table : PackDataTable.all()) {
            table.clearServer();
            // Replacing the problems with an empty list keeps issues from this session out of the
            // next server start.
            PackDataProblems.replace(table.directory(), List.of());
        }
    }
}
