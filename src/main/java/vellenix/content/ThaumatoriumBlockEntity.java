/*
 * Runs a two-block alchemy machine in which the lower half is the controller and the upper half
 * forwards to it. Each server tick the controller hands itself to a ThaumatoriumProcess as its
 * Host. The process calls back here to read the slot, test heat and redstone, count adjacent
 * matrices, pull essentia from neighbouring transports and pick crucible recipes. Finished results
 * go through deliver, which inserts into the inventory in the facing direction, drops any
 * remainder as an item and starts a client-side vent particle burst. The slot and the process are
 * changed through changed, which resyncs clients.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.client.EssentiaVentParticles;

import thaumcraft.api.crafting.MagicRecipeProviders;
import thaumcraft.api.research.ResearchCategories;

/**
 * The two-block thaumatorium. The lower half is the controller: it keeps the single item slot, the
 * essentia pool and the processing. The upper half carries an upper block state and defers every
 * capability, container and pipe connection to the controller directly beneath it.
 */
public class ThaumatoriumBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider, EssentiaTransport, RevealedAspectContainer,
        ThaumatoriumProcess.Host {
    /**
     * Only the controller's instance is ticked and saved; an upper half reaches it through
     * process() or controller().
     */
    private final ThaumatoriumProcess process = new ThaumatoriumProcess();
    private ItemStack input = ItemStack.f_41583_;
    /**
     * Client-side countdown of remaining vent particle ticks, set to 7 by the block event in
     * m_7531_ and decreased once per client tick.
     */
    private int venting;
    /**
     * Item-handler capability wrapping this entity itself, so automation on either half reaches
     * the controller's slot through the forwarding container methods.
     */
    private LazyOptional<IItemHandler> automation = LazyOptional.of(() -> new InvWrapper(this));
    /**
     * Cache for recipesFor: the catalyst copy and level time the candidate list was built for.
     */
    private ItemStack candidateInput = ItemStack.f_41583_;
    private List<CrucibleRecipe> candidates = List.of();
    private long candidatesAt = Long.MIN_VALUE;

    public ThaumatoriumBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.THAUMATORIUM_ENTITY.get(), pos, state);
    }

    public boolean upper() {
        return m_58900_().m_61143_(ThaumatoriumBlock.UPPER);
    }

    /** The core that drives this block, or null in the unsupported state (no controller under an upper half). */
    public ThaumatoriumBlockEntity controller() {
        // A lower half is its own controller.
        if (!upper()) {
            return this;
        }
        // Needs the block below to be loaded, to be a thaumatorium entity and to be a lower half;
        // two stacked upper halves therefore give null.
        return f_58857_ != null && f_58857_.m_46805_(f_58858_.m_7495_())
                && f_58857_.m_7702_(f_58858_.m_7495_()) instanceof ThaumatoriumBlockEntity core && !core.upper() ? core : null;
    }

    public ThaumatoriumProcess process() {
        var core = controller();
        // Without a controller the upper half's own, never ticked, process is returned so callers
        // never get null.
        return core == null ? process : core.process;
    }

    /** The facing shared by both halves, read from the controller when there is one. */
    public Direction facing() {
        var core = controller();
        return (core == null ? m_58900_() : core.m_58900_()).m_61143_(ThaumatoriumBlock.FACING);
    }

    public void tick() {
        if (f_58857_ == null) {
            return;
        }
        if (f_58857_.f_46443_) {
            // Upper halves never emit particles; only the lower half runs the vent countdown.
            if (upper() || venting <= 0) {
                return;
            }
            venting--;
            // Each coordinate and velocity jitter is random in the range -0.1 to 0.1.
            float x = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F, z = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F,
                    y = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
            float dx = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F, dz = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F,
                    dy = 0.1F - f_58857_.f_46441_.m_188501_() * 0.2F;
            // The particle spawns half a block out toward the facing side and drifts that way at a
            // quarter block per tick plus jitter.
            EssentiaVentParticles.emit(f_58857_, f_58858_.m_123341_() + 0.5 + x + facing().m_122429_() / 2.0F,
                    f_58858_.m_123342_() + 0.5 + y, f_58858_.m_123343_() + 0.5 + z + facing().m_122431_() / 2.0F,
                    facing().m_122429_() / 4.0F + dx, dy, facing().m_122431_() / 4.0F + dz, 0xFFFFFF);
            return;
        }
        // An upper half does no processing; if its controller is gone it replaces itself with the
        // ALCHEMICAL_CONSTRUCT default state using flag 3.
        if (upper()) {
            if (controller() == null) {
                f_58857_.m_7731_(f_58858_, TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 3);
            }
            return;
        }
        process.tick(this);
    }

    @Override
    public java.util.Optional<CrucibleRecipe> recipe(ResourceLocation id) {
        if (f_58857_ == null) {
            return java.util.Optional.empty();
        }
        // Looks the id up in the level's recipe manager and yields empty if it is missing or not a
        // CrucibleRecipe.
        return f_58857_.m_7465_().m_44043_(id).filter(CrucibleRecipe.class::isInstance).map(CrucibleRecipe.class::cast);
    }

    @Override
    public ItemStack input() {
        return input;
    }

    @Override
    public void consumeInput() {
        // Takes one item through the container path so the controller's changed() runs.
        m_7407_(0, 1);
    }

    @Override
    public boolean heated() {
        // Heat is read from the block two positions below this entity and counts as absent while
        // that position is unloaded.
        BlockPos under = f_58858_.m_6625_(2);
        if (!f_58857_.m_46805_(under)) {
            return false;
        }
        BlockState state = f_58857_.m_8055_(under);
        return CrucibleHeat.heated(state);
    }

    @Override
    public boolean powered() {
        // True if m_276867_ holds at this position, the one below or the one above, so a signal at
        // either half counts.
        return f_58857_.m_276867_(f_58858_) || f_58857_.m_276867_(f_58858_.m_7495_()) || f_58857_.m_276867_(f_58858_.m_7494_());
    }

    @Override
    public boolean soulHeat() {
        BlockPos under = f_58858_.m_6625_(2);
        if (!f_58857_.m_46805_(under)) {
            return false;
        }
        BlockState heat = f_58857_.m_8055_(under);
        // True for the block f_50084_, or for f_50684_ only while its CampfireBlock.f_51227_
        // property is true.
        return heat.m_60713_(Blocks.f_50084_) || (heat.m_60713_(Blocks.f_50684_) && heat.m_61143_(CampfireBlock.f_51227_));
    }

    @Override
    public int recipeLimit() {
        // Each mnemonic matrix adds two recipes to a base of one; for example two matrices give 1
        // + 2 * 2 = 5.
        return 1 + 2 * matrixCount(TCArcane.MNEMONIC_MATRIX.get());
    }

    @Override
    public int chaosMatrices() {
        return matrixCount(TCArcane.CHAOS_MATRIX.get());
    }

    /**
     * Counts blocks of the given type beside either half, skipping the facing side and DOWN, that
     * point back at the machine: a matrix to the east must face west.
     */
    private int matrixCount(MnemonicMatrixBlock block) {
        int count = 0;
        for (int y = 0; y <= 1; y++) {
            for (Direction side : Direction.values()) {
                if (side == Direction.DOWN || side == facing()) {
                    continue;
                }
                BlockPos neighbor = f_58858_.m_6630_(y).m_121945_(side);
                if (f_58857_.m_46805_(neighbor) && f_58857_.m_8055_(neighbor).m_60713_(block)
                        && f_58857_.m_8055_(neighbor).m_61143_(MnemonicMatrixBlock.FACING) == side.m_122424_()) {
                    count++;
                }
            }
        }
        return count;
    }

    private java.util.Optional<IItemHandler> outputInventory() {
        // The output target is the neighbour one block in the facing direction at the controller's
        // height.
        BlockPos behind = f_58858_.m_7918_(facing().m_122429_(), 0, facing().m_122431_());
        if (!f_58857_.m_46805_(behind)) {
            return java.util.Optional.empty();
        }
        BlockEntity target = f_58857_.m_7702_(behind);
        if (target == null) {
            return java.util.Optional.empty();
        }
        // The capability is queried from the side facing back at the machine; WorldlyContainer and
        // plain Container are the fallbacks, in that order.
        var capability = target.getCapability(ForgeCapabilities.ITEM_HANDLER, facing().m_122424_()).resolve();
        if (capability.isPresent()) {
            return capability;
        }
        if (target instanceof WorldlyContainer sided) {
            return java.util.Optional.of(new SidedInvWrapper(sided, facing().m_122424_()));
        }
        if (target instanceof Container container) {
            return java.util.Optional.of(new InvWrapper(container));
        }
        return java.util.Optional.empty();
    }

    @Override
    public boolean outputFits(CrucibleRecipe recipe) {
        return outputFits(recipe.m_8043_(f_58857_.m_9598_()));
    }

    private boolean outputFits(ItemStack result) {
        // An unloaded target blocks output, while a loaded position with no inventory lets it
        // through because deliver then drops the item.
        if (!f_58857_.m_46805_(f_58858_.m_7918_(facing().m_122429_(), 0, facing().m_122431_()))) {
            return false;
        }
        // A simulated insert must leave nothing over for the result to fit.
        return outputInventory().map(target -> ItemHandlerHelper.insertItemStacked(target, result, true).m_41619_()).orElse(true);
    }

    @Override
    public int draw(Aspect aspect) {
        // Reports 1 when one unit of the requested aspect was pulled from any neighbour, otherwise
        // 0.
        return drawFromPipe(aspect) == null ? 0 : 1;
    }

    @Override
    public Aspect drawAny() {
        return drawFromPipe(null);
    }

    /**
     * Scans the six sides of both halves for one neighbouring transport and pulls a single unit.
     * Facing and DOWN are skipped, and UP at the lower level because that is the upper half. A
     * source qualifies only if it connects and holds essentia on the shared face, its suction
     * there is strictly below this machine's suction amount and its minimum suction does not
     * exceed it. With requested null the source's offered aspect is taken; the first successful
     * take ends the scan.
     */
    private Aspect drawFromPipe(Aspect requested) {
        for (int y = 0; y <= 1; y++) {
            for (Direction side : Direction.values()) {
                if (side == facing() || side == Direction.DOWN || (y == 0 && side == Direction.UP)) {
                    continue;
                }
                BlockPos neighbor = f_58858_.m_6630_(y).m_121945_(side);
                if (!f_58857_.m_46805_(neighbor) || !(f_58857_.m_7702_(neighbor) instanceof EssentiaTransport source)) {
                    continue;
                }
                if (!source.connectable(side.m_122424_()) || source.essentiaAmount(side.m_122424_()) <= 0
                        || source.suction(side.m_122424_()) >= process.suctionAmount() || source.minimumSuction() > process.suctionAmount()) {
                    continue;
                }
                Aspect offered = source.essentiaType(side.m_122424_());
                Aspect aspect = requested != null ? requested : offered;
                if (aspect != null && source.takeEssentia(aspect, 1, side.m_122424_()) > 0) {
                    return aspect;
                }
            }
        }
        return null;
    }

    /**
     * Builds the recipe list for a catalyst from the providers' crucibleCandidates plus a cached,
     * filtered list of crucible recipes. The cache is rebuilt when the catalyst fails
     * ItemStack.m_150942_ against the stored copy, after 40 or more ticks, or when the time has
     * moved backwards; cached at 100, a call at 139 reuses it and one at 140 rebuilds it. Cached
     * entries keep legacyOrder order, then id.
     */
    private List<CrucibleRecipe> recipesFor(CrucibleRecipe.Input input, boolean readyOnly) {
        ItemStack catalyst = input.m_8020_(0);
        long now = f_58857_.m_46467_();
        if (!ItemStack.m_150942_(catalyst, candidateInput) || now - candidatesAt >= 40 || now < candidatesAt) {
            candidateInput = catalyst.m_41777_();
            candidatesAt = now;
            candidates = f_58857_.m_7465_().m_44013_(TCArcane.CRUCIBLE_RECIPE_TYPE.get()).stream()
                    .filter(recipe -> recipe.catalystMatches(catalyst))
                    .sorted(Comparator.comparingInt(CrucibleRecipe::legacyOrder).thenComparing(CrucibleRecipe::m_6423_))
                    .toList();
        }
        List<CrucibleRecipe> available = MagicRecipeProviders.crucibleCandidates(f_58857_, input, readyOnly);
        for (CrucibleRecipe candidate : candidates) {
            // Skip cached candidates the recipe manager no longer holds under their id, locked
            // research and empty results.
            if (f_58857_.m_7465_().m_44043_(candidate.m_6423_()).orElse(null) != candidate
                    || !ResearchCategories.enabled(candidate.research()) || candidate.m_8043_(f_58857_.m_9598_()).m_41619_()) {
                continue;
            }
            // With readyOnly, a candidate is added only if m_5818_ accepts the input against the
            // level; otherwise every filtered candidate is offered.
            if (!readyOnly || candidate.m_5818_(input, f_58857_)) {
                available.add(candidate);
            }
        }
        return available;
    }

    @Override
    public java.util.Optional<ThaumatoriumProcess.Craft> planChaos(AspectAmounts stock) {
        // Works on a copy of the slot so assembling the result cannot alter the real input; the
        // key predicate accepts every key.
        CrucibleRecipe.Input input = new CrucibleRecipe.Input(input().m_41777_(), stock, key -> true);
        for (CrucibleRecipe recipe : recipesFor(input, true)) {
            ItemStack result = recipe.m_5874_(input, f_58857_.m_9598_());
            // Take the first ready recipe whose result fits the output.
            if (outputFits(result)) {
                return java.util.Optional.of(new ThaumatoriumProcess.Craft(recipe, result));
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Picks the recipe for the catalyst that lacks the least essentia. The shortfall is summed per
     * aspect without going below zero: cost A 5 and B 3 against stock A 2 and B 10 misses 3. With
     * requireOutput only recipes missing nothing and whose output fits are kept. The strict
     * comparison keeps the earliest on ties, so list order decides.
     */
    public java.util.Optional<CrucibleRecipe> closest(ItemStack catalyst, AspectAmounts stock, boolean requireOutput) {
        if (f_58857_ == null || catalyst.m_41619_()) {
            return java.util.Optional.empty();
        }
        CrucibleRecipe.Input input = new CrucibleRecipe.Input(catalyst, stock, key -> true);
        CrucibleRecipe best = null;
        long shortest = Long.MAX_VALUE;
        for (CrucibleRecipe recipe : recipesFor(input, requireOutput)) {
            AspectAmounts cost = recipe.costs();
            long missing = 0;
            for (Map.Entry<Aspect, Integer> entry : cost.view().entrySet()) {
                missing += Math.max(0, entry.getValue() - stock.amount(entry.getKey()));
            }
            if (requireOutput && (missing != 0 || !outputFits(recipe))) {
                continue;
            }
            if (missing < shortest) {
                best = recipe;
                shortest = missing;
            }
        }
        return java.util.Optional.ofNullable(best);
    }

    @Override
    public void finishChaos(ThaumatoriumProcess.Craft craft) {
        // The chaos path delivers the assembled result that planChaos checked against the output.
        deliver(craft.result(), "");
    }

    @SuppressWarnings("null")
    @Override
    public void complete(CrucibleRecipe recipe, String author) {
        // Delivers the recipe's plain result for the given author name.
        deliver(recipe.m_8043_(f_58857_.m_9598_()), author);
    }

    @SuppressWarnings("null")
    private void deliver(ItemStack output, String author) {
        // Fires the crafting event only when a player with the author's name is online in this
        // same level, using a copy of the slot as the crafting grid.
        if (f_58857_ instanceof ServerLevel server) {
            var player = server.m_7654_().m_6846_().m_11255_(author);
            if (player != null && player.m_9236_() == f_58857_) {
                ForgeEventFactory.firePlayerCraftingEvent(player, output, new SimpleContainer(input.m_41777_()));
            }
        }
        ItemStack remainder = output;
        var inventory = outputInventory();
        if (inventory.isPresent()) {
            // Inserts for real; what does not fit stays in remainder.
            remainder = ItemHandlerHelper.insertItemStacked(inventory.get(), output, false);
        }
        if (!remainder.m_41619_()) {
            // The leftover item spawns 0.66 blocks toward the facing side and is pushed that way
            // at 0.075 horizontally with a slight lift.
            ItemEntity entity = new ItemEntity(f_58857_, f_58858_.m_123341_() + 0.5 + facing().m_122429_() * 0.66,
                    f_58858_.m_123342_() + 0.33 + facing().m_122424_().m_122430_(),
                    f_58858_.m_123343_() + 0.5 + facing().m_122431_() * 0.66, remainder.m_41777_());
            entity.m_20334_(0.075F * facing().m_122429_(), 0.025F, 0.075F * facing().m_122431_());
            f_58857_.m_7967_(entity);
            // Starts the vent particles on clients.
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 0, 0);
        }
        // The sound plays for every delivery, with pitch randomised around 2.6 by up to ±0.8.
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.25F,
                2.6F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.8F);
    }

    @Override
    public void changed() {
        // Every change to the slot or the process goes through here; on the server the unchanged
        // state is re-announced with flag 2 so client copies resync.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public AspectAmounts revealedAspects() {
        return process().stored();
    }

    @Override
    public boolean connectable(Direction face) {
        // Pipes may attach on any side but the facing one, and only while a controller exists.
        return controller() != null && face != facing();
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        // The machine only consumes essentia, so every output query reports nothing to give.
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        return process().suction();
    }

    @Override
    public int suction(Direction face) {
        return process().suctionAmount();
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        var core = controller();
        // Accepted amount is what was offered minus what process.add returns: offered 4 with 1
        // returned reports 3 taken. Input refused or no controller accepts 0.
        return core != null && canInput(face) ? amount - core.process.add(aspect, amount, core) : 0;
    }

    // Container and menu surface: a single item slot owned by the controller. The upper half forwards
    // so interaction through either half behaves as one machine.

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return m_8020_(0).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        var core = controller();
        // Only slot 0 exists; any other index, or a half without a controller, reads as empty.
        return slot == 0 && core != null ? core.input : ItemStack.f_41583_;
    }

    @SuppressWarnings("null")
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        var core = controller();
        if (slot != 0 || core == null || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Splits up to amount items off the controller's stack.
        ItemStack taken = core.input.m_41620_(amount);
        // A stack split down to nothing is replaced by the shared empty stack.
        if (core.input.m_41619_()) {
            core.input = ItemStack.f_41583_;
        }
        core.changed();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        var core = controller();
        if (slot != 0 || core == null) {
            return ItemStack.f_41583_;
        }
        ItemStack old = core.input;
        core.input = ItemStack.f_41583_;
        return old;
    }

    @SuppressWarnings("null")
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        var core = controller();
        if (slot != 0 || core == null) {
            return;
        }
        // The given stack is stored as is, so clamping it above 64 shrinks the caller's stack
        // object too.
        core.input = stack;
        if (stack.m_41613_() > 64) {
            stack.m_41764_(64);
        }
        core.changed();
    }

    @Override
    public void m_6211_() {
        // Clearing goes through the setter so changed() runs.
        m_6836_(0, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6542_(Player player) {
        var core = controller();
        // Usable only while the controller entity is still the one at its position and the player
        // is within 64.0 of its centre by m_20275_.
        return core != null && f_58857_ != null && f_58857_.m_7702_(core.f_58858_) == core
                && player.m_20275_(core.f_58858_.m_123341_() + 0.5, core.f_58858_.m_123342_() + 0.5, core.f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Every side exposes slot 0, and both insertion and extraction are allowed for it from any
        // side.
        return new int[]{0};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        return slot == 0;
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return slot == 0;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.alchemyfurnace");
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // The menu is bound to the controller, which is null for an unsupported upper half.
        return new ThaumatoriumMenu(id, inventory, controller());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the lower half stores the machine state.
        if (!upper()) {
            process.save(tag);
            tag.m_128365_("Input", input.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        process.load(tag);
        input = ItemStack.m_41712_(tag.m_128469_("Input"));
    }

    @Override
    public CompoundTag m_5995_() {
        // The initial client data is the full saved tag, so clients receive the process and slot
        // of a lower half.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public boolean m_7531_(int event, int parameter) {
        // Any non-negative event id counts as handled; only clients act on it, while the server
        // accepts it without effect.
        if (event >= 0) {
            // Clients start a fixed-length vent particle burst.
            if (f_58857_ != null && f_58857_.f_46443_) {
                venting = 7;
            }
            return true;
        }
        return super.m_7531_(event, parameter);
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        // Covers a 3x2x3 box around the lower half so rendering of both halves and the sides is
        // not culled.
        return new net.minecraft.world.phys.AABB(f_58858_.m_123341_() - 1, f_58858_.m_123342_(), f_58858_.m_123343_() - 1,
                f_58858_.m_123341_() + 2, f_58858_.m_123342_() + 2, f_58858_.m_123343_() + 2);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Both halves expose the same wrapper; once m_58901_ is true the capability falls through
        // to the superclass.
        if (capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_()) {
            return automation.cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        automation.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // An invalidated LazyOptional cannot be reused, so reviving builds a fresh wrapper.
        automation = LazyOptional.of(() -> new InvWrapper(this));
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
