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
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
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
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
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
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws IOException {
        Path game = Path.of("run");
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

    /** The loader's part, once per process: find and construct the mod, subscribe its listeners and fill the registries. */
    public static synchronized void load(Path gameDirectory) {
        if (loaded) return;
        loaded = true;
        FMLPaths.loadAbsolutePaths(gameDirectory);
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        // The game's own content registers as its holder classes load, effects before the potions that use them.
        for (Class<?> holder : List.of(Items.class, MobEffects.class, Potions.class, Enchantments.class, EntityType.class)) {
            try {
                Class.forName(holder.getName(), true, StandInServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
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
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            modBus.post(new RegisterEvent(registry));
            LOGGER.info("Registry {}: {} entries", registry.key(), registry.getKeys().size());
        }
        modBus.post(new EntityAttributeCreationEvent());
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
        server = new MinecraftServer(worldFolder);
        // Minecraft's own /reload; the host has none of the game's other commands.
        dispatcher.register(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> {
            context.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            reload();
            MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), null));
            return 0;
        }));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        reload();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldFolder.resolve("serverconfig"));
        MinecraftForge.EVENT_BUS.post(new IdMappingEvent());
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName));
        server.m_6846_().m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), player));
        LOGGER.info("{} joined the game", playerName);
    }

    public MinecraftServer server() { return server; }

    /** Runs the reload listeners over the mod's resources and the world's datapacks, lowest priority first. */
    private void reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<PackResources> packs = new ArrayList<>();
        try {
            packs.add(new PathPackResources("mod_resources", Path.of(StandInServer.class.getResource("/META-INF/mods.toml").toURI()).getParent().getParent()));
            Path datapacks = server.worldFolder().resolve("datapacks");
            if (Files.isDirectory(datapacks)) try (Stream<Path> folders = Files.list(datapacks)) {
                folders.filter(Files::isDirectory).sorted().forEach(folder -> packs.add(new PathPackResources("file/" + folder.getFileName(), folder)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(resources);
        // As in the game, tags are bound once every listener has run.
        bindTags(resources, ForgeRegistries.ITEMS, "items");
        bindTags(resources, ForgeRegistries.BLOCKS, "blocks");
        bindTags(resources, ForgeRegistries.ENTITY_TYPES, "entity_types");
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /**
     * Reads tags/<folder>/**.json of every pack, lowest first: {"replace": bool, "values": [id, "#tag",
     * {"id", "required"}]}. A tag naming a required entry that does not exist is left out, as in the game.
     */
    private static <V> void bindTags(MultiPackResourceManager resources, IForgeRegistry<V> registry, String folder) {
        Map<ResourceLocation, List<JsonElement>> declared = new TreeMap<>();
        resources.m_214160_("tags/" + folder, id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            String path = file.m_135815_();
            ResourceLocation tag = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 6, path.length() - ".json".length()));
            for (Resource resource : stack) {
                try (Reader reader = resource.m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<JsonElement> values = declared.computeIfAbsent(tag, ignored -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    json.getAsJsonArray("values").forEach(values::add);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read tag {} from {}", tag, resource.m_215506_(), e);
                }
            }
        });
        Map<ResourceLocation, Set<V>> resolved = new HashMap<>();
        declared.keySet().forEach(tag -> resolveTag(tag, declared, registry, resolved, new HashSet<>()));
        Map<TagKey<V>, Set<V>> tags = new HashMap<>();
        ResourceKey<Registry<V>> key = ((ForgeRegistry<V>) registry).key();
        resolved.forEach((tag, values) -> { if (values != null) tags.put(TagKey.m_203882_(key, tag), values); });
        ((ForgeRegistry<V>) registry).bindTags(tags);
    }

    private static <V> Set<V> resolveTag(ResourceLocation tag, Map<ResourceLocation, List<JsonElement>> declared, IForgeRegistry<V> registry,
                                         Map<ResourceLocation, Set<V>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(tag)) return resolved.get(tag);
        if (!declared.containsKey(tag) || !visiting.add(tag)) return null;
        Set<V> values = new LinkedHashSet<>();
        for (JsonElement entry : declared.get(tag)) {
            String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
            Set<V> found = id.startsWith("#") ? resolveTag(new ResourceLocation(id.substring(1)), declared, registry, resolved, visiting)
                    : registry.containsKey(new ResourceLocation(id)) ? Set.of(registry.getValue(new ResourceLocation(id))) : null;
            if (found != null) values.addAll(found);
            else if (required) {
                LOGGER.error("Tag {} names {}, which does not exist; the tag is left out", tag, id);
                values = null;
                break;
            }
        }
        visiting.remove(tag);
        resolved.put(tag, values);
        return values;
    }

    /** Runs one console line at permission level 4; prints what the command sends back, then its result. */
    public void execute(String command, Consumer<String> output) {
        CommandSourceStack console = new CommandSourceStack(4, message -> output.accept(message.getString()));
        try {
            output.accept("Result: " + dispatcher.execute(command, console));
        } catch (CommandSyntaxException e) {
            output.accept(e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Command failed: {}", command, e);
            output.accept("An unexpected error occurred trying to execute that command: " + e);
        }
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        LOGGER.info("Stopped");
    }
}
