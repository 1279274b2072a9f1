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
import net.minecraft.client.resources.language.LanguageManager;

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

    private final LanguageManager languageManager = new LanguageManager();

    public LanguageManager m_91102_() { return languageManager; } // getLanguageManager

    /** The game's macOS switch, read from the OS as the game does: Super counts as Control there. */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac"); // ON_OSX
    public final net.minecraft.client.Options f_91066_ = new net.minecraft.client.Options(); // options
    public final net.minecraft.client.MouseHandler f_91067_ = new net.minecraft.client.MouseHandler(); // mouseHandler
    /** The game folder, where the client keeps config/: the host's run folder, as StandInServer uses it. */
    public final java.io.File f_91069_ = new java.io.File("run"); // gameDirectory
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();

    public com.mojang.blaze3d.platform.Window m_91268_() { return window; } // getWindow
    /** isWindowActive: the one window always has the focus. */
    public boolean m_91302_() { return true; }
    /** getSingleplayerServer: the host runs a dedicated server, so there is none. */
    public net.minecraft.client.server.IntegratedServer m_91092_() { return null; }
    /** getCurrentServer: no multiplayer entry was joined. */
    public net.minecraft.client.multiplayer.ServerData m_91089_() { return null; }

    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderers; } // getBlockEntityRenderDispatcher
    public EntityModelSet m_167973_() { return entityModels; } // getEntityModels
    public BlockRenderDispatcher m_91289_() { return blockRenderer; } // getBlockRenderer
    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    public net.minecraft.client.color.block.BlockColors m_91298_() { return blockColors; } // getBlockColors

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

    /** getConnection: the local player's, as in the game; none while no player has joined. */
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    /** The GUI size of the game's default 854x480 window at its automatic GUI scale, 2. */
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    /** Shows the screen, built for the window's size; null closes the one shown. */
    public void m_91152_(Screen screen) { // setScreen
        // The screen leaving hears it first, as in the game.
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
