/*
 * Reproduces a physical client's startup for tests, on top of a TestServer that has already loaded
 * the mod. A single start per JVM loads client configs, registers client-only subscribers found by
 * scanning the mod's class output, and posts the client setup and registration events. The join
 * method then builds a client level and local player on the server player's own connection, posts
 * the login event and replays the knowledge and aspect frames already received. The close method
 * posts the logout and clears the player and level, so a later join can reuse the started client.
 */
package host;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.network.AspectDataFrame;
import vellenix.research.sync.KnowledgeTransfer;

/** What Forge does on a physical client once the mod is loaded (a TestServer loads it): client configs, Dist.CLIENT subscribers, client setup events. */
public final class TestClient implements AutoCloseable {
    /**
     * Read and set only inside the synchronized start, so the one-time setup runs once per JVM
     * even when many tests join.
     */
    private static boolean started;
    /** The baked models the client setup saw: one infused stone's and plain stone's. */
    public static final Map<ResourceLocation, BakedModel> MODELS = new HashMap<>(Map.of(
            ResourceLocation.parse("thaumcraft:fire_infused_stone"), (state, side, random, data, type) -> List.of(),
            ResourceLocation.parse("minecraft:stone"), (state, side, random, data, type) -> List.of()));

    /**
     * Kept so close can post LoggingOut with the same connection LoggingIn used.
     */
    private final Connection connection;

    private TestClient(Connection connection) { this.connection = connection; }

    /** The client joins the server on the stand-in player's connection; the knowledge and aspect data frames sent so far reach it. */
    public static TestClient join(TestServer server) {
        // Called first so client subscribers are already registered when the LoggingIn event is
        // posted.
        Minecraft mc = start();
        // The very object the server sends through, so received() already holds every packet sent
        // to this player.
        Connection connection = server.player().f_8906_.f_9742_;
        mc.f_91073_ = new ClientLevel(Level.f_46428_);
        // The profile reuses the server player's UUID, so the client and server sides name the
        // same player.
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, new GameProfile(server.player().m_20148_(), "Tester"), new ClientPacketListener(connection));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_, connection));
        // Walks a copy so the loop sees a fixed list; packets keep their order, and only these two
        // frame types are handled.
        for (Object packet : List.copyOf(connection.received())) {
            if (packet instanceof KnowledgeTransfer.Frame frame) ClientKnowledge.receive(frame, connection);
            if (packet instanceof AspectDataFrame frame) ClientItemAspects.receive(frame, connection);
        }
        return new TestClient(connection);
    }

    /** The client leaves before its server stops: the screen closes while still connected, then the logout. */
    @Override public void close() {
        Minecraft mc = Minecraft.m_91087_();
        // Runs before LoggingOut, matching the order the doc comment gives: the screen closes
        // while still connected.
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_, connection));
        // Clearing player and level resets the client, so the next join starts from a clean state.
        mc.f_91074_ = null;
        mc.f_91073_ = null;
    }

    public static synchronized Minecraft start() {
        Minecraft mc = Minecraft.m_91087_();
        if (started) return mc;
        started = true;
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Walks the classpath root holding the mod's main class; the same root is needed again
        // below to make each file relative.
        try (var files = Files.walk(Path.of(vellenix.VelleNix.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
            Path root = Path.of(vellenix.VelleNix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Sorting makes the registration order the same on every run.
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                // root/vellenix/client/Foo.class becomes "vellenix.client.Foo.class"; dropping the
                // six characters of ".class" leaves the class name, loaded without initialization
                // so the scan runs no static initializers.
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, TestClient.class.getClassLoader());
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Only subscribers whose dist list is exactly [CLIENT] are taken; MOD ones go on
                // the mod bus and all others on the Forge bus.
                if (subscriber != null && Arrays.asList(subscriber.value()).equals(List.of(Dist.CLIENT)))
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Posted only after every subscriber is registered, so each one sees every event;
        // ModifyBakingResult receives MODELS.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new RegisterColorHandlersEvent.Block(mc.m_91298_()));
        modBus.post(new ModelEvent.RegisterAdditional(new HashSet<>()));
        modBus.post(new ModelEvent.ModifyBakingResult(MODELS));
        modBus.post(new RegisterShadersEvent(mc.m_91098_()));
        modBus.post(new RegisterClientReloadListenersEvent());
        return mc;
    }
}
