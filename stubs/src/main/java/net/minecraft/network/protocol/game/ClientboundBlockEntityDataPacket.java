// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host): a block entity's update on its way to the clients; no client here reads it.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private ClientboundBlockEntityDataPacket() {}

    /**
     * The entity is ignored here, while the game's create copies its position, type and update tag
     * into the packet.
     */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity entity) { return new ClientboundBlockEntityDataPacket(); } // create
    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) { return m_195640_(entity); }
}
