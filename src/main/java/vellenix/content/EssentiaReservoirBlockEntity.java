/*
 * Multi-aspect storage holding up to 256 units in total across any number of aspects, reached only
 * through one configurable face. Insertion and removal go through addToContainer and
 * takeFromContainer, and each change calls changed(); the EssentiaTransport methods wrap these
 * behind the facing check. When f_46443_ is set, tick only plays a random creak and fades a
 * display colour through the stored aspects. Otherwise it pulls one unit every fifth tick from the
 * transport on its facing side. Contents and facing are saved in NBT, and a first wand use turns
 * the facing.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public class EssentiaReservoirBlockEntity extends BlockEntity
        implements EssentiaSource, EssentiaTransport, RevealedAspectContainer, WandInteractable {
    /**
     * Applies to the total of all aspects together, not to each aspect.
     */
    public static final int CAPACITY = 256;
    private AspectAmounts contents = new AspectAmounts();
    private Direction facing = Direction.DOWN;
    private int ticks;
    /**
     * Chosen by tick when f_46443_ is set; null until the first 20-tick step that finds contents.
     */
    private Aspect displayAspect;
    /**
     * Current display colour, starting at white and moved each tick by the step fields.
     */
    private float red = 1.0F, green = 1.0F, blue = 1.0F;
    /**
     * Per-tick amounts taken off the colour so that it reaches the target in 20 ticks.
     */
    private float redStep, greenStep, blueStep;

    public Aspect displayAspect() {
        return displayAspect;
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    public EssentiaReservoirBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ESSENTIA_RESERVOIR_ENTITY.get(), pos, state);
    }

    public int amount() {
        // Clamps the long total to the int range.
        return (int) Math.min(Integer.MAX_VALUE, contents.total());
    }

    public Direction facing() {
        return facing;
    }

    /**
     * Accepts any of the six directions, unlike the jar's horizontal-only facing.
     */
    public void face(Direction face) {
        facing = face;
        changed();
    }

    @Override
    public AspectAmounts revealedAspects() {
        return contents.copy();
    }

    public int addToContainer(Aspect aspect, int quantity) {
        if (aspect == null || quantity <= 0) return quantity;
        // All aspects share the space: with 250 stored, an offer of 10 of any aspect inserts 6 and
        // returns 4. Math.max keeps the room at zero if the total already exceeds the capacity.
        int inserted = Math.min(quantity, Math.max(0, CAPACITY - amount()));
        if (inserted > 0) {
            contents.add(aspect, inserted);
            changed();
        }
        return quantity - inserted;
    }

    @Override
    public int availableAmount(Aspect aspect) {
        return aspect == null ? 0 : contents.amount(aspect);
    }

    @Override
    public boolean contains(Aspect aspect, int quantity) {
        return aspect != null && quantity >= 0 && contents.amount(aspect) >= quantity;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int quantity) {
        // Removes the whole quantity of one aspect or nothing at all.
        if (!contains(aspect, quantity)) return false;
        contents.remove(aspect, quantity);
        changed();
        return true;
    }

    @Override
    public boolean connectable(Direction side) {
        // Only the facing side connects, takes input and gives output.
        return side == facing;
    }

    @Override
    public boolean canInput(Direction side) {
        return connectable(side);
    }

    @Override
    public boolean canOutput(Direction side) {
        return connectable(side);
    }

    @Override
    public Aspect suctionType(Direction side) {
        // Never asks for a particular aspect.
        return null;
    }

    @Override
    public int suction(Direction side) {
        // A flat 24 until the total reaches 256, then 0.
        return amount() < CAPACITY ? 24 : 0;
    }

    @Override
    public int minimumSuction() {
        return 24;
    }

    @Override
    public Aspect essentiaType(Direction side) {
        // Reports the first stored aspect for any side, or null when empty.
        return amount() > 0 ? contents.aspects().get(0) : null;
    }

    @Override
    public int essentiaAmount(Direction side) {
        return amount();
    }

    @Override
    public int takeEssentia(Aspect aspect, int quantity, Direction side) {
        // Reports the whole quantity or 0, never a partial amount.
        return canOutput(side) && takeFromContainer(aspect, quantity) ? quantity : 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int quantity, Direction side) {
        return canInput(side) ? quantity - addToContainer(aspect, quantity) : 0;
    }

    public void tick() {
        if (f_58857_ == null) return;
        ++ticks;
        // With f_46443_ set, tick only handles sound and colour and returns before any transfer.
        if (f_58857_.f_46443_) {
            if (amount() <= 0) return;
            // A creak plays with a chance of 1 in max(1, 500 - amount) per tick: 1 in 400 at 100
            // units, 1 in 244 when full.
            if (f_58857_.f_46441_.m_188503_(Math.max(1, 500 - amount())) == 0)
                f_58857_.m_7785_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5,
                        f_58858_.m_123343_() + .5, TCSounds.CREAK.get(), SoundSource.BLOCKS, 1, 1.4F + f_58857_.f_46441_.m_188501_() * .2F, false);
            // Every 20 ticks the next stored aspect is chosen in turn by (ticks / 20) modulo the
            // number of aspects. Each step is (current - target) / 20, so twenty subtractions
            // reach the target: red going from 1.0 toward 0.5 moves by 0.025 per tick.
            if (ticks % 20 == 0 && !contents.isEmpty()) {
                displayAspect = contents.aspects().get(Math.floorMod(ticks / 20, contents.size()));
                int color = displayAspect.color();
                redStep = (red - ((color >> 16) & 255) / 255.0F) / 20.0F;
                greenStep = (green - ((color >> 8) & 255) / 255.0F) / 20.0F;
                blueStep = (blue - (color & 255) / 255.0F) / 20.0F;
            }
            // Without a display aspect the colour holds still.
            if (displayAspect == null) redStep = greenStep = blueStep = 0;
            else {
                red -= redStep;
                green -= greenStep;
                blue -= blueStep;
            }
            return;
        }
        // Pulls only on every fifth tick and only while the total is below 256.
        if (ticks % 5 != 0 || amount() >= CAPACITY) return;
        BlockPos adjacent = f_58858_.m_121945_(facing);
        // The neighbour is asked about its side that faces back toward this block.
        Direction side = facing.m_122424_();
        if (!f_58857_.m_46805_(adjacent)
                || !(f_58857_.m_7702_(adjacent) instanceof EssentiaTransport source)
                || !source.connectable(side)
                || !source.canOutput(side)) return;
        // Pulls only from a source that holds essentia, has suction below this reservoir's 24, and
        // has a minimum suction of at most 24. An unlabeled jar's minimum of 32 therefore blocks
        // the pull. One unit of whatever type the source reports is taken.
        if (source.essentiaAmount(side) > 0
                && source.suction(side) < suction(facing)
                && suction(facing) >= source.minimumSuction()) {
            Aspect aspect = source.essentiaType(side);
            if (aspect != null) addToContainer(aspect, source.takeEssentia(aspect, 1, side));
        }
    }

    /**
     * Unlike the jar's changed(), this does not notify EssentiaStorageApi and updates no light
     * state.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        AspectNbt.write(nbt, contents);
        nbt.m_128344_("face", (byte) facing.m_122411_());
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        contents = AspectNbt.read(nbt, TCAspects.catalog()).amounts();
        // Entries with negative amounts are dropped after reading.
        for (Aspect aspect : contents.aspects())
            if (contents.amount(aspect) < 0) contents.remove(aspect);
        int face = nbt.m_128445_("face");
        // A byte outside 0..5 falls back to DOWN.
        facing = face >= 0 && face < 6 ? Direction.m_122376_(face) : Direction.DOWN;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        Player player = context.m_43723_();
        // Without a player the wand use passes.
        if (player == null) return InteractionResult.PASS;
        // Fails if either the m_7966_ or the m_36204_ check is false.
        if (!context.m_43725_().m_7966_(player, f_58858_)
                || !player.m_36204_(f_58858_, context.m_43719_(), wand))
            return InteractionResult.FAIL;
        // Facing changes only when f_46443_ is false: with m_6144_ true the clicked face is used,
        // otherwise its opposite.
        if (!context.m_43725_().f_46443_)
            face(player.m_6144_() ? context.m_43719_() : context.m_43719_().m_122424_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    /**
     * The reservoir reacts only to the first wand use; held use and release do nothing.
     */
    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) {
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {
    }

    @Override
    public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
