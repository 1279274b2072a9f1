// Stand-in for Minecraft's client (host): the renderer is not rebuilt; a dedicated server has no client connection.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The client thread is the one that made the instance, as in the game. */
    private final Thread thread = Thread.currentThread();

    public final Font f_91062_ = new Font(); // font
    /** Null while no client world is joined, which is always here. */
    public LocalPlayer f_91074_; // player
    /** Null while no client world is joined, which is always here. */
    public ClientLevel f_91073_; // level

    public static Minecraft m_91087_() { return INSTANCE; } // getInstance

    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderers; } // getBlockEntityRenderDispatcher
    public EntityModelSet m_167973_() { return entityModels; } // getEntityModels
    public BlockRenderDispatcher m_91289_() { return blockRenderer; } // getBlockRenderer

    public boolean m_18695_() { return Thread.currentThread() == thread; } // isSameThread

    public ClientPacketListener m_91403_() { return null; } // getConnection
}
