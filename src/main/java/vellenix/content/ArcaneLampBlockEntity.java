/*
 * Runs the arcane lamp on the server tick, and the block's kind picks one of three behaviours. The
 * light kind scatters lamp-air blocks into dark, empty spots nearby, and removeLights clears them
 * again. The growth kind spends one fuel charge for each plant found in a shuffled sweep of nearby
 * columns. The fertility kind spends two charges to put two adult animals of the same class into
 * love. The fuel object tracks charges and calls back into changed(), which keeps the block's
 * ACTIVE property in step with whether any charges remain.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.network.FocusEffectPacket;

public class ArcaneLampBlockEntity extends BlockEntity implements EssentiaTransport, ArcaneLampFuel.Host {
    private final ArcaneLampBlock.Kind kind;
    private final ArcaneLampFuel fuel;
    /**
     * Shuffled queue of column tops for growPlant. It is refilled and reshuffled when it runs
     * empty, so each of the 169 columns is visited once per cycle. It is not saved, so a reload
     * starts a fresh cycle.
     */
    private final List<BlockPos> columns = new ArrayList<>();
    /**
     * Advances only on ticks where a fertility lamp holds more than one charge, because the &&
     * chain in tick stops before the increment otherwise.
     */
    private int animalCounter;
    /**
     * The last block handed to plant growth and its state at that moment; growPlant compares
     * against these to see when the growth has changed the block.
     */
    private BlockPos previous = BlockPos.ZERO;
    private BlockState previousState = Blocks.AIR.defaultBlockState();

    public ArcaneLampBlockEntity(BlockPos position, BlockState state) {
        super(TCArcane.ARCANE_LAMP_ENTITY.get(), position, state);
        // The block must be an ArcaneLampBlock or this cast throws; the kind stays fixed for the
        // entity's lifetime.
        kind = ((ArcaneLampBlock) state.getBlock()).kind();
        // The flag is true only for the fertility kind.
        fuel = new ArcaneLampFuel(this, kind == ArcaneLampBlock.Kind.FERTILITY);
    }

    public ArcaneLampBlock.Kind kind() { return kind; }
    public ArcaneLampFuel fuel() { return fuel; }
    @Override public Direction facing() { return getBlockState().getValue(ArcaneLampBlock.FACING); }
    @Override public EssentiaTransport neighbor(Direction face) {
        // Returns null when there is no level, when the adjacent position is not loaded, or when
        // its block entity is not an essentia transport. The isLoaded test comes first, so
        // getBlockEntity is only asked about loaded positions.
        return level == null || !level.isLoaded(worldPosition.relative(face)) || !(level.getBlockEntity(worldPosition.relative(face)) instanceof EssentiaTransport source) ? null : source;
    }
    @Override public void changed() {
        setChanged();
        // Only the server writes the block. The light kind keeps no fuel, so its ACTIVE property
        // is left alone.
        if (level != null && !level.isClientSide && kind != ArcaneLampBlock.Kind.LIGHT) {
            BlockState state = getBlockState();
            boolean active = fuel.charges() > 0;
            // Writes the state only when it differs, and with UPDATE_CLIENTS alone. A fuel change
            // that leaves charges on the same side of zero causes no block update.
            if (state.getValue(ArcaneLampBlock.ACTIVE) != active) {
                level.setBlock(worldPosition, state.setValue(ArcaneLampBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
            }
        }
    }

    public static void tick(Level level, BlockPos position, BlockState state, ArcaneLampBlockEntity lamp) {
        // All lamp logic is server-side, so client ticks stop here.
        if (!(level instanceof ServerLevel server)) return;
        if (lamp.kind == ArcaneLampBlock.Kind.LIGHT) {
            lamp.spreadLight(server);
            return;
        }
        lamp.fuel.tick();
        if (lamp.kind == ArcaneLampBlock.Kind.GROWTH && lamp.fuel.charges() > 0) lamp.growPlant(server);
        // Requires at least two charges because a pairing costs two. The counter is 0 on the first
        // eligible tick, so breeding is tried at once and then on every 300th eligible tick.
        if (lamp.kind == ArcaneLampBlock.Kind.FERTILITY && lamp.fuel.charges() > 1 && lamp.animalCounter++ % 300 == 0) lamp.breedAnimals(server);
    }

    /**
     * Tries one random spot per tick. Each offset is the difference of two values in 0..15, so it
     * spans -15..15 and clusters near the lamp.
     */
    private void spreadLight(ServerLevel level) {
        RandomSource random = level.getRandom();
        int x = worldPosition.getX() + random.nextInt(16) - random.nextInt(16);
        int y = worldPosition.getY() + random.nextInt(16) - random.nextInt(16);
        int z = worldPosition.getZ() + random.nextInt(16) - random.nextInt(16);
        if (!level.hasChunk(x >> 4, z >> 4)) return;
        // Clamps the height to between 5 and four blocks above the column's motion-blocking
        // surface. With the surface at 64, a roll of 90 becomes 68 and a roll of 2 becomes 5.
        y = Math.max(5, Math.min(y, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 4));
        BlockPos at = new BlockPos(x, y, z);
        if (!level.isOutsideBuildHeight(at) && level.isLoaded(at) && level.isEmptyBlock(at) && !level.getBlockState(at).is(TCArcane.LAMP_AIR.get()) && level.getMaxLocalRawBrightness(at) < 9) {
            level.setBlock(at, TCArcane.LAMP_AIR.get().defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
        }
    }

    public void removeLights() {
        if (level == null) return;
        // spreadLight places blocks at y from 5 up to max(5, lamp y + 15), so the scan covers lamp
        // y ± 15 widened to include 5. A lamp at -30 scans -45..5 and one at 100 scans 5..115,
        // each clipped to the build height.
        int bottom = Math.max(level.getMinBuildHeight(), Math.min(worldPosition.getY() - 15, 5));
        int top = Math.min(level.getMaxBuildHeight() - 1, Math.max(worldPosition.getY() + 15, 5));
        // Works chunk by chunk and section by section, so whole 16-block sections can be ruled out
        // without reading their blocks.
        int minCx = (worldPosition.getX() - 15) >> 4, maxCx = (worldPosition.getX() + 15) >> 4;
        int minCz = (worldPosition.getZ() - 15) >> 4, maxCz = (worldPosition.getZ() + 15) >> 4;
        int minSy = bottom >> 4, maxSy = top >> 4;
        LampAirBlock lampAir = TCArcane.LAMP_AIR.get();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int cx = minCx; cx <= maxCx; cx++)
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                // Intersects the lamp's ±15 square with this chunk's 16x16 footprint.
                int x0 = Math.max(cx << 4, worldPosition.getX() - 15), x1 = Math.min((cx << 4) + 15, worldPosition.getX() + 15);
                int z0 = Math.max(cz << 4, worldPosition.getZ() - 15), z1 = Math.min((cz << 4) + 15, worldPosition.getZ() + 15);
                for (int sy = minSy; sy <= maxSy; sy++) {
                    int idx = chunk.getSectionIndexFromSectionY(sy);
                    if (idx < 0 || idx >= chunk.getSectionsCount()) continue;
                    LevelChunkSection sec = chunk.getSection(idx);
                    // maybeHas tests the section's palette, so a section with no lamp-air entry is
                    // never scanned block by block.
                    if (sec.hasOnlyAir() || !sec.maybeHas(s -> s.is(lampAir))) continue;
                    int y0 = Math.max(sy << 4, bottom), y1 = Math.min((sy << 4) + 15, top);
                    for (int y = y0; y <= y1; y++)
                        for (int z = z0; z <= z1; z++)
                            for (int x = x0; x <= x1; x++)
                                if (sec.getBlockState(x & 15, y & 15, z & 15).is(lampAir)) {
                                    at.set(x, y, z);
                                    // Passes an immutable copy because the mutable cursor is
                                    // reused for the next match.
                                    level.setBlock(at.immutable(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                                }
                }
            }
    }

    private void growPlant(ServerLevel level) {
        // When the last target's state has changed since it was recorded, a green sparkle shows
        // there if a player is within 32 blocks. The new state is then stored, so the sparkle
        // fires once per change.
        BlockState current = level.getBlockState(previous);
        if (current != previousState) {
            if (level.getNearestPlayer(previous.getX(), previous.getY(), previous.getZ(), 32.0, false) != null) FocusEffectPacket.blockSparkle(level, previous, 0x40FF40);
            previousState = current;
        }
        if (columns.isEmpty()) {
            // Builds a 13x13 grid of columns starting six blocks above the lamp, 169 in all, and
            // shuffles it with a Fisher–Yates pass on the level's random.
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) columns.add(worldPosition.offset(x, 6, z));
            for (int i = columns.size(); i > 1; i--) Collections.swap(columns, i - 1, level.random.nextInt(i));
        }
        BlockPos column = columns.remove(0);
        // Scans the column downward from six above to six below the lamp, clipped to the build
        // height. distSqr < 36 keeps a radius under 6: offset (5, 0, 0) passes with 25, while (6,
        // 0, 0) fails with 36.
        for (int y = Math.min(column.getY(), level.getMaxBuildHeight() - 1); y >= Math.max(worldPosition.getY() - 6, level.getMinBuildHeight()); y--) {
            BlockPos target = new BlockPos(column.getX(), y, column.getZ());
            if (!level.isLoaded(target) || worldPosition.distSqr(target) >= 36.0 || !LampPlantGrowth.candidate(level, target)) continue;
            // The first candidate costs one charge and is remembered for the sparkle check. At
            // most one plant is scheduled per call.
            fuel.consume(1);
            previous = target;
            previousState = level.getBlockState(target);
            LampPlantGrowth.schedule(level, target, previousState);
            return;
        }
    }

    private void breedAnimals(ServerLevel level) {
        // Searches the lamp's block box grown by 7 on every side.
        List<Animal> animals = level.getEntitiesOfClass(Animal.class, new AABB(worldPosition).inflate(7.0));
        for (Animal animal : animals) {
            // Age 0 marks an adult with no breeding cooldown. Only such an animal that is not
            // already in love starts a search.
            if (animal.getAge() != 0 || animal.isInLove()) continue;
            List<Animal> same = animals.stream().filter(other -> other.getClass() == animal.getClass()).toList();
            // Classes with more than 7 members in range are not bred.
            if (same.size() > 7) continue;
            Animal first = null;
            // Pairs the first two eligible animals of the class, which include the current one.
            // With fewer than two eligible, nothing is consumed and the next animal is tried.
            for (Animal partner : same) {
                if (partner.getAge() != 0 || partner.isInLove()) continue;
                if (first == null) { first = partner; continue; }
                fuel.consume(2);
                first.setInLove(null);
                partner.setInLove(null);
                return;
            }
        }
    }

    /**
     * Light lamps carry no fuel, so only the facing is written for them.
     */
    @Override protected void saveAdditional(CompoundTag tag) { super.saveAdditional(tag); tag.putInt("orientation", facing().get3DDataValue()); if (kind != ArcaneLampBlock.Kind.LIGHT) fuel.save(tag); }
    @Override public void load(CompoundTag tag) { super.load(tag); if (kind != ArcaneLampBlock.Kind.LIGHT) fuel.load(tag); }
    /**
     * The client gets the same tag as a save, so its fuel data mirrors the server's.
     */
    @Override public CompoundTag getUpdateTag() { return saveWithoutMetadata(); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Only non-light lamps connect, and only on faces the fuel allows; input follows connection.
     */
    @Override public boolean connectable(Direction face) { return kind != ArcaneLampBlock.Kind.LIGHT && fuel.connectable(face); }
    @Override public boolean canInput(Direction face) { return connectable(face); }
    /**
     * The lamp only takes essentia in. It never outputs, reports no stored essentia and refuses
     * direct take or add calls, so intake goes through the suction the fuel reports.
     */
    @Override public boolean canOutput(Direction face) { return false; }
    @Override public Aspect suctionType(Direction face) { return kind == ArcaneLampBlock.Kind.LIGHT ? null : fuel.suctionType(face); }
    @Override public int suction(Direction face) { return kind == ArcaneLampBlock.Kind.LIGHT ? 0 : fuel.suction(face); }
    @Override public int minimumSuction() { return 0; }
    @Override public Aspect essentiaType(Direction face) { return null; }
    @Override public int essentiaAmount(Direction face) { return 0; }
    @Override public int takeEssentia(Aspect aspect, int amount, Direction face) { return 0; }
    @Override public int addEssentia(Aspect aspect, int amount, Direction face) { return 0; }
}
