// Stand-in for Forge's mod loader and a dedicated Minecraft server (host): loads the mod once, runs a world and its console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.latvian.mods.kubejs.KubeJS;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.gametest.framework.TestCommand;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IdMappingEvent;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInServer {
    // Maven's -q sets slf4j-simple's level for the whole JVM; the game's own log still shows at info.
    static { System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); }
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInServer.class);
    private static boolean loaded;

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public static void main(String[] args) throws IOException {
        Path game = Path.of("run");
        if (args.length == 2 && args[0].equals("--data")) {
            data(game, Path.of(args[1]));
            return;
        }
        load(game);
        StandInServer server = new StandInServer(game.resolve("world"), System.getProperty("host.player", "Tester"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            if (line.startsWith("/")) line = line.substring(1);
            if (line.equals("stop")) break;
            if (!line.isEmpty()) server.execute(line, System.out::println);
        }
        server.stop();
    }

    /**
     * Forge's data run: the mod is loaded, GatherDataEvent is posted on the mod bus and the providers
     * it gathered write into the folder. Minecraft's and Forge's own resources are not here, so their
     * namespaces count as present for the providers that refer to them.
     */
    public static void data(Path gameDirectory, Path output) throws IOException {
        load(gameDirectory);
        DataGenerator generator = new DataGenerator(output);
        // Forge passes a future of the game's built-in registries as the lookup provider; here it
        // is an empty anonymous one.
        FMLJavaModLoadingContext.get().getModEventBus().post(new GatherDataEvent(generator, new ExistingFileHelper(Set.of("minecraft", "forge")),
                CompletableFuture.completedFuture(new HolderLookup.Provider() { }), true, true));
        generator.m_123917_();
    }

    /** The loader's part, once per process: find and construct the mod, subscribe its listeners and fill the registries. */
    public static synchronized void load(Path gameDirectory) {
        if (loaded) return;
        loaded = true;
        FMLPaths.loadAbsolutePaths(gameDirectory);
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        // The game's own content registers as its holder classes load, effects before the potions that use them.
        for (Class<?> holder : List.of(Blocks.class, Items.class, MobEffects.class, Potions.class, Enchantments.class, EntityType.class)) {
            try {
                Class.forName(holder.getName(), true, StandInServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // KubeJS (its stand-in) is installed beside the mod: it finds the mod's plugin and runs the
        // startup scripts before the mods that read their definitions are constructed.
        ModList.get().add(KubeJS.MOD_ID);
        KubeJS.load();
        // Curios (its stand-in) is installed beside the mod as well, so it is a loaded mod too.
        ModList.get().add("curios");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value());
            try {
                type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.value(), e);
            }
            LOGGER.info("Loaded mod {} ({})", mod.value(), type.getName());
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        // As Forge does when game tests are on: the @GameTestHolder classes' tests are registered.
        for (Class<?> type : classes) GameTestRegistry.register(type);
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            modBus.post(new RegisterEvent(registry));
            LOGGER.info("Registry {}: {} entries", registry.key(), registry.getKeys().size());
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        // Forge loads COMMON configs before it posts FMLCommonSetupEvent; here they load only
        // after it, once every setup listener has run.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
    }

    /** Every class compiled beside this one; the annotations tell the mod's from the stand-ins. */
    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, StandInServer.class.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dedicated server's part: load the world's datapacks and server configs, start, and connect one player. */
    public StandInServer(Path worldFolder, String playerName) {
        try {
            server = new MinecraftServer(worldFolder, Path.of(StandInServer.class.getResource("/META-INF/mods.toml").toURI()).getParent().getParent());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // The console runs through the server's own command tree, which the mod can look up too.
        dispatcher = server.m_129892_().m_82094_();
        // Three of Minecraft's own commands: /test, /reload, and /execute as <players> run <command>.
        TestCommand.m_127946_(dispatcher);
        dispatcher.register(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> {
            // The game's /reload sends the translatable key commands.reload.success, which reads
            // Reloading! in English; this sends that literal text, so it is never translated.
            context.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            // As the game's /reload does, packs that appeared since and are not disabled join the selection.
            PackRepository packs = server.m_129891_();
            List<String> selected = new ArrayList<>(packs.m_10523_());
            packs.m_10506_();
            packs.m_10514_().stream().filter(id -> !selected.contains(id) && !packs.disabled().contains(id)).forEach(selected::add);
            server.m_129861_(selected).join();
            return 0;
        }));
        // The game's /execute also has many other modifiers and its conditions; only the as
        // <targets> run branch exists here, forking the rest of the line to the root once per
        // target entity.
        dispatcher.register(Commands.m_82127_("execute").requires(source -> source.m_6761_(2)).then(Commands.m_82127_("as")
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82127_("run")
                        .fork(dispatcher.getRoot(), context -> EntityArgument.m_91477_(context, "targets").stream().map(context.getSource()::withEntity).toList())))));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        server.loadData();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldFolder.resolve("serverconfig"));
        MinecraftForge.EVENT_BUS.post(new IdMappingEvent());
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        // The one player is an operator, as the owner of a single-player world with cheats is.
        server.op(profile, 4);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_11314_().add(player);
        // As PlayerList.placeNewPlayer does: the datapack sync, then the login event.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        LOGGER.info("{} joined the game", playerName);
    }

    public MinecraftServer server() { return server; }

    /** Runs this many server ticks, as the dedicated server's loop would, 20 a second. */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tickServer(); }

    /** Runs one console line at permission level 4; prints what the command sends back, then its result. */
    public void execute(String command, Consumer<String> output) {
        CommandSourceStack console = new CommandSourceStack(4, message -> output.accept(message.getString()), server, null);
        try {
            // The dedicated server's console does not print a command's integer result; this
            // prints it after whatever the command sent back.
            output.accept("Result: " + dispatcher.execute(command, console));
        } catch (CommandSyntaxException e) {
            output.accept(e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Command failed: {}", command, e);
            output.accept("An unexpected error occurred trying to execute that command: " + e);
        }
    }

    public void stop() {
        // The stopping server disconnects its players first.
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.m_6846_().m_11314_().remove(player);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server.m_129783_()));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        LOGGER.info("Stopped");
    }
}
