// Stand-in for Minecraft's client (host): the renderer is not rebuilt; a dedicated server has no client connection.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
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
    public final KeyboardHandler f_91068_ = new KeyboardHandler(); // keyboardHandler
    /** The screen shown, or null for none. */
    public Screen f_91080_; // screen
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

    /** Work handed over by other threads, waiting for the client thread's turn. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** On the client thread the work runs at once; from any other it waits for the client thread. */
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    /** Host side: the client loop's turn, running in order what other threads handed over. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public ClientPacketListener m_91403_() { return null; } // getConnection

    /** The GUI size of the game's default 854x480 window at its automatic GUI scale, 2. */
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    /** Shows the screen, built for the window's size; null closes the one shown. */
    public void m_91152_(Screen screen) { // setScreen
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
