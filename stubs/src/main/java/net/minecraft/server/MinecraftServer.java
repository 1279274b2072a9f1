// Stand-in for Minecraft's MinecraftServer (host): the world folder and its level.dat pack selection, its levels, the players, and the datapack reload.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList players = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final PackRepository packs;
    private final Map<UUID, Integer> operators = new HashMap<>();
    /** The thread that made the server runs it, as the game's server thread runs its own loop. */
    private final Thread serverThread = Thread.currentThread();
    private ResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of());
    private RecipeManager recipes = new RecipeManager();
    /**
     * Host side: where a mod's mixin wraps each reload's packs (KubeJS adds its virtual packs so);
     * each wrapper gets the manager of the selected packs and returns the one the reload reads.
     */
    public static final List<java.util.function.UnaryOperator<MultiPackResourceManager>> RESOURCE_WRAPPERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** {@code builtInData} is the folder holding the mod's own data/ tree. */
    public MinecraftServer(Path worldFolder, Path builtInData) {
        this.worldFolder = worldFolder;
        packs = new PackRepository(builtInData, worldFolder.resolve("datapacks"), disabledPacks());
        current = this;
    }

    public Path worldFolder() { return worldFolder; }

    private static MinecraftServer current;
    /** Host side: the server made last, as Forge's ServerLifecycleHooks hands it to the packet distributor. */
    public static MinecraftServer current() { return current; }

    /** The world's levels by dimension: the overworld, then one for each dimension its packs define at its first load. */
    private final Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, ServerLevel> levels = new java.util.LinkedHashMap<>(Map.of(overworld.m_46472_(), overworld));
    /** getLevel: the world's level of that dimension, or null where the world has none. */
    public ServerLevel m_129880_(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) { return levels.get(dimension); }
    public PlayerList m_6846_() { return players; } // getPlayerList
    public int m_7416_() { return players.m_11314_().size(); } // getPlayerCount
    public ServerLevel m_129783_() { return overworld; } // overworld
    /** getWorldData: the world's name is level.dat's Data.LevelName, or the folder's name when level.dat has none. */
    public net.minecraft.world.level.storage.WorldData m_129910_() {
        return () -> {
            Path file = worldFolder.resolve("level.dat");
            try {
                CompoundTag data = Files.isRegularFile(file) ? NbtIo.m_128937_(file.toFile()).m_128469_("Data") : new CompoundTag();
                return data.m_128425_("LevelName", 8) ? data.m_128461_("LevelName") : worldFolder.toAbsolutePath().normalize().getFileName().toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    public Path m_129843_(LevelResource resource) { return worldFolder.resolve(resource.m_78187_()).normalize(); } // getWorldPath
    public PackRepository m_129891_() { return packs; } // getPackRepository
    /** server.properties' pvp, which is on unless the owner turns it off. */
    private boolean pvp = true;
    public boolean m_129799_() { return pvp; } // isPvpAllowed

    /**
     * Host side: one server tick, in the game's order: the server tick's start, the overworld's
     * tick between its level tick events, each player's tick, the server tick's end.
     */
    public void tickServer() {
        for (Runnable work; (work = pending.poll()) != null; ) work.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tickLevel();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (var player : List.copyOf(players.m_11314_())) player.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    private int tickCount;
    /** Work handed over from other threads (background tasks finishing), run before the next tick as the game's task queue does. */
    private final java.util.Queue<Runnable> pending = new java.util.concurrent.ConcurrentLinkedQueue<>();
    public int m_129921_() { return tickCount; } // getTickCount
    public int getTickCount() { return m_129921_(); }
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); } // getAllLevels

    /** On the server thread the work runs at once; from another thread it waits for the server thread's next tick. */
    public void execute(Runnable work) { if (m_18695_()) work.run(); else pending.add(work); }
    public boolean m_18695_() { return Thread.currentThread() == serverThread; } // isSameThread

    /** Host side: what the game's saveAllChunks does at an autosave, /save-all and stop, here writing the level's dirty SavedData. */
    public void saveAll() { levels.values().forEach(level -> level.m_8895_().m_78151_()); }

    /** The data of the packs the last reload loaded. */
    public ResourceManager m_177941_() { return resources; } // getResourceManager
    /** The recipes the last reload loaded; each reload makes a new manager, as the game does. */
    public RecipeManager m_129894_() { return recipes; } // getRecipeManager

    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();
    public net.minecraft.commands.Commands m_129892_() { return commands; } // getCommands
    /** createCommandSourceStack: the server console, at permission level 4; what it is told goes to the server's log. */
    public net.minecraft.commands.CommandSourceStack m_129893_() {
        return new net.minecraft.commands.CommandSourceStack(4, message -> org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).info(message.getString()), this, null);
    }

    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.EASY;
    /** The world's difficulty, which its levels go by (a dedicated server starts at easy). */
    public net.minecraft.world.Difficulty difficulty() { return difficulty; }
    /** setDifficulty: the world has no difficulty lock or hardcore mode here, so the new one always applies. */
    public void m_129827_(net.minecraft.world.Difficulty difficulty, boolean force) { this.difficulty = difficulty; }

    public int m_129944_(GameProfile profile) { return operators.getOrDefault(profile.getId(), 0); } // getProfilePermissions
    public void op(GameProfile profile, int level) { operators.put(profile.getId(), level); }

    /** The world's first load: the selected packs, no players to tell yet; each dimension the packs define (data/<ns>/dimension/<path>.json) gets its level. */
    public void loadData() {
        reload(packs.m_10523_(), false);
        resources.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet().forEach(file -> {
            String path = file.m_135815_();
            var key = net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                    new net.minecraft.resources.ResourceLocation(file.m_135827_(), path.substring("dimension/".length(), path.length() - ".json".length())));
            // A world with no such pack has only the overworld here, while a world from the game's
            // default preset also has the nether and the end.
            levels.computeIfAbsent(key, dimension -> new ServerLevel(this, dimension));
        });
    }

    /** /reload and the like: reload with this selection, keep it in level.dat, and tell every player. */
    public CompletableFuture<Void> m_129861_(Collection<String> selected) { // reloadResources
        // The whole reload runs at once on the caller's thread and the future is already complete.
        // The game's reload runs on its worker threads and completes later on the server thread.
        try {
            reload(selected, true);
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    private void reload(Collection<String> selected, boolean running) {
        packs.setSelected(selected);
        saveSelection();
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        MultiPackResourceManager opened = new MultiPackResourceManager(PackType.SERVER_DATA, packs.openSelected());
        for (var wrapper : RESOURCE_WRAPPERS) opened = wrapper.apply(opened);
        MultiPackResourceManager resources = opened;
        // As in the game, tags load first, so that the recipes' conditions can ask for them, and
        // the game's own listeners (here the recipes) run before the mods'.
        Map<TagKey<Item>, Set<Item>> items = TagLoader.load(resources, ForgeRegistries.ITEMS, "items");
        Map<TagKey<Block>, Set<Block>> blocks = TagLoader.load(resources, ForgeRegistries.BLOCKS, "blocks");
        Map<TagKey<EntityType<?>>, Set<EntityType<?>>> entityTypes = TagLoader.load(resources, ForgeRegistries.ENTITY_TYPES, "entity_types");
        // The game's fluids register as their holder class loads, which must come before their tags resolve.
        java.util.Objects.requireNonNull(net.minecraft.world.level.material.Fluids.f_76193_);
        Map<TagKey<net.minecraft.world.level.material.Fluid>, Set<net.minecraft.world.level.material.Fluid>> fluids = TagLoader.load(resources, ForgeRegistries.FLUIDS, "fluids");
        RecipeManager recipes = new RecipeManager(new ConditionContext().with((ForgeRegistry<Item>) ForgeRegistries.ITEMS, items)
                .with((ForgeRegistry<Block>) ForgeRegistries.BLOCKS, blocks).with((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES, entityTypes));
        recipes.reload(resources);
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(resources);
        this.resources = resources;
        this.recipes = recipes;
        // As in the game, tags are bound once every listener has run.
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).bindTags(items);
        ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).bindTags(blocks);
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).bindTags(entityTypes);
        ((ForgeRegistry<net.minecraft.world.level.material.Fluid>) ForgeRegistries.FLUIDS).bindTags(fluids);
        // The world's datapack registries (biomes, placed features, damage types) fill at its first load; their tags bind on each reload.
        net.minecraft.resources.RegistryDataLoader.load(resources, !running);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        if (running) MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(players, null));
    }

    /** level.dat keeps {Data: {DataPacks: {Enabled: [...], Disabled: [...]}}}, as the game's does. */
    private List<String> disabledPacks() {
        Path file = worldFolder.resolve("level.dat");
        List<String> disabled = new ArrayList<>();
        if (!Files.isRegularFile(file)) return disabled;
        try {
            ListTag list = NbtIo.m_128937_(file.toFile()).m_128469_("Data").m_128469_("DataPacks").m_128437_("Disabled", 8);
            for (int i = 0; i < list.size(); i++) disabled.add(list.m_128778_(i));
            return disabled;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void saveSelection() {
        CompoundTag dataPacks = new CompoundTag();
        dataPacks.m_128365_("Enabled", strings(packs.m_10523_()));
        dataPacks.m_128365_("Disabled", strings(packs.disabled()));
        CompoundTag data = new CompoundTag();
        data.m_128365_("DataPacks", dataPacks);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            Files.createDirectories(worldFolder);
            NbtIo.m_128944_(root, worldFolder.resolve("level.dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ListTag strings(Collection<String> values) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(StringTag.m_129297_(value)));
        return list;
    }
}
