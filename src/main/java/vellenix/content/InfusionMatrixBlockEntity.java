/*
 * Runs an infusion as a state machine kept in this block entity. craftingStart checks the altar
 * and looks for a recipe, first through the addon providers and then through the recipe manager.
 * It charges experience and copies the plan's essentia, components and result into fields. tick
 * then advances one step every CYCLE_TICKS ticks: it pays essentia first, then takes components,
 * then places the result. The layout from refreshSurroundings is shared by the start, the misfires
 * and component taking, and stop resets every field the infusion filled.
 */
package vellenix.content;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.crafting.InfusionLifecycle;
import thaumcraft.api.crafting.MagicRecipeProviders;

/**
 * The infusion matrix. It floats two blocks over the altar's center pedestal, between four
 * two-block infusion pillars on the diagonals (lower halves beside the center pedestal). A wand
 * starts the infusion of what stands on the altar. Every cycle the matrix then draws one point of
 * the plan's essentia, in the plan's order, from an essentia source within 12 blocks across and 5
 * up or down; once all is paid it takes one component a cycle off the pedestals, in the layout's
 * order; the last cycle puts the result on the center pedestal in place of the center.
 * Instability is the recipe's plus the layout's symmetry score; each cycle an altar of instability
 * n misfires with odds (n + 1) in 500, one of InfusionInstability's 21 events.
 */
public class InfusionMatrixBlockEntity extends BlockEntity implements WandInteractable {
    /**
     * Ticks per cycle: tick only acts when its counter reaches a multiple of this.
     */
    private static final int CYCLE_TICKS = 5;
    /**
     * Horizontal reach for essentia sources. The x and z offsets are each checked against it, so
     * the area is a square 25 blocks wide.
     */
    private static final int SOURCE_RANGE = 12;
    /**
     * Vertical reach for sources, checked the same way on the y offset.
     */
    private static final int SOURCE_HEIGHT = 5;

    /**
     * Pedestals and symmetry from the last scan. It is empty until refreshSurroundings runs and is
     * never saved, so onLoad rebuilds it.
     */
    private InfusionLayout layout = new InfusionLayout(List.of(), 0);
    private boolean crafting;
    private String playerName = "";
    private int instability;
    /** The center as the infusion began; the infusion ends if the center pedestal no longer holds it. */
    private ItemStack center = ItemStack.f_41583_;
    /**
     * The essentia still owed. Insertion order is drawing order, and an entry is removed when it
     * reaches zero, so an empty map means everything is paid.
     */
    private final LinkedHashMap<Aspect, Integer> essentia = new LinkedHashMap<>();
    private final List<InfusionIngredient> components = new ArrayList<>();
    private ItemStack result = ItemStack.f_41583_;
    /**
     * Ticks counted since the start; it is not written to the saved tag.
     */
    private long cycle;

    public InfusionMatrixBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.INFUSION_MATRIX_ENTITY.get(), pos, state);
    }

    public boolean crafting() { return crafting; }
    public int instability() { return instability; }
    /** The essentia still to draw, in drawing order. */
    public Map<Aspect, Integer> essentia() { return Collections.unmodifiableMap(new LinkedHashMap<>(essentia)); }
    /** The components still to take. */
    public List<InfusionIngredient> components() { return List.copyOf(components); }

    /** The center pedestal two blocks below, and each pillar's two halves on the diagonals beside it. */
    public boolean validLocation() {
        // Fails without a level or without a pedestal two below. Once this check passes,
        // centerPedestal cannot return null.
        if (f_58857_ == null || !(f_58857_.m_7702_(f_58858_.m_6625_(2)) instanceof ArcanePedestalBlockEntity)) return false;
        // dx and dz each take only -1 and 1, so the four diagonal corners around the center
        // pedestal are checked. A single missing half fails the whole altar.
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2) {
                BlockPos lower = f_58858_.m_7918_(dx, -2, dz);
                if (!f_58857_.m_8055_(lower).m_60713_(TCArcane.INFUSION_PILLAR.get())
                        || !f_58857_.m_8055_(lower.m_7494_()).m_60713_(TCArcane.INFUSION_PILLAR_TOP.get())) return false;
            }
        return true;
    }

    /** Scans the pedestals and stabilisers around the altar again. */
    public void refreshSurroundings() {
        // Does nothing before the entity has a level, leaving the previous layout in place.
        if (f_58857_ != null) layout = InfusionLayout.scan(f_58857_, f_58858_);
    }

    private ArcanePedestalBlockEntity centerPedestal() {
        return f_58857_.m_7702_(f_58858_.m_6625_(2)) instanceof ArcanePedestalBlockEntity pedestal ? pedestal : null;
    }

    /**
     * Starts infusing what stands on the altar for the player, if the altar is whole, an infusion
     * recipe whose research the player knows matches it, and the player can pay its experience.
     */
    public boolean craftingStart(Player player) {
        // Refused on the client, while already crafting, or on an incomplete altar. Passing
        // validLocation here guarantees that centerPedestal below returns a pedestal.
        if (f_58857_ == null || f_58857_.f_46443_ || crafting || !validLocation()) return false;
        // The scan runs before the pedestals are read, so pedestals set up since the last scan are
        // seen.
        refreshSurroundings();
        ItemStack centerItem = centerPedestal().m_8020_(0);
        List<ItemStack> offered = new ArrayList<>();
        // Only pedestals that hold something are offered, in layout order.
        for (BlockPos pos : layout.pedestals())
            if (f_58857_.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal && !pedestal.m_7983_()) offered.add(pedestal.m_8020_(0));
        // Research is looked up only for a ServerPlayer. Any other player, or a player without a
        // stored snapshot, knows nothing, so only recipes with an empty research key can match.
        Set<String> known = player instanceof ServerPlayer server
                ? KnowledgeSavedData.get(server.m_20194_()).snapshot(server.m_20148_()).map(PlayerKnowledge::researchMarkers).orElse(Set.of())
                : Set.of();
        InfusionRecipe.Input input = new InfusionRecipe.Input(centerItem, offered, known::contains);
        // Addon providers are asked before the loaded recipes.
        Optional<InfusionRecipe> recipe = MagicRecipeProviders.infusion(f_58857_, input);
        // The recipe manager is asked only when no provider answered.
        if (recipe.isEmpty()) recipe = f_58857_.m_7465_().m_44015_(TCArcane.INFUSION_RECIPE_TYPE.get(), input, f_58857_);
        if (recipe.isEmpty()) return false;
        InfusionRecipe.Plan plan;
        // A plan that cannot be built refuses the start before any experience is taken, so a
        // failed start costs nothing.
        try {
            plan = recipe.get().plan(centerItem);
        } catch (ArithmeticException | IllegalArgumentException invalid) {
            return false;
        }
        // Only a positive cost is charged, and a player passing m_7500_ pays nothing. A player
        // whose f_36078_ is below the cost is refused.
        if (plan.experience() > 0 && !player.m_7500_()) {
            if (player.f_36078_ < plan.experience()) return false;
            player.m_6749_(-plan.experience());
        }
        crafting = true;
        playerName = player.m_36316_().getName();
        // Clamped at zero. For example, a recipe instability of -3 with symmetry 1 gives 0, and
        // tick never rolls a misfire at 0.
        instability = Math.max(0, plan.instability() + layout.symmetry());
        // Copied so that later changes to the pedestal's stack cannot change what tick compares
        // against.
        center = centerItem.m_41777_();
        essentia.clear();
        // Zero amounts are dropped here so drawEssentia never stalls on an aspect with nothing
        // owed.
        plan.essentia().forEach((aspect, amount) -> { if (amount > 0) essentia.put(aspect, amount); });
        components.clear();
        components.addAll(plan.components());
        result = plan.result().m_41777_();
        cycle = 0;
        m_6596_();
        return true;
    }

    /** Server ticker: one step of a running infusion every cycle. */
    public void tick() {
        // Acts only on a ServerLevel and while crafting. The counter is pre-incremented, so with
        // CYCLE_TICKS 5 the counts 1 to 4 return early and 5, 10 and so on run a step.
        if (!(f_58857_ instanceof ServerLevel level) || !crafting || ++cycle % CYCLE_TICKS != 0) return;
        // validLocation runs every cycle, so removing a pillar half also ends the infusion.
        ArcanePedestalBlockEntity centerPedestal = validLocation() ? centerPedestal() : null;
        if (centerPedestal == null || !ItemStack.m_41728_(centerPedestal.m_8020_(0), center)) {
            // The altar was broken or its center taken away: what was drawn is lost.
            stop();
            return;
        }
        // The misfire roll comes before payment and happens every cycle, including cycles that go
        // on to stall.
        if (instability > 0 && level.f_46441_.m_188503_(500) <= instability)
            InfusionInstability.apply(level, f_58858_, layout.pedestals(), level.f_46441_.m_188503_(21));
        // Essentia is paid in full before any component is taken, and each branch ends the cycle.
        if (!essentia.isEmpty()) {
            drawEssentia(level);
            return;
        }
        if (!components.isEmpty()) {
            takeComponent(level);
            return;
        }
        // Reached only when nothing is owed. The result is set into slot 0, replacing the center.
        centerPedestal.m_6836_(0, result.m_41777_());
        FocusEffectPacket.pedestalSparkles(level, centerPedestal.m_58899_(), true);
        // Kept before calling stop, because stop resets the result field to empty.
        ItemStack made = result;
        stop();
        // The completion hook runs after the matrix has already been reset, so it sees an idle
        // matrix.
        InfusionLifecycle.completed(this, made, playerName);
    }

    /** One point of the first aspect still owed, from the nearest source holding it; none in reach stalls the cycle. */
    private void drawEssentia(ServerLevel level) {
        // The first key in insertion order is the aspect drawn; with {A: 2, B: 1} the cycles take
        // A, A, then B.
        Aspect aspect = essentia.keySet().iterator().next();
        for (BlockEntity source : sources(level)) {
            // A source that cannot give one point is passed over, so the nearest source that can
            // give one pays.
            if (!((EssentiaSource) source).takeFromContainer(aspect, 1)) continue;
            // Subtracts one point, and removes the entry once it reaches zero so the next cycle
            // moves on to the next aspect.
            if (essentia.merge(aspect, -1, Integer::sum) <= 0) essentia.remove(aspect);
            FocusEffectPacket.nodeZap(level, Vec3.m_82512_(source.m_58899_()), Vec3.m_82512_(f_58858_));
            m_6596_();
            return;
        }
    }

    /** The essentia sources in reach, nearest first. */
    private List<BlockEntity> sources(ServerLevel level) {
        List<BlockEntity> found = new ArrayList<>();
        // Chunk indices come from an arithmetic shift, which floors. At x = 100 the range 88 to
        // 112 covers chunks 5 to 7; at x = 4 the range -8 to 16 covers chunks -1 to 1.
        for (int cx = (f_58858_.m_123341_() - SOURCE_RANGE) >> 4; cx <= (f_58858_.m_123341_() + SOURCE_RANGE) >> 4; cx++)
            for (int cz = (f_58858_.m_123343_() - SOURCE_RANGE) >> 4; cz <= (f_58858_.m_123343_() + SOURCE_RANGE) >> 4; cz++) {
                // A chunk failing this check is skipped rather than fetched.
                if (!level.m_7232_(cx, cz)) continue;
                LevelChunk chunk = level.m_6325_(cx, cz);
                for (BlockEntity entity : chunk.m_62954_().values()) {
                    BlockPos pos = entity.m_58899_();
                    // The chunk scan collects more than the box, so each entity's own offsets are
                    // checked before it is kept.
                    if (entity instanceof EssentiaSource && Math.abs(pos.m_123341_() - f_58858_.m_123341_()) <= SOURCE_RANGE
                            && Math.abs(pos.m_123343_() - f_58858_.m_123343_()) <= SOURCE_RANGE
                            && Math.abs(pos.m_123342_() - f_58858_.m_123342_()) <= SOURCE_HEIGHT) found.add(entity);
                }
            }
        // Ties keep their chunk-scan order, since List.sort is stable.
        found.sort(Comparator.comparingDouble(entity -> entity.m_58899_().m_123331_(f_58858_)));
        return found;
    }

    /**
     * Takes the first pedestal, in layout order, whose item a component still owed can claim while
     * every other owed component keeps an item of its own; an item with a container (a bucket)
     * leaves the container on the pedestal. Without such a pedestal the cycle stalls.
     */
    private void takeComponent(ServerLevel level) {
        // holding and items stay index-aligned, so a claim's index picks its pedestal out of
        // holding.
        List<ArcanePedestalBlockEntity> holding = new ArrayList<>();
        List<ItemStack> items = new ArrayList<>();
        for (BlockPos pos : layout.pedestals())
            if (level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal && !pedestal.m_7983_()) {
                holding.add(pedestal);
                items.add(pedestal.m_8020_(0));
            }
        // claims has one entry per held pedestal. A null result means no assignment exists, and
        // the cycle stalls.
        int[] claims = InfusionMatching.assignment(items, components, true);
        if (claims == null) return;
        for (int index = 0; index < claims.length; index++) {
            // An entry at or past the owed count leaves that pedestal unclaimed. The first claimed
            // pedestal in layout order is the one taken.
            if (claims[index] >= components.size()) continue;
            ArcanePedestalBlockEntity pedestal = holding.get(index);
            // The stack is removed first; then the item's container, if it has one, is put back in
            // the slot.
            Item container = pedestal.m_8016_(0).m_41720_().m_41469_();
            if (container != null) pedestal.m_6836_(0, new ItemStack(container));
            // Removed by its index in components, and the return below means only one component
            // leaves per cycle; the next cycle reassigns from scratch.
            components.remove(claims[index]);
            FocusEffectPacket.nodeZap(level, Vec3.m_82512_(pedestal.m_58899_()).m_82520_(0, 1, 0), Vec3.m_82512_(f_58858_));
            FocusEffectPacket.pedestalSparkles(level, pedestal.m_58899_(), false);
            m_6596_();
            return;
        }
    }

    /**
     * Clears every infusion field except playerName and cycle, then syncs. Nothing drawn or taken
     * is given back.
     */
    private void stop() {
        crafting = false;
        essentia.clear();
        components.clear();
        center = ItemStack.f_41583_;
        result = ItemStack.f_41583_;
        instability = 0;
        m_6596_();
    }

    @Override public void m_6596_() {
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An idle matrix writes nothing of its own. On load the missing flag reads as false and
        // the fields are reset.
        if (!crafting) return;
        tag.m_128379_("crafting", true);
        tag.m_128359_("player", playerName);
        tag.m_128405_("instability", instability);
        tag.m_128365_("center", center.m_41739_(new CompoundTag()));
        tag.m_128365_("result", result.m_41739_(new CompoundTag()));
        ListTag owed = new ListTag();
        // Written in map order, so a load rebuilds the same drawing order.
        essentia.forEach((aspect, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("aspect", aspect.tag());
            entry.m_128405_("amount", amount);
            owed.add(entry);
        });
        tag.m_128365_("essentia", owed);
        ListTag parts = new ListTag();
        // Each component is stored as its JSON definition string and rebuilt from that string on
        // load.
        for (InfusionIngredient component : components) parts.add(StringTag.m_129297_(component.definition().toString()));
        tag.m_128365_("components", parts);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Both lists are emptied on every load, so a tag never adds to what was owed before.
        crafting = tag.m_128471_("crafting");
        essentia.clear();
        components.clear();
        if (!crafting) {
            center = result = ItemStack.f_41583_;
            return;
        }
        playerName = tag.m_128461_("player");
        instability = tag.m_128451_("instability");
        center = ItemStack.m_41712_(tag.m_128469_("center"));
        result = ItemStack.m_41712_(tag.m_128469_("result"));
        // Read with the element type given, so a list holding another type reads as empty.
        ListTag owed = tag.m_128437_("essentia", Tag.TAG_COMPOUND);
        for (int i = 0; i < owed.size(); i++) {
            CompoundTag entry = owed.m_128728_(i);
            // An aspect tag the catalog does not find is dropped, and that essentia is then no
            // longer owed.
            TCAspects.catalog().find(entry.m_128461_("aspect")).ifPresent(aspect -> essentia.put(aspect, entry.m_128451_("amount")));
        }
        ListTag parts = tag.m_128437_("components", Tag.TAG_STRING);
        // Component order is kept, matching the saved list.
        for (int i = 0; i < parts.size(); i++) components.add(new InfusionIngredient(JsonParser.parseString(parts.m_128778_(i)).getAsJsonObject()));
    }

    /** The pedestals are found again once the matrix is in its level. */
    @Override public void onLoad() { refreshSurroundings(); }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public Packet<?> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    /** A wand click starts an infusion; an altar that is not whole lets the wand act on its own. */
    @Override public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null || !validLocation()) return InteractionResult.PASS;
        // The client reports success without starting anything; only the server decides.
        if (f_58857_.f_46443_) return InteractionResult.SUCCESS;
        craftingStart(player);
        // Returns CONSUME even when craftingStart refuses, so a refused start still uses up the
        // click.
        return InteractionResult.CONSUME;
    }

    @Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.empty(); }
    @Override public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {}
    @Override public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {}
}
