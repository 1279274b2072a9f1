/*
 * Runs the arcane workbench screen: slot 0 is the result, 1 the wand, 2–10 the 3×3 grid, 11–37 the
 * main inventory and 38–46 the hotbar. The grid is a view over the block's slots 0–8, and every
 * write to it triggers refresh(). refresh() looks for an arcane recipe first, accepting it only if
 * it matches and the player's research unlocks it, and falls back to vanilla crafting. On the
 * server it shows arcane output only when the wand can pay the vis cost. Taking output must first
 * pass prepareTake(), which charges the wand once and sets paymentCommitted. finishCraft() then
 * uses up the ingredients and clears that flag.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.ForgeEventFactory;

import vellenix.aspect.Aspect;
import vellenix.client.ClientKnowledge;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.wands.MagicOperationRules;

public class ArcaneWorkbenchMenu extends AbstractContainerMenu {
    private final Player player;
    private final Container contents;
    private final BlockPos position;
    private final ResultContainer result = new ResultContainer();
    private final Grid grid = new Grid();
    /**
     * Re-entrancy guard: writing the result or grid inside refresh() calls back into refresh(),
     * and this flag makes that inner call return at once.
     */
    private boolean updating;
    /**
     * Set while finishCraft() consumes the grid, so the many per-slot changes skip refresh() and a
     * single refresh runs at the end.
     */
    private boolean crafting;
    /**
     * True once the current take has been authorised; finishCraft() refuses to run without it.
     */
    private boolean paymentCommitted;
    /**
     * After refresh() at most one of normal and arcane is set, because a matching arcane recipe
     * clears normal.
     */
    private CraftingRecipe normal;
    private ArcaneRecipe arcane;
    private ItemStack preview = ItemStack.f_41583_;
    private Map<Aspect, Integer> visCost = Map.of();
    /**
     * Copies of the grid, wand and knowledge revision from the last refresh, which let broadcasts
     * skip unchanged input.
     */
    private final ItemStack[] lastGrid = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_};
    private ItemStack lastWand = ItemStack.f_41583_;
    /**
     * Only a placeholder until the first snapshot; cacheInitialized decides whether the cache is
     * used.
     */
    private long lastKnowledgeRevision = Long.MIN_VALUE;
    private boolean cacheInitialized;

    public ArcaneWorkbenchMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Client constructor: an empty 11-slot container, filled by slot sync, plus the position
        // read from the buffer.
        this(id, inventory, new SimpleContainer(11), buffer.m_130135_());
    }

    public ArcaneWorkbenchMenu(int id, Inventory inventory, ArcaneWorkbenchBlockEntity table) {
        this(id, inventory, table, table.m_58899_());
    }

    private ArcaneWorkbenchMenu(int id, Inventory inventory, Container contents, BlockPos pos) {
        super((MenuType) TCArcane.MENU.get(), id);
        this.player = inventory.f_35978_;
        this.contents = contents;
        this.position = pos;
        m_38897_(new Slot(result, 0, 160, 64) {
            @Override
            public boolean m_5857_(ItemStack stack) { return false; }
            @Override
            public boolean m_8010_(Player player) {
                // The output can be picked up only when it is non-empty and the menu is still
                // valid, and, for an arcane recipe, only when a dry-run payment succeeds.
                return !m_7993_().m_41619_() && ArcaneWorkbenchMenu.this.m_6875_(player)
                        && (ArcaneWorkbenchMenu.this.normal != null || ArcaneWorkbenchMenu.this.canPay(false));
            }
            @Override
            public ItemStack m_6201_(int count) {
                // Payment is committed before any item leaves the slot; if it fails, an empty
                // stack is returned and nothing is taken.
                if (count <= 0 || m_7993_().m_41619_() || !ArcaneWorkbenchMenu.this.prepareTake()) return ItemStack.f_41583_;
                return super.m_6201_(count);
            }
            @Override
            public void m_142406_(Player player, ItemStack stack) { ArcaneWorkbenchMenu.this.finishCraft(stack); }
        });
        m_38897_(new Slot(contents, 10, 160, 24) {
            @Override
            public boolean m_5857_(ItemStack stack) { return ArcaneWorkbenchBlockEntity.validWand(stack); }
            @Override
            public int m_6641_() { return 1; }
        });
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                m_38897_(new Slot(grid, column + row * 3, 40 + column * 24, 40 + row * 24));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, column + row * 9 + 9, 16 + column * 18, 151 + row * 18));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 16 + column * 18, 209));
        refresh();
    }

    private Set<String> knowledge() {
        if (player instanceof ServerPlayer server) {
            // Falls back to an empty set when no snapshot exists, so only recipes that need no
            // research can unlock.
            return KnowledgeSavedData.get(server.m_20194_()).snapshot(player.m_20148_())
                    .map(PlayerKnowledge::researchMarkers).orElse(Set.of());
        }
        return ClientKnowledge.snapshot().map(PlayerKnowledge::researchMarkers).orElse(Set.of());
    }

    private long currentKnowledgeRevision() {
        if (player instanceof ServerPlayer server) {
            return KnowledgeSavedData.get(server.m_20194_()).revision(player.m_20148_());
        }
        return ClientKnowledge.revision();
    }

    private boolean inputsUnchanged() {
        // The cache is stale before the first snapshot, after research changes, or when the wand
        // differs from its stored copy.
        if (!cacheInitialized || currentKnowledgeRevision() != lastKnowledgeRevision
                || !ItemStack.m_41728_(lastWand, wand())) return false;
        for (int index = 0; index < 9; index++) {
            if (!ItemStack.m_41728_(lastGrid[index], grid.m_8020_(index))) return false;
        }
        return true;
    }

    private void snapshotInputs() {
        for (int index = 0; index < 9; index++) lastGrid[index] = grid.m_8020_(index).m_41777_();
        lastWand = wand().m_41777_();
        lastKnowledgeRevision = currentKnowledgeRevision();
        cacheInitialized = true;
    }

    public void refresh() {
        // Skipped while already refreshing or while a craft is consuming the grid.
        if (updating || crafting) return;
        updating = true;
        try {
            Level level = player.m_9236_();
            if (grid.m_7983_()) {
                arcane = null;
                normal = null;
                visCost = Map.of();
                preview = ItemStack.f_41583_;
                // Only the server writes the result slot; the client receives it through slot
                // sync.
                if (!level.f_46443_ && !result.m_8020_(0).m_41619_())
                    result.m_6836_(0, ItemStack.f_41583_);
                snapshotInputs();
                return;
            }
            Set<String> known = knowledge();
            // The current arcane recipe is kept while it still matches and stays unlocked;
            // otherwise the first matching, unlocked recipe in list order is chosen, or none.
            if (arcane == null || !arcane.m_5818_(grid, level) || !arcane.unlocked(grid, known::contains)) {
                arcane = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                        .filter(recipe -> recipe.m_5818_(grid, level) && recipe.unlocked(grid, known::contains))
                        .findFirst().orElse(null);
            }
            // An arcane match always wins over vanilla crafting.
            if (arcane != null) {
                normal = null;
            } else if (normal == null || !normal.m_5818_(grid, level)) {
                // Vanilla crafting is looked up again only when no recipe is cached or the cached
                // one stops matching.
                normal = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElse(null);
            }
            visCost = arcane == null ? Map.of() : arcane.visCost(grid);
            preview = arcane == null ? ItemStack.f_41583_ : arcane.m_5874_(grid, level.m_9598_());
            if (!level.f_46443_) {
                // Vanilla output appears without any wand; arcane output appears only if the
                // dry-run payment passes, as a copy so the preview is not shared.
                ItemStack next = normal != null ? normal.m_5874_(grid, level.m_9598_())
                        : (canPay(false) ? preview.m_41777_() : ItemStack.f_41583_);
                // The slot is written only when its contents would differ, which avoids needless
                // change callbacks.
                if (!ItemStack.m_41728_(result.m_8020_(0), next)) result.m_6836_(0, next);
            }
            snapshotInputs();
        } finally {
            updating = false;
        }
    }

    public ItemStack wand() { return contents.m_8020_(10); }
    public ItemStack preview() { return preview.m_41777_(); }
    public Map<Aspect, Integer> visCost() { return visCost; }
    public MagicOperationRules.Context operationContext(boolean simulate) {
        // With no arcane recipe, the recipe id and research key are empty strings.
        return new MagicOperationRules.Context(MagicOperationRules.Kind.ARCANE, arcane == null ? "" : arcane.m_6423_().toString(),
                player, player.m_9236_(), position, null, wand(), preview,
                arcane == null ? "" : GsonHelper.m_13851_(arcane.displayDefinition(), "research", ""), visCost, simulate);
    }

    private boolean canPay(boolean commit) {
        // The magic-operation rules are consulted only for arcane recipes, with simulate set to
        // the opposite of commit.
        if (arcane != null && !MagicOperationRules.allows(
                operationContext(!commit), false)) return false;
        // commit is passed on to consumeForPlayer, so canPay(false) is a dry run; prepareTake() is
        // the only caller that passes true.
        return !preview.m_41619_() && wand().m_41720_() instanceof CastingWandItem wand
                && wand.consumeForPlayer(wand(), player, visCost, true, true, commit);
    }

    private void finishCraft(ItemStack output) {
        if (player.m_9236_().f_46443_) return;
        // Taking output without a committed payment is treated as a broken invariant, not a silent
        // failure.
        if (!paymentCommitted) throw new IllegalStateException("Craft output taken without payment authorization");
        crafting = true;
        try {
            ForgeEventFactory.firePlayerCraftingEvent(player, output, grid);
            output.m_41678_(player.m_9236_(), player, output.m_41613_());
            // Remainders are computed from the grid before any ingredient is consumed.
            NonNullList<ItemStack> remainders = normal == null
                    ? arcane.m_7457_(grid)
                    : normal.m_7457_(grid);
            for (int index = 0; index < 9; index++) {
                // An advanced alchemical construct leaves the centre cell (index 4) unused, and a
                // jar label with a tag leaves essentia phials in place.
                if (output.m_150930_((Item) TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get()) && index == 4
                        || output.m_150930_((Item) TCItems.JAR_LABEL.get()) && output.m_41782_()
                                && grid.m_8020_(index).m_41720_() instanceof EssentiaPhialItem) {
                    continue;
                }
                // Each occupied cell loses one item, whatever the stack size.
                if (!grid.m_8020_(index).m_41619_()) grid.m_7407_(index, 1);
                ItemStack remainder = remainders.get(index);
                if (remainder.m_41619_()) continue;
                // A damageable remainder worn past its maximum damage is destroyed through the
                // event instead of being returned.
                if (remainder.m_41763_() && remainder.m_41773_() > remainder.m_41776_()) {
                    ForgeEventFactory.onPlayerDestroyItem(player, remainder, null);
                } else if (!player.m_150109_().m_36054_(remainder)) {
                    // A remainder that fits nowhere in the inventory goes back into its cell if
                    // that cell is now empty, and otherwise goes to m_36176_.
                    if (grid.m_8020_(index).m_41619_()) grid.m_6836_(index, remainder);
                    else player.m_36176_(remainder, false);
                }
            }
            contents.m_6596_();
        } finally {
            crafting = false;
            // Reset even if a step throws, so the next take must pay again.
            paymentCommitted = false;
        }
        refresh();
    }

    private boolean prepareTake() {
        // The client always proceeds because the server decides; an already committed take is not
        // charged a second time during the same removal.
        if (player.m_9236_().f_46443_ || paymentCommitted) return true;
        // Vanilla recipes need no payment, while arcane ones must charge the wand successfully.
        if (normal == null && (arcane == null || !canPay(true))) return false;
        paymentCommitted = true;
        return true;
    }

    public void m_6199_(Container changed) { refresh(); }
    /**
     * Refreshes before broadcasting only when inputs differ from the snapshot; a research change
     * still counts as a difference and updates the output.
     */
    @Override public void m_38946_() { if (!inputsUnchanged()) refresh(); super.m_38946_(); }
    @Override
    public boolean m_6875_(Player player) {
        // Requires the workbench block at the position, a usable container and the same distance
        // limit as the block entity.
        return player.m_9236_().m_8055_(position).m_60713_((Block) TCArcane.BLOCK.get())
                && contents.m_6542_(player)
                && player.m_20275_(position.m_123341_() + 0.5, position.m_123342_() + 0.5, position.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_150399_(int id, int flags, ClickType action, Player player) {
        if (!m_6875_(player)) return;
        // Recomputes the output before a result-slot click acts on it.
        if (id == 0) refresh();
        // Throws always use button value 1; other clicks on the result or wand slot with a
        // positive button are treated as 0.
        if (action == ClickType.THROW) flags = 1;
        else if ((id == 0 || id == 1) && flags > 0) flags = 0;
        // A swap from the result into an empty hotbar slot takes the output, so it must pay first.
        if (id == 0 && action == ClickType.SWAP && player.m_150109_().m_8020_(flags).m_41619_()
                && f_38839_.get(0).m_8010_(player) && !prepareTake()) return;
        super.m_150399_(id, flags, action, player);
        // Refreshes again because the click may have changed the grid or the wand.
        refresh();
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // The result slot is left out of double-click gathering, so crafted output is never pulled
        // without paying.
        return slot.f_40218_ != result && super.m_5882_(stack, slot);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size() || !m_6875_(player)) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        // For the result slot, this pickup check includes the dry-run payment.
        if (!slot.m_6657_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), original = stack.m_41777_();
        boolean moved;
        if (index == 0) {
            List<ItemStack> before = new ArrayList<>();
            // Copies slots 11–46 so the merge can be undone if committing the payment fails
            // afterwards.
            for (int target = 11; target < 47; target++) before.add(f_38839_.get(target).m_7993_().m_41777_());
            // Output is merged in reverse, starting from the last hotbar slot.
            moved = m_38903_(stack, 11, 47, true);
            // Roll the inventory back when the craft cannot be paid for
            if (moved && !prepareTake()) {
                for (int target = 11; target < 47; target++) {
                    f_38839_.get(target).m_5852_(before.get(target - 11));
                }
                slot.m_5852_(original);
                return ItemStack.f_41583_;
            }
        }
        else if (index < 11) moved = m_38903_(stack, 11, 47, false);
        else if (ArcaneWorkbenchBlockEntity.validWand(stack)) moved = m_38903_(stack, 1, 2, false);
        else if (index < 38) moved = m_38903_(stack, 38, 47, false);
        else moved = m_38903_(stack, 11, 38, false);
        if (!moved) return ItemStack.f_41583_;
        // The moved amount is the difference, e.g. 4 before and 1 left gives 3.
        int amount = original.m_41613_() - stack.m_41613_();
        // For a craft, anything that did not fit is copied here and given to the player below,
        // because the payment is already spent.
        ItemStack output = index == 0 ? stack.m_41777_() : ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        ItemStack completed = original.m_41777_();
        completed.m_41764_(amount);
        // For the result slot this calls finishCraft(), which relies on prepareTake() having
        // already run.
        slot.m_142406_(player, completed);
        if (!output.m_41619_()) player.m_36176_(output, false);
        return original;
    }

    /**
     * Has no storage of its own: it forwards to the block container's slots 0–8, and its change
     * hook both marks that container changed and refreshes the menu.
     */
    private class Grid implements CraftingContainer {
        @Override public int m_39347_() { return 3; }
        @Override public int m_39346_() { return 3; }
        @Override public int m_6643_() { return 9; }
        public List<ItemStack> m_280657_() { return IntStream.range(0, 9).mapToObj(this::m_8020_).toList(); }
        @Override public boolean m_7983_() { return m_280657_().stream().allMatch(ItemStack::m_41619_); }
        @Override public ItemStack m_8020_(int slot) { return ArcaneWorkbenchMenu.this.contents.m_8020_(slot); }
        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack stack = ArcaneWorkbenchMenu.this.contents.m_7407_(slot, amount);
            // Marks a change after every removal, even an empty one, so any change to the grid
            // triggers a refresh.
            m_6596_();
            return stack;
        }
        @Override public ItemStack m_8016_(int slot) { return ArcaneWorkbenchMenu.this.contents.m_8016_(slot); }
        @Override
        public void m_6836_(int slot, ItemStack stack) {
            ArcaneWorkbenchMenu.this.contents.m_6836_(slot, stack);
            m_6596_();
        }
        @Override
        public void m_6596_() {
            ArcaneWorkbenchMenu.this.contents.m_6596_();
            ArcaneWorkbenchMenu.this.m_6199_(this);
        }
        @Override public boolean m_6542_(Player player) { return ArcaneWorkbenchMenu.this.contents.m_6542_(player); }
        /**
         * Clears slot by slot through the write method, so each cleared slot triggers the change
         * hook.
         */
        public void m_6211_() { for (int slot = 0; slot < 9; slot++) m_6836_(slot, ItemStack.f_41583_); }
        public void m_5809_(StackedContents target) { m_280657_().forEach(target::m_36466_); }
    }
}
