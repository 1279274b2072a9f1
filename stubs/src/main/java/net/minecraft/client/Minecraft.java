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
    /**
     * Built when the class first loads, so the client thread is whichever thread first touches
     * Minecraft, while the game makes its instance on its render thread at startup.
     */
    private static final Minecraft INSTANCE = new Minecraft();
    /** The client thread is the one that made the instance, as in the game. */
    private final Thread thread = Thread.currentThread();

    public final Font f_91062_ = new Font(); // font
    public final Font font = f_91062_;
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode f_91072_ = new net.minecraft.client.multiplayer.MultiPlayerGameMode(this); // gameMode
    /** getTextureAtlas: the atlas's sprites by texture location; every texture has its sprite here. */
    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> m_91258_(net.minecraft.resources.ResourceLocation atlas) {
        // This returns a new blank sprite on every lookup, so two lookups of one texture give
        // different objects. The game returns the atlas's stitched sprite, or its missing-texture
        // sprite for an unknown location.
        return location -> new net.minecraft.client.renderer.texture.TextureAtlasSprite();
    }
    public final KeyboardHandler f_91068_ = new KeyboardHandler(); // keyboardHandler
    /** The screen shown, or null for none. */
    public Screen f_91080_; // screen
    /** Null while no client world is joined, which is always here. */
    public LocalPlayer f_91074_; // player
    /** Null while no client world is joined, which is always here. */
    public ClientLevel f_91073_; // level
    /** The Mojang name of f_91073_; a field cannot forward, so whoever joins a client world sets both. */
    public ClientLevel level;

    public static Minecraft m_91087_() { return INSTANCE; } // getInstance
    public static Minecraft getInstance() { return m_91087_(); }

    /** getCameraEntity: the view follows the local player; none while no world is joined. */
    public net.minecraft.world.entity.Entity m_91288_() { return f_91074_; }
    /** useFancyGraphics: the game's default graphics mode, fancy. */
    public static boolean m_91405_() { return true; }
    /** isPaused: only a single-player game pauses, and the host runs none. */
    public boolean m_91104_() { return false; }

    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();

    public net.minecraft.client.sounds.SoundManager m_91106_() { return soundManager; } // getSoundManager

    /** The frame clock: no frame is drawn here, so none is ever part way into a tick or took any time. */
    public float m_91296_() { return 0F; } // getFrameTime
    public float m_91297_() { return 0F; } // getDeltaFrameTime
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    public net.minecraft.client.renderer.RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers

    private final LanguageManager languageManager = new LanguageManager();

    /** The client's resources: the assets of every mod file on the class path, as no other pack is loaded here. */
    private net.minecraft.server.packs.resources.ResourceManager resources;

    public synchronized net.minecraft.server.packs.resources.ResourceManager m_91098_() { // getResourceManager
        if (resources == null) resources = new net.minecraft.server.packs.resources.MultiPackResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES,
                net.minecraftforge.fml.ModList.get().getModFiles().stream().<net.minecraft.server.packs.PackResources>map(file ->
                        new net.minecraft.server.packs.PathPackResources("mod/" + file.getFile().getFileName(), file.getFile().findResource())).toList());
        return resources;
    }

    public LanguageManager m_91102_() { return languageManager; } // getLanguageManager

    private final net.minecraft.world.level.storage.LevelStorageSource levelSource = new net.minecraft.world.level.storage.LevelStorageSource(new java.io.File("run", "saves").toPath());
    public net.minecraft.world.level.storage.LevelStorageSource m_91392_() { return levelSource; } // getLevelSource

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

    public final net.minecraft.client.renderer.GameRenderer f_91063_ = new net.minecraft.client.renderer.GameRenderer(); // gameRenderer
    public final net.minecraft.client.renderer.LevelRenderer f_91060_ = new net.minecraft.client.renderer.LevelRenderer(); // levelRenderer
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget(854, 480, true, f_91002_);
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public com.mojang.blaze3d.pipeline.RenderTarget m_91385_() { return mainRenderTarget; } // getMainRenderTarget
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() { return itemRenderer; } // getItemRenderer
    public net.minecraft.client.resources.model.ModelManager m_91304_() { return modelManager; } // getModelManager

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

    /** submit: on the client thread the value is made at once; from any other it is made on the client thread's next turn. */
    public <T> java.util.concurrent.CompletableFuture<T> m_18691_(java.util.function.Supplier<T> supplier) {
        if (m_18695_()) return java.util.concurrent.CompletableFuture.completedFuture(supplier.get());
        return java.util.concurrent.CompletableFuture.supplyAsync(supplier, tasks::add);
    }

    /** Host side: the client loop's turn, running in order what other threads handed over. */
    public void runTasks() {
        // Only this method drains the queue, so work passed to execute from another thread, and
        // futures from m_18691_, wait until the host calls it. The game drains its queue itself
        // every frame.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** getConnection: the local player's, as in the game; none while no player has joined. */
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    private final net.minecraft.client.gui.components.toasts.ToastComponent toasts = new net.minecraft.client.gui.components.toasts.ToastComponent();

    public net.minecraft.client.gui.components.toasts.ToastComponent m_91300_() { return toasts; } // getToasts

    /**
     * reloadResourcePacks: the stand-in client loads no resource packs (nothing is rendered), so a
     * reload has nothing to read and is complete at once.
     */
    public java.util.concurrent.CompletableFuture<Void> m_91391_() { return java.util.concurrent.CompletableFuture.completedFuture(null); }

    /**
     * setInitialScreen, run by the game when its first resource load ends (StartupDownloadsMixin
     * hooks it): the title screen, as no quick play is asked for here.
     */
    private void m_278684_(com.mojang.realmsclient.client.RealmsClient realmsClient, net.minecraft.server.packs.resources.ReloadInstance reloadInstance,
                           net.minecraft.client.main.GameConfig.QuickPlayData quickPlay) {
        m_91152_(new net.minecraft.client.gui.screens.TitleScreen());
    }

    /** The GUI size of the game's default 854x480 window at its automatic GUI scale, 2. */
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    /**
     * Shows the screen, built for the window's size; null closes the one shown. As in the game,
     * listeners of ScreenEvent.Opening may replace the screen or cancel the change.
     */
    public void setScreen(Screen screen) { m_91152_(screen); }

    public void m_91152_(Screen screen) { // setScreen
        // A null screen leaves none shown here, even though no world is ever joined, while the
        // game opens its title screen instead whenever no world is loaded.
        if (screen != null) {
            net.minecraftforge.client.event.ScreenEvent.Opening opening = new net.minecraftforge.client.event.ScreenEvent.Opening(f_91080_, screen);
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        // The screen leaving hears it first, as in the game.
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
