// Stand-in for Minecraft's Level (host): a world: block states and block entities by position, its entities, and ray and box tests against the block shapes; sounds and particles do nothing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements LevelAccessor {
    public final boolean f_46443_; // isClientSide
    private final Map<BlockPos, BlockState> states = new HashMap<>();

    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld")); // OVERWORLD
    /** The world's biome where none was set: the stand-in generates no terrain, so its world is plains. */
    private static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));
    /**
     * Both limits hold for every dimension here; Minecraft reads them from the dimension type, so
     * a nether level there spans 0 to 256 instead.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    private final ResourceKey<Level> dimension;
    /** The registries are ForgeRegistries' static ones, so every level shares one access to them. */
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    /**
     * Always easy, as nothing in this class changes it; Minecraft takes the difficulty from the
     * world's settings.
     */
    private Difficulty difficulty = Difficulty.EASY;
    private long gameTime;

    /** The same values as f_46443_ and f_46441_, under their official names. */
    public final boolean isClientSide;
    public final RandomSource random = f_46441_;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        f_46443_ = clientSide;
        isClientSide = clientSide;
        this.dimension = dimension;
    }

    // Official names some of the mod's files use; each gives what its SRG twin below gives (sounds do nothing here).
    public boolean isClientSide() { return f_46443_; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_5594_(except, pos, sound, source, volume, pitch); }
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, entity, sound, source, volume, pitch); } // playSound
    /**
     * Spectators are left out here even when a test is given, since this goes through m_45976_;
     * Minecraft's version with a test applies only that test.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, java.util.function.Predicate<? super T> test) { return m_6443_(type, area, test); }
    /** getEntitiesOfClass: those of m_45976_ that pass the test. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, java.util.function.Predicate<? super T> test) { return new ArrayList<>(m_45976_(type, area).stream().filter(test).toList()); }
    /** Block cracks are drawn by clients only. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { m_6801_(breakerId, pos, progress); }
    public void m_6801_(int breakerId, BlockPos pos, int progress) {} // destroyBlockProgress

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    private static final net.minecraft.util.profiling.ProfilerFiller PROFILER = new net.minecraft.util.profiling.ProfilerFiller() {};
    /** The stand-in profiles nothing. */
    public net.minecraft.util.profiling.ProfilerFiller getProfiler() { return PROFILER; }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    public boolean isEmptyBlock(BlockPos pos) { return m_46859_(pos); }
    public boolean isLoaded(BlockPos pos) { return m_46805_(pos); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return m_151570_(pos); }
    public int getMinBuildHeight() { return m_141937_(); }
    public int getMaxBuildHeight() { return m_151558_(); }
    public RandomSource getRandom() { return m_213780_(); }
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean survivalOnly) { return m_45924_(x, y, z, distance, survivalOnly); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return m_45976_(type, area); }
    public int getMaxLocalRawBrightness(BlockPos pos) { return m_46803_(pos); }
    public boolean hasChunk(int cx, int cz) { return m_7232_(cx, cz); }
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int cx, int cz) { return m_6325_(cx, cz); }
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }

    /** hasChunk: every chunk of the stand-in level is present. */
    public boolean m_7232_(int cx, int cz) { return true; }
    /**
     * A new chunk object on every call, so two calls never give the same instance; Minecraft hands
     * back the one loaded chunk.
     */
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int cx, int cz) { return new net.minecraft.world.level.chunk.LevelChunk(this, cx, cz); } // getChunk
    /** getHeight: one above the column's highest block the heightmap counts, or the bottom of the world. */
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (type.counts(this, pos, m_8055_(pos))) return y + 1;
        }
        return MIN_BUILD_HEIGHT;
    }

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public RandomSource m_213780_() { return f_46441_; } // getRandom
    @Override public int m_141937_() { return MIN_BUILD_HEIGHT; } // getMinBuildHeight
    @Override public int m_141928_() { return MAX_BUILD_HEIGHT - MIN_BUILD_HEIGHT; } // getHeight
    public int m_151558_() { return MAX_BUILD_HEIGHT; } // getMaxBuildHeight
    public RegistryAccess m_9598_() { return REGISTRIES; } // registryAccess
    public Difficulty m_46791_() { return difficulty; } // getDifficulty
    public long m_46467_() { return gameTime; } // getGameTime
    public long getGameTime() { return m_46467_(); }
    /** getServer: a client's level has none; a server level gives its own. */
    public net.minecraft.server.MinecraftServer m_7654_() { return null; }
    public DamageSources m_269111_() { return damageSources; } // damageSources
    /** getBiome: the biome of the position's quart (4x4x4 cell), as set through its section; plains where none was set. */
    @SuppressWarnings("unchecked")
    public Holder<Biome> m_204166_(BlockPos pos) {
        // The position's own quart is read directly; Minecraft's biome lookup may first shift it
        // to a nearby quart chosen from the world seed, so biome borders fall elsewhere there.
        Object[] quarts = biomes.get(new BlockPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
        if (quarts == null) return defaultBiome();
        return (Holder<Biome>) quarts[((pos.m_123342_() >> 2 & 3) * 4 + (pos.m_123343_() >> 2 & 3)) * 4 + (pos.m_123341_() >> 2 & 3)];
    }

    /** Biomes by section (chunk x, section y, chunk z), 64 quarts each in y, z, x order; made on first use. */
    private final Map<BlockPos, Object[]> biomes = new HashMap<>();

    /** Host side: the level's own array of the section's biomes (LevelChunkSection hands it out). */
    public Object[] sectionBiomes(int cx, int sy, int cz) {
        return biomes.computeIfAbsent(new BlockPos(cx, sy, cz), ignored -> { Object[] quarts = new Object[64]; java.util.Arrays.fill(quarts, defaultBiome()); return quarts; });
    }

    /** The world's biome registry holds plains once a world has loaded its packs; before that the key alone stands for it. */
    private Holder<Biome> defaultBiome() {
        net.minecraft.core.Registry<Biome> registry = m_9598_().m_175515_(Registries.f_256952_);
        return registry.m_7804_(PLAINS.m_135782_()) ? registry.m_246971_(PLAINS) : new Holder.Reference<>(PLAINS, new Biome());
    }

    // Official twins WorldBiomeChanges and the tree code use.
    public RegistryAccess registryAccess() { return m_9598_(); }
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return m_6857_(); }
    /** Whether the chunk holding the block is present. */
    public boolean hasChunk(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /** hasChunksAt: the box lies within the build height and every chunk it touches is present. */
    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        if (to.m_123342_() < MIN_BUILD_HEIGHT || from.m_123342_() >= MAX_BUILD_HEIGHT) return false;
        for (int cx = from.m_123341_() >> 4; cx <= to.m_123341_() >> 4; cx++) for (int cz = from.m_123343_() >> 4; cz <= to.m_123343_() >> 4; cz++) if (!m_7232_(cx, cz)) return false;
        return true;
    }

    /** There are no chunks here: every position inside the build height counts as loaded. */
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); } // isLoaded
    private final net.minecraft.world.level.border.WorldBorder border = new net.minecraft.world.level.border.WorldBorder();
    public net.minecraft.world.level.border.WorldBorder m_6857_() { return border; } // getWorldBorder
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT; } // isOutsideBuildHeight

    /**
     * Any unset position gives plain air here, even outside the build height, where Minecraft's
     * getBlockState gives void air.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.f_50016_.m_49966_()); } // getBlockState
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); } // isEmptyBlock
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity
    /** Host side: the block entities of the chunk at cx, cz, by position (LevelChunk.getBlockEntities). */
    public Map<BlockPos, BlockEntity> chunkBlockEntities(int cx, int cz) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        blockEntities.forEach((pos, entity) -> { if (pos.m_123341_() >> 4 == cx && pos.m_123343_() >> 4 == cz) found.put(pos, entity); });
        return found;
    }
    /** isDay: the stand-in's sky knows no night (see the light model below). */
    public boolean m_46461_() { return true; }
    /** canSeeSky: nothing above the position stops motion or holds a fluid. */
    public boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()); }

    /** Every position counts as loaded, so the entity gets Forge's onLoad as it joins. */
    public void m_151523_(BlockEntity entity) { // setBlockEntity
        entity.m_142339_(this);
        blockEntities.put(entity.m_58899_(), entity);
        entity.onLoad();
    }

    /** removeBlockEntity: the block entity at the position leaves the level and learns it is removed. */
    public void m_46747_(BlockPos pos) { BlockEntity gone = blockEntities.remove(pos.m_7949_()); if (gone != null) gone.m_7651_(); }

    /**
     * Always adds and returns true, even for an entity already present; Minecraft refuses an
     * entity whose UUID the level already holds and returns false.
     */
    public boolean m_7967_(Entity entity) { return entities.add(entity); } // addFreshEntity
    /** getEntity: the entity of the level with the id, or null. */
    public Entity m_6815_(int id) { return entities.stream().filter(entity -> entity.m_19879_() == id && !entity.m_213877_()).findFirst().orElse(null); }
    /** Host side: the entity of the level with the UUID, or null (ServerLevel.getEntity). */
    protected Entity entityByUuid(java.util.UUID id) { return entities.stream().filter(entity -> entity.m_20148_().equals(id) && !entity.m_213877_()).findFirst().orElse(null); }

    /**
     * Host side: one game tick of this level, as the server's level tick does it: time moves on,
     * each ticking block entity runs its block's ticker, then each entity other than a player
     * ticks; removed ones leave.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickLevel() {
        gameTime++;
        // Block entities tick first here; Minecraft's server tick runs scheduled ticks, random
        // ticks and entities before its block entities, so effects within one tick can come in
        // another order.
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            if (entity.m_58901_()) continue;
            BlockState state = m_8055_(entity.m_58899_());
            if (!(state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock block)) continue;
            net.minecraft.world.level.block.entity.BlockEntityTicker ticker = block.m_142354_(this, state, entity.m_58903_());
            if (ticker != null) ticker.m_155252_(this, entity.m_58899_(), state, entity);
        }
        if (this instanceof net.minecraft.server.level.ServerLevel server) {
            runScheduledTicks(server);
            randomTicks(server);
        }
        for (Entity entity : List.copyOf(entities)) if (!(entity instanceof Player) && !entity.m_213877_()) entity.m_8119_();
        entities.removeIf(Entity::m_213877_);
        // Every entity's blocks are checked once per tick after all have ticked, moving or not; in
        // Minecraft this happens during each entity's own movement.
        if (!f_46443_) for (Entity entity : insideBlockCandidates()) insideBlocks(entity);
    }

    /** A block tick waiting for its game time; order breaks ties as the game's tick order does. */
    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {}
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickOrder;

    /** scheduleTick: the block at the position gets its tick after the delay, unless that block already waits for one there. */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        BlockPos key = pos.m_7949_();
        if (scheduledTicks.stream().anyMatch(tick -> tick.pos().equals(key) && tick.block() == block)) return;
        scheduledTicks.add(new ScheduledTick(key, block, gameTime + delay, tickOrder++));
    }

    /** The ticks now due, each reaching its block only if the block is still there. */
    private void runScheduledTicks(net.minecraft.server.level.ServerLevel server) {
        List<ScheduledTick> due = scheduledTicks.stream().filter(tick -> tick.due() <= gameTime)
                .sorted(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order)).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block())) tick.block().m_213897_(state, server, tick.pos(), f_46441_);
        }
    }

    /** Positions holding a randomly ticking block, kept by setBlock, so the random tick finds their sections. */
    private final java.util.Set<BlockPos> randomTicking = new java.util.LinkedHashSet<>();
    /** The game's randomTickSpeed: random positions per 16-block section each tick. */
    private static final int RANDOM_TICK_SPEED = 3;

    /**
     * As the game's level tick: in each section that holds a randomly ticking block, a few random
     * positions are picked, and a randomly ticking block at one of them gets its random tick.
     */
    private void randomTicks(net.minecraft.server.level.ServerLevel server) {
        java.util.Set<BlockPos> sections = new java.util.LinkedHashSet<>();
        for (BlockPos pos : randomTicking) sections.add(new BlockPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
        // Every section holding a randomly ticking block gets ticks whether or not a player is
        // near, and fluids get none; Minecraft random-ticks only chunks close enough to a player
        // and ticks fluid states too.
        for (BlockPos section : sections) for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
            BlockPos pos = new BlockPos((section.m_123341_() << 4) + f_46441_.m_188503_(16), (section.m_123342_() << 4) + f_46441_.m_188503_(16), (section.m_123343_() << 4) + f_46441_.m_188503_(16));
            BlockState state = m_8055_(pos);
            if (state.m_60734_().m_49967_()) state.m_60734_().m_213898_(state, server, pos, f_46441_);
        }
    }

    private List<Entity> insideBlockCandidates() {
        List<Entity> all = new ArrayList<>(entities);
        for (Player player : m_6907_()) if (!all.contains(player)) all.add(player);
        return all;
    }

    /** As the game's entity move does: each block whose cell the entity's box is inside hears of it (entityInside). */
    private void insideBlocks(Entity entity) {
        if (entity.m_213877_()) return;
        AABB box = entity.m_20191_();
        int minX = (int) Math.floor(box.f_82288_ + 1.0E-7D), maxX = (int) Math.floor(box.f_82291_ - 1.0E-7D);
        int minY = (int) Math.floor(box.f_82289_ + 1.0E-7D), maxY = (int) Math.floor(box.f_82292_ - 1.0E-7D);
        int minZ = (int) Math.floor(box.f_82290_ + 1.0E-7D), maxZ = (int) Math.floor(box.f_82293_ - 1.0E-7D);
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) state.m_60734_().m_7892_(state, this, pos, entity);
        }
    }

    /** getEntities: the level's entities other than the one given whose box meets the area and that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB area, java.util.function.Predicate<? super Entity> test) {
        List<Entity> all = new ArrayList<>(entities);
        for (Player player : m_6907_()) if (!all.contains(player)) all.add(player);
        return all.stream().filter(entity -> entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(area) && test.test(entity)).toList();
    }

    /** broadcastEntityEvent: goes to the clients that track the entity; no client is simulated here. */
    public void m_7605_(Entity entity, byte event) {}

    /** getNearestPlayer: the nearest player within the distance of the entity, creative ones included. */
    public Player m_45930_(Entity entity, double distance) { return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false); }

    /** isUnobstructed: no other living entity's box overlaps the entity's. */
    public boolean m_45784_(Entity entity) {
        // Only living entities count here; Minecraft asks each entity's blocksBuilding flag, which
        // boats and minecarts also set.
        return m_6249_(entity, entity.m_20191_(), other -> other instanceof net.minecraft.world.entity.LivingEntity && other.m_6084_()).isEmpty();
    }

    /** noCollision: no block shape overlaps the entity's box. */
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    /** containsAnyLiquid: any block the box touches holds a fluid. */
    public boolean m_46855_(AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (!m_6425_(new BlockPos(x, y, z)).m_76178_()) return true;
        return false;
    }

    /** What an explosion may do to blocks; NONE leaves them all standing. */
    public enum ExplosionInteraction { NONE }

    /**
     * explode: living entities within twice the radius are hurt, the more the closer (at the centre
     * 7 times the diameter, plus 1); nothing is hurt on a client. Fire and block damage do not apply
     * to NONE.
     */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, new Vec3(x, y, z), radius);
        if (f_46443_) return explosion;
        double reach = radius * 2.0D;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity entity : m_6249_(source, area, other -> other instanceof net.minecraft.world.entity.LivingEntity)) {
            double distance = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (distance > 1.0D) continue;
            // Minecraft multiplies this by the share of the entity the blast reaches past blocks
            // and also pushes entities away; here walls shield nothing and no one is knocked back.
            double impact = 1.0D - distance;
            entity.m_6469_(new net.minecraft.world.damagesource.DamageSource("explosion", source, source), (float) (int) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
        }
        return explosion;
    }

    /** Game events reach vibration listeners (sculk sensors, wardens); there are none here. */
    public void m_220400_(Entity source, net.minecraft.world.level.gameevent.GameEvent event, Vec3 position) {} // gameEvent

    /** getEntitiesOfClass: the level's entities of the class, players included, whose box meets the area; spectators are left out. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        List<Entity> all = new ArrayList<>(entities);
        for (Player player : m_6907_()) if (!all.contains(player)) all.add(player);
        return all.stream().filter(entity -> type.isInstance(entity) && !entity.m_213877_() && !entity.m_5833_() && entity.m_20191_().m_82381_(area))
                .map(type::cast).toList();
    }

    /** The players among this level's entities. */
    /** getPlayerByUUID: the level's player with that id, or null. */
    public Player m_46003_(java.util.UUID id) { return m_6907_().stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null); }

    public List<? extends Player> m_6907_() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); } // players

    /** Within the distance (negative: any), skipping spectators, and creative players too when asked. */
    public Player m_45924_(double x, double y, double z, double distance, boolean survivalOnly) { // getNearestPlayer
        return m_6907_().stream()
                .filter(player -> !player.m_5833_() && (!survivalOnly || !player.m_150110_().f_35937_))
                .filter(player -> distance < 0.0D || player.m_20275_(x, y, z) < distance * distance)
                .min(Comparator.comparingDouble(player -> player.m_20275_(x, y, z))).orElse(null);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {} // playSound
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {} // playSound
    /** playLocalSound: heard on this client only; there is no sound here. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    /** mayInteract: inside the world border (there is no spawn protection here). */
    public boolean m_7966_(Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {} // addParticle

    /** No block's collision shape overlaps the box; entities do not collide here. */
    public boolean m_45756_(Entity entity, AABB box) { // noCollision
        // The world border does not block here either; Minecraft's check also fails for an entity
        // whose box crosses the border.
        int minX = (int) Math.floor(box.f_82288_), maxX = (int) Math.floor(box.f_82291_);
        int minY = (int) Math.floor(box.f_82289_) - 1, maxY = (int) Math.floor(box.f_82292_);
        int minZ = (int) Math.floor(box.f_82290_), maxZ = (int) Math.floor(box.f_82293_);
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            for (AABB shape : m_8055_(pos).m_60812_(this, pos).m_83299_())
                if (shape.m_82386_(x, y, z).m_82381_(box)) return false;
        }
        return true;
    }

    /** Walks the cells along the ray in order (BlockGetter.traverseBlocks) and returns the first block shape it enters. */
    public BlockHitResult m_45547_(ClipContext context) { // clip
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        return BlockGetter.m_151361_(from, to, context, (clip, pos) -> clipCell(clip, pos, from, to), clip -> {
            double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
            Direction travel = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                    : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.UP : Direction.DOWN) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
            return BlockHitResult.m_82426_(to, travel.m_122424_(), BlockPos.m_274446_(to));
        });
    }

    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (AABB local : context.m_45694_(m_8055_(pos), this, pos).m_83299_()) {
            AABB box = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            var point = box.m_82371_(from, to);
            if (point.isEmpty() || point.get().m_82557_(from) >= nearestDistance) continue;
            nearestDistance = point.get().m_82557_(from);
            nearest = new BlockHitResult(point.get(), face(box, point.get()), pos, box.m_82390_(from));
        }
        return nearest;
    }

    /** The box face the point lies on. */
    private static Direction face(AABB box, Vec3 point) {
        double[] gaps = {point.f_82479_ - box.f_82288_, box.f_82291_ - point.f_82479_, point.f_82480_ - box.f_82289_, box.f_82292_ - point.f_82480_, point.f_82481_ - box.f_82290_, box.f_82293_ - point.f_82481_};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        return faces[best];
    }

    /** Clients are not simulated, so there is no one to send the changed block to. */
    public void m_7260_(BlockPos pos, BlockState before, BlockState after, int flags) {} // sendBlockUpdated
    public void sendBlockUpdated(BlockPos pos, BlockState before, BlockState after, int flags) { m_7260_(pos, before, after, flags); }

    /** A client's recipes, as the server sends them; a server level gives its server's. */
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return recipes; } // getRecipeManager
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return m_7465_(); }
    /**
     * blockEvent: the block at the position handles the event (Block.triggerEvent); the game queues it to the
     * end of the tick and then sends it to the clients, here it runs at once and there are no clients.
     */
    public void m_7696_(BlockPos pos, Block block, int id, int data) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) block.m_8133_(state, this, pos, id, data);
    }

    /** hasNeighborSignal: no block of this world gives off a redstone signal, so no position is powered. */
    public boolean m_276867_(BlockPos pos) { return false; }

    /** No block here reads a comparator signal, so there is no neighbour to tell. */
    public void m_46717_(BlockPos pos, Block block) {} // updateNeighbourForOutputSignal

    /** Positions of the blocks that give off light, with their level, kept by setBlock for the light model below. */
    private final Map<BlockPos, Integer> emitters = new HashMap<>();

    /**
     * getMaxLocalRawBrightness, from a plain light model: 15 under open sky (nothing above but blocks
     * without collision; there is no night here), else the brightest light-giving block's level less its
     * block distance (light is not stopped by blocks here).
     */
    public int m_46803_(BlockPos pos) {
        int light = 15;
        for (int y = pos.m_123342_() + 1; y < MAX_BUILD_HEIGHT && light > 0; y++) {
            BlockPos above = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (!m_8055_(above).m_60812_(this, above).m_83281_()) light = 0;
        }
        for (Map.Entry<BlockPos, Integer> emitter : emitters.entrySet()) light = Math.max(light, emitter.getValue() - emitter.getKey().m_123333_(pos));
        return Math.max(0, Math.min(15, light));
    }

    /**
     * destroyBlock: the block gives way to the fluid it held (air for most blocks), dropping its
     * loot (Block.drops) around the position when asked, on a server only. False when there was
     * nothing to break. The breaker may be null.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && this instanceof net.minecraft.server.level.ServerLevel server)
            for (net.minecraft.world.item.ItemStack stack : state.m_60734_().drops(state, server, pos)) popResource(pos, stack);
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); } // destroyBlock

    /** As the game pops a block's drop: an item near the centre, moving a little, with the usual pickup delay. */
    private void popResource(BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        // The doTileDrops game rule is not consulted here; in Minecraft it can turn all such drops
        // off.
        if (stack.m_41619_()) return;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(this,
                pos.m_123341_() + 0.5D + (f_46441_.m_188501_() - 0.5D) * 0.5D, pos.m_123342_() + 0.25D + (f_46441_.m_188501_() - 0.5D) * 0.5D,
                pos.m_123343_() + 0.5D + (f_46441_.m_188501_() - 0.5D) * 0.5D, stack);
        item.m_20334_((f_46441_.m_188501_() - 0.5D) * 0.2D, 0.2D, (f_46441_.m_188501_() - 0.5D) * 0.2D);
        item.m_32060_();
        m_7967_(item);
    }

    /** Keeps the state at the position; of the flags only neighbour updates (1) act here, as there is no client to sync. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        BlockPos key = pos.m_7949_();
        BlockState before = states.put(key, state);
        if (state.m_60791_() > 0) emitters.put(key, state.m_60791_()); else emitters.remove(key);
        if (state.m_60734_().m_49967_()) randomTicking.add(key); else randomTicking.remove(key);
        // As on the game's server, the old block hears of its removal while its block entity is still there, and only the base
        // onRemove drops that block entity when the block changes (on a client the chunk drops it); one left behind stays on.
        if (before != null && !before.equals(state) && !f_46443_) before.m_60734_().m_6810_(before, this, key, state, false);
        if (before != null && before.m_60734_() != state.m_60734_() && f_46443_) m_46747_(key);
        else if (blockEntities.get(key) != null && state.m_155947_()) blockEntities.get(key).m_155250_(state);
        // As on the game's server, the new state hears it was placed (onPlace), before its block entity is made.
        if (!state.equals(before == null ? Blocks.f_50016_.m_49966_() : before) && !f_46443_)
            state.m_60734_().m_6807_(state, this, key, before == null ? Blocks.f_50016_.m_49966_() : before, false);
        if (blockEntities.get(key) == null && state.m_60734_() instanceof EntityBlock block) {
            BlockEntity entity = block.m_142194_(key, state);
            if (entity != null) m_151523_(entity);
        }
        // With flag 1, as in the game, the six neighbours hear that the block beside them changed (neighborChanged).
        BlockState old = before == null ? Blocks.f_50016_.m_49966_() : before;
        // No neighbour's updateShape runs here, so connecting blocks such as fences do not adjust;
        // Minecraft calls it unless flag 16 is set, and it notifies neighbours in the order west,
        // east, down, up, north, south rather than this enum order.
        if ((flags & 1) != 0 && !old.equals(state))
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                BlockPos neighbour = key.m_121945_(direction);
                BlockState there = m_8055_(neighbour);
                if (!there.m_60795_()) there.m_60734_().m_6861_(there, this, neighbour, old.m_60734_(), key, false);
            }
        // Always true, even when the state is unchanged or the position lies outside the build
        // height; Minecraft's setBlock returns false in both cases and stores nothing outside the
        // height.
        return true;
    }

    /** setBlockAndUpdate: setBlock with neighbour updates and client sync (flags 3). */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** removeBlock: the block gives way to the fluid it held (air for most blocks), without drops. */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); }

    /** explode without fire. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    /** levelEvent: a sound or particles (2001: a block's break particles) for the clients near it; there are none here. */
    public void m_46796_(int event, BlockPos pos, int data) {}
}
