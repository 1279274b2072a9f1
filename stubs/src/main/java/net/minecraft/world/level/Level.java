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

public class Level implements LevelReader {
    public final boolean f_46443_; // isClientSide
    private final Map<BlockPos, BlockState> states = new HashMap<>();

    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld")); // OVERWORLD
    /** Biomes come from datapacks, which the stand-in does not load, so the whole world is plains. */
    private static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    private final ResourceKey<Level> dimension;
    /** The registries are ForgeRegistries' static ones, so every level shares one access to them. */
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private Difficulty difficulty = Difficulty.EASY;
    private long gameTime;

    protected Level(boolean clientSide) { this(clientSide, f_46428_); }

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

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public RegistryAccess m_9598_() { return REGISTRIES; } // registryAccess
    public Difficulty m_46791_() { return difficulty; } // getDifficulty
    public long m_46467_() { return gameTime; } // getGameTime
    public DamageSources m_269111_() { return damageSources; } // damageSources
    public Holder<Biome> m_204166_(BlockPos pos) { return new Holder.Reference<>(PLAINS, new Biome()); } // getBiome

    /** There are no chunks here: every position inside the build height counts as loaded. */
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); } // isLoaded
    private final net.minecraft.world.level.border.WorldBorder border = new net.minecraft.world.level.border.WorldBorder();
    public net.minecraft.world.level.border.WorldBorder m_6857_() { return border; } // getWorldBorder
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT; } // isOutsideBuildHeight

    @Override public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.f_50016_.m_49966_()); } // getBlockState
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); } // isEmptyBlock
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity

    /** Every position counts as loaded, so the entity gets Forge's onLoad as it joins. */
    public void m_151523_(BlockEntity entity) { // setBlockEntity
        entity.m_142339_(this);
        blockEntities.put(entity.m_58899_(), entity);
        entity.onLoad();
    }

    public boolean m_7967_(Entity entity) { return entities.add(entity); } // addFreshEntity

    /**
     * Host side: one game tick of this level, as the server's level tick does it: time moves on,
     * each ticking block entity runs its block's ticker, then each entity other than a player
     * ticks; removed ones leave.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickLevel() {
        gameTime++;
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            if (entity.m_58901_()) continue;
            BlockState state = m_8055_(entity.m_58899_());
            if (!(state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock block)) continue;
            net.minecraft.world.level.block.entity.BlockEntityTicker ticker = block.m_142354_(this, state, entity.m_58903_());
            if (ticker != null) ticker.m_155252_(this, entity.m_58899_(), state, entity);
        }
        for (Entity entity : List.copyOf(entities)) if (!(entity instanceof Player) && !entity.m_213877_()) entity.m_8119_();
        entities.removeIf(Entity::m_213877_);
    }

    /** getEntities: the level's entities other than the one given whose box meets the area and that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB area, java.util.function.Predicate<? super Entity> test) {
        List<Entity> all = new ArrayList<>(entities);
        for (Player player : m_6907_()) if (!all.contains(player)) all.add(player);
        return all.stream().filter(entity -> entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(area) && test.test(entity)).toList();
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
    public List<? extends Player> m_6907_() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); } // players

    /** Within the distance (negative: any), skipping spectators, and creative players too when asked. */
    public Player m_45924_(double x, double y, double z, double distance, boolean survivalOnly) { // getNearestPlayer
        return m_6907_().stream()
                .filter(player -> !player.m_5833_() && (!survivalOnly || !player.m_150110_().f_35937_))
                .filter(player -> distance < 0.0D || player.m_20275_(x, y, z) < distance * distance)
                .min(Comparator.comparingDouble(player -> player.m_20275_(x, y, z))).orElse(null);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {} // playSound
    /** playLocalSound: heard on this client only; there is no sound here. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    /** mayInteract: inside the world border (there is no spawn protection here). */
    public boolean m_7966_(Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {} // addParticle

    /** No block's collision shape overlaps the box; entities do not collide here. */
    public boolean m_45756_(Entity entity, AABB box) { // noCollision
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

    /** Walks the cells along the ray in order and returns the first block shape it enters. */
    public BlockHitResult m_45547_(ClipContext context) { // clip
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx), tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy), tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tDeltaX;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tDeltaY;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tDeltaZ;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (tMaxX > 1.0D && tMaxY > 1.0D && tMaxZ > 1.0D) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY <= tMaxZ) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
        Direction travel = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.UP : Direction.DOWN) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.m_82426_(to, travel.m_122424_(), BlockPos.m_274446_(to));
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
    /** No block here reads a comparator signal, so there is no neighbour to tell. */
    public void m_46717_(BlockPos pos, Block block) {} // updateNeighbourForOutputSignal

    /** Keeps the state at the position; the flags (neighbour updates, client sync) change nothing here. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        BlockPos key = pos.m_7949_();
        BlockState before = states.put(key, state);
        // As a chunk does: replacing a block drops its block entity, and a block that keeps one gets a new one.
        if (before != null && before.m_60734_() != state.m_60734_()) blockEntities.remove(key);
        if ((before == null || before.m_60734_() != state.m_60734_()) && state.m_60734_() instanceof EntityBlock block) {
            BlockEntity entity = block.m_142194_(key, state);
            if (entity != null) m_151523_(entity);
        }
        return true;
    }
}
