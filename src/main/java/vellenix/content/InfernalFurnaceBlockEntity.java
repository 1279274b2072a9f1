/*
 * Runs the multiblock infernal furnace. The core part (PART 0) drives an InfernalFurnaceProcess on
 * the server and acts as its Host, supplying recipe lookup, bellows count, fire vis, ejection of
 * results and effects. Every other part is a nozzle: on its first tick it links to an adjacent
 * core, then pulls ignis essentia from the block on its far side into that core. Loading clears
 * the link so the nozzle searches again.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class InfernalFurnaceBlockEntity extends BlockEntity implements InfernalFurnaceProcess.Host, EssentiaTransport {
    private final InfernalFurnaceProcess process = new InfernalFurnaceProcess();
    private boolean nozzleChecked;
    private Direction nozzleFacing;
    private BlockPos corePosition;
    private int drawDelay;
    private int visBackoff;
    private final RecipeManager.CachedCheck<Container, SmeltingRecipe> quickCheck = RecipeManager.m_220267_(RecipeType.f_44108_);

    public InfernalFurnaceBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.INFERNAL_FURNACE_ENTITY.get(), pos, state); }

    public boolean core() { return m_58900_().m_61143_(InfernalFurnaceBlock.PART) == 0; }

    public InfernalFurnaceProcess process() { return process; }

    public Direction outlet() { return m_58900_().m_61143_(InfernalFurnaceBlock.FACING); }

    public void tick() {
        if (f_58857_ == null) return;
        if (core()) {
            if (!f_58857_.f_46443_) process.tick(this);
            return;
        }
        // The neighbour search runs once, and Direction.values() order decides which core wins
        // when several touch the nozzle. nozzleFacing points away from the core, so the essentia
        // source is the block opposite it.
        if (!nozzleChecked) {
            nozzleChecked = true;
            for (Direction side : Direction.values()) {
                BlockPos target = f_58858_.m_121945_(side);
                if (f_58857_.m_46805_(target) && f_58857_.m_7702_(target) instanceof InfernalFurnaceBlockEntity furnace && furnace.core()) {
                    corePosition = target;
                    nozzleFacing = side.m_122424_();
                    break;
                }
            }
        }
        InfernalFurnaceBlockEntity furnace = linkedCore();
        // Pulls only on the server, with a live core whose speedy time is under 60, and then only
        // on every fifth such tick. drawDelay advances only after the earlier tests pass, so going
        // from 4 to 5 lets a pull through and 6 to 9 do not.
        if (f_58857_.f_46443_ || furnace == null || furnace.process.speedyTime() >= 60 || ++drawDelay % 5 != 0) return;
        BlockPos sourcePos = f_58858_.m_121945_(nozzleFacing);
        if (!f_58857_.m_46805_(sourcePos) || !(f_58857_.m_7702_(sourcePos) instanceof EssentiaTransport source) || !source.connectable(nozzleFacing.m_122424_()) || !source.canOutput(nozzleFacing.m_122424_())) return;
        // Takes one ignis only when the source's suction is below this nozzle's. Suction here is
        // 128 only while the core's speedy time is under 40, so from 40 to 59 it is 0 and the
        // source would have to report less than 0.
        if (source.suction(nozzleFacing.m_122424_()) < suction(nozzleFacing) && source.takeEssentia(TCAspects.catalog().require("ignis"), 1, nozzleFacing.m_122424_()) == 1) furnace.process.addFireEssentia(furnace);
    }

    /**
     * Re-reads the stored position on each call, so a removed core, or one replaced by a non-core
     * part, yields null rather than a stale reference.
     */
    private InfernalFurnaceBlockEntity linkedCore() {
        if (f_58857_ == null || corePosition == null || !f_58857_.m_46805_(corePosition)) return null;
        return f_58857_.m_7702_(corePosition) instanceof InfernalFurnaceBlockEntity furnace && furnace.core() ? furnace : null;
    }

    public boolean insert(ItemStack stack) { return core() && f_58857_ != null && !f_58857_.f_46443_ && process.insert(stack, this); }

    /**
     * Wraps the input in a one-slot container for the cached smelting lookup and pairs the
     * recipe's result with its experience. A recipe yielding an empty stack counts as no recipe.
     */
    public Optional<InfernalFurnaceProcess.Smelting> recipe(ItemStack input) {
        if (f_58857_ == null || input.m_41619_()) return Optional.empty();
        SimpleContainer inventory = new SimpleContainer(input);
        return quickCheck.m_213657_(inventory, f_58857_)
                .map(recipe -> new InfernalFurnaceProcess.Smelting(recipe.m_5874_(inventory, f_58857_.m_9598_()), recipe.m_43750_()))
                .filter(recipe -> !recipe.output().m_41619_());
    }

    /**
     * Counts bellows exactly two blocks away on the five sides other than up, each facing back
     * toward this block and failing the level test at its position. The count is capped at 3.
     */
    public int bellows() {
        if (f_58857_ == null) return 0;
        int count = 0;
        for (Direction side : Direction.values()) {
            if (side == Direction.UP) continue;
            BlockPos pos = f_58858_.m_5484_(side, 2);
            if (f_58857_.m_46805_(pos) && f_58857_.m_7702_(pos) instanceof BellowsBlockEntity bellows && bellows.facing() == side.m_122424_() && !f_58857_.m_276867_(pos)) count++;
        }
        return Math.min(3, count);
    }

    /**
     * After a draw returns 0 or less, the next 10 calls return 0 without querying the vis network.
     */
    public int drainFireVis(int requested) {
        if (visBackoff > 0) { visBackoff--; return 0; }
        int drawn = VisNetwork.drain(f_58857_, f_58858_, TCAspects.catalog().require("ignis"), requested);
        if (drawn <= 0) visBackoff = 10;
        return drawn;
    }

    private void ejectStack(ItemStack stack) {
        if (stack.m_41619_()) return;
        Direction direction = outlet();
        // Spawns the stack 1.2 blocks out from the block centre along the outlet, 0.4 above the
        // block's base.
        ItemEntity entity = new ItemEntity(f_58857_, f_58858_.m_123341_() + .5 + direction.m_122429_() * 1.2, f_58858_.m_123342_() + .4, f_58858_.m_123343_() + .5 + direction.m_122431_() * 1.2, stack);
        entity.m_20334_(motion(direction.m_122429_(), .03f), 0, motion(direction.m_122431_(), .03f));
        f_58857_.m_7967_(entity);
    }

    /**
     * Along the outlet axis the speed is step times 0.13. On an axis the outlet does not use, it
     * is random jitter between minus and plus spread, taken as the difference of two random
     * floats.
     */
    private double motion(int step, float spread) { return step == 0 ? (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * spread : step * .13f; }

    public void eject(InfernalFurnaceProcess.Smelting recipe, ItemStack input) {
        ejectStack(recipe.output().m_41777_());
        InfernalBonusRecipe.find(f_58857_, input).ifPresent(bonus -> ejectStack(bonus.roll(bellows(), f_58857_.f_46441_)));
        // Fractional experience is rounded randomly, so 2.3 gives 2 points, or 3 points 30% of the
        // time. Negative experience becomes 0.
        float exact = Math.max(0, recipe.experience());
        int experience = Mth.m_14143_(exact);
        if (f_58857_.f_46441_.m_188501_() < exact - experience) experience++;
        Direction direction = outlet();
        // Splits the total into orbs using ExperienceOrb's sizing, launching each like the items
        // but slower.
        while (experience > 0) {
            int amount = ExperienceOrb.m_20782_(experience);
            experience -= amount;
            ExperienceOrb orb = new ExperienceOrb(f_58857_, f_58858_.m_123341_() + .5 + direction.m_122429_() * 1.2, f_58858_.m_123342_() + .4, f_58858_.m_123343_() + .5 + direction.m_122431_() * 1.2, amount);
            orb.m_20334_(motion(direction.m_122429_(), .025f), 0, motion(direction.m_122431_(), .025f));
            f_58857_.m_7967_(orb);
        }
    }

    public void destroyedInput() {
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, .3f, 2.6f + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * .8f);
        if (f_58857_ instanceof ServerLevel server) server.m_8767_(ParticleTypes.f_123756_, f_58858_.m_123341_() + f_58857_.f_46441_.m_188501_(), f_58858_.m_123342_() + 1, f_58858_.m_123343_() + f_58857_.f_46441_.m_188501_(), 1, 0, 0, 0, 0);
    }

    public void smelted() { f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 3, 0); }

    public void changed() { m_6596_(); }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (core()) process.save(tag); }
    /**
     * Loading drops the nozzle link, so the next tick repeats the neighbour search.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); process.load(tag); nozzleChecked = false; nozzleFacing = null; corePosition = null; }

    /**
     * A nozzle can connect only after it has found a core. It accepts input but never outputs and
     * holds no essentia of its own.
     */
    @Override public boolean connectable(Direction face) { return !core() && nozzleFacing != null; }
    @Override public boolean canInput(Direction face) { return connectable(face); }
    @Override public boolean canOutput(Direction face) { return false; }
    @Override public Aspect suctionType(Direction face) { return TCAspects.catalog().require("ignis"); }
    @Override public int suction(Direction face) { InfernalFurnaceBlockEntity furnace = linkedCore(); return furnace != null && furnace.process.speedyTime() < 40 ? 128 : 0; }
    @Override public int minimumSuction() { return 0; }
    @Override public Aspect essentiaType(Direction face) { return null; }
    @Override public int essentiaAmount(Direction face) { return 0; }
    @Override public int takeEssentia(Aspect aspect, int amount, Direction face) { return 0; }
    @Override public int addEssentia(Aspect aspect, int amount, Direction face) { return 0; }
}
