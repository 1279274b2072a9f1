/*
 * Runs focus upgrade jobs. A player starts one through start or startBatch, which check reach, the
 * focus, the batch setting and experience, take the experience up front, and record the upgrade
 * queue, its primal vis cost and a copy of the focus. Every fifth server tick, tick() draws primal
 * vis from VisNetwork into a store capped at 20,000 per aspect, checks that the focus still
 * matches the copy and that the plan is still valid, and pays the cost from the store. When
 * nothing remains, finish() puts in the upgraded focus and installs each queued upgrade in order.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;
import vellenix.config.TCConfig;

import thaumcraft.api.wands.FocusUpgradeType;

public class FocalManipulatorBlockEntity extends BlockEntity implements Container, MenuProvider {
    private ItemStack focus = ItemStack.f_41583_;
    /**
     * Copy of the focus taken when the job started; a later mismatch means the focus was changed
     * and the job is cancelled.
     */
    private ItemStack paymentFocus = ItemStack.f_41583_;
    private List<Integer> queue = List.of();
    /**
     * Vis still owed for the running job, in primal aspects.
     */
    private AspectAmounts remaining = new AspectAmounts();
    public List<Integer> queue() { return queue; }
    public static final int VIS_CAPACITY = 20_000;
    private AspectAmounts stored = new AspectAmounts();
    public AspectAmounts stored() { return stored.copy(); }
    /**
     * Total vis cost of the running job; greater than 0 exactly while a job is running.
     */
    private int size;
    private int upgrade = -1;
    /**
     * Rank the first queued upgrade is installed at; -1 when idle and raised to 0 by the next
     * server tick.
     */
    private int rank = -1;
    private int ticks;
    /**
     * Counts down in 5-tick steps between idle charging attempts.
     */
    private int chargeCooldown;
    /**
     * Player who started the job; finish() looks them up and passes null when they are not online.
     */
    private UUID operator;

    public FocalManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.FOCAL_ENTITY.get(), pos, state);
    }

    public int size() {
        return size;
    }

    public int rank() {
        return rank;
    }

    public int upgrade() {
        return upgrade;
    }

    public AspectAmounts remaining() {
        return remaining.copy();
    }

    public static AspectAmounts cost(FocusUpgrade upgrade, int rank) {
        // Ranks outside 1..5 cost nothing. The shift binds after the subtraction, so each aspect
        // costs 200 at rank 1, 800 at rank 3 and 3200 at rank 5 before the primal reduction.
        if (rank < 1 || rank > 5) return new AspectAmounts();
        AspectAmounts inputs = new AspectAmounts();
        for (String name : upgrade.aspects) inputs.add(TCAspects.catalog().require(name), 200 << rank - 1);
        return TCAspects.catalog().toPrimals(inputs, AspectCatalog.Reduction.SUM);
    }

    public boolean start(Player player, int id) {
        // Passes a copy of the current focus as the expected item, so the match check always
        // succeeds for a single upgrade.
        return startBatch(player, focus.m_41777_(), List.of(id));
    }

    /**
     * expected lets the caller insist the focus is still the item it chose upgrades for; a batch
     * of more than one choice needs the batchFocusUpgrades setting.
     */
    public boolean startBatch(Player player, ItemStack expected, List<Integer> choices) {
        if (f_58857_ == null
                || f_58857_.f_46443_
                || size > 0
                || !m_6542_(player)
                || !ItemStack.m_41728_(focus, expected)
                || choices.size() > 1 && !TCConfig.SERVER.revival.batchFocusUpgrades.get()) {
            return false;
        }
        FocalUpgradePlan plan = FocalUpgradePlan.create(focus, choices, player);
        // Players with m_150110_().f_35937_ set skip the experience check and are not charged.
        if (plan == null || !player.m_150110_().f_35937_ && FocalUpgradePlan.availablePoints(player) < FocalUpgradePlan.experiencePoints(plan.experience())) {
            return false;
        }

        queue = List.copyOf(choices);
        paymentFocus = focus.m_41777_();
        operator = player.m_20148_();
        remaining = plan.cost();
        // Math.toIntExact throws if the total cost does not fit in an int.
        size = Math.toIntExact(remaining.total());
        rank = ((WandFocusItem) focus.m_41720_()).nextRank(focus);
        upgrade = queue.get(0);
        if (!player.m_150110_().f_35937_) {
            player.m_6756_(-FocalUpgradePlan.experiencePoints(plan.experience()));
        }

        // A plan costing no vis completes at once, within the call.
        if (size == 0) finish(plan.result());
        m_6596_();
        sound(TCSounds.CRAFT_START.get(), 0.25f);
        return true;
    }

    public void tick() {
        if (f_58857_ == null) return;

        if (f_58857_.f_46443_) {
            if (size > 0) ClientFocusEffects.manipulator(f_58857_, f_58858_);
            return;
        }
        // Runs every tick, so a rank of -1 left by cancel() becomes 0 on the next server tick.
        if (rank < 0) rank = 0;
        // Only every fifth server tick does any charging or paying.
        if (++ticks % 5 != 0) return;
        boolean dirty = false;

        // A running job draws vis every 5 ticks; an idle block draws only once its cooldown
        // reaches 0.
        if (size > 0 || chargeCooldown <= 0) {
            boolean charged = false;
            boolean needsAny = false;
            for (Aspect aspect : TCAspects.catalog().primals()) {
                // Draws at most 100 per primal each time, and never past the 20,000 cap.
                int needed = Math.min(100, VIS_CAPACITY - stored.amount(aspect));
                if (needed <= 0) continue;
                needsAny = true;
                int drained = VisNetwork.drain(f_58857_, f_58858_, aspect, needed);
                if (drained > 0) {
                    stored.add(aspect, drained);
                    charged = true;
                }
            }
            if (charged) {
                dirty = true;
                chargeCooldown = 0;
            } else if (size == 0) {
                // When a draw yields nothing while idle, the next try waits 4 steps (20 ticks) if
                // some aspect had room, or 8 steps (40 ticks) if the store was full.
                chargeCooldown = needsAny ? 4 : 8;
            }
        } else {
            chargeCooldown--;
        }

        if (size == 0) {
            if (dirty) m_6596_();
            return;
        }
        // The plan is rebuilt from the current focus and queue each time; if either no longer
        // holds, the job stops.
        if (!ItemStack.m_41728_(focus, paymentFocus) || FocalUpgradePlan.create(focus, queue, null) == null) {
            cancel();
            sound(TCSounds.CRAFT_FAIL.get(), 0.33f);
            m_6596_();
            return;
        }
        // Pays each aspect with whatever is stored; for example 800 aer owed with 300 stored
        // leaves 500 owed and an empty aer store.
        for (Aspect aspect : remaining.byAmount()) {
            int drained = Math.min(stored.amount(aspect), remaining.amount(aspect));
            if (drained <= 0) continue;
            stored.reduce(aspect, drained);
            remaining.reduce(aspect, drained);
            dirty = true;
        }
        if (remaining.total() == 0) {
            // The result is rebuilt from the focus and queue at completion, not taken from the
            // plan made at start.
            finish(FocalUpgradePlan.create(focus, queue, null).result());
            sound(TCSounds.WAND.get(), 1.0f);
            dirty = true;
        }
        if (dirty) m_6596_();
    }

    private void finish(ItemStack result) {
        // Reads queue and rank before cancel() clears them; each upgrade is then installed at the
        // next rank, so a queue of two starting at rank 2 installs at ranks 2 and 3.
        ServerLevel serverLevel = (ServerLevel) f_58857_;
        ServerPlayer player = operator == null ? null : serverLevel.m_7654_().m_6846_().m_11259_(operator);
        List<Integer> completed = queue;
        int nextRank = rank;
        focus = result;
        cancel();
        for (int id : completed) FocusUpgradeType.installed(FocusUpgrade.byId(id).orElseThrow(), result, serverLevel, f_58858_, player, nextRank++);
    }

    /**
     * Clears only the job; the focus in the slot and the stored vis stay.
     */
    private void cancel() {
        queue = List.of();
        paymentFocus = ItemStack.f_41583_;
        operator = null;
        size = 0;
        rank = -1;
        upgrade = -1;
        remaining = new AspectAmounts();
    }

    public void sound(SoundEvent event, float volume) {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_5594_(null, f_58858_, event, SoundSource.MASTER, volume, 1.0F);
        }
    }

    /**
     * One slot, holding at most one item.
     */
    public int m_6643_() {
        return 1;
    }

    public int m_6893_() {
        return 1;
    }

    public boolean m_7983_() {
        return focus.m_41619_();
    }

    public ItemStack m_8020_(int slot) {
        return slot == 0 ? focus : ItemStack.f_41583_;
    }

    public boolean m_7013_(int slot, ItemStack stack) {
        return slot == 0 && stack.m_41720_() instanceof WandFocusItem;
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0) return;
        // Putting any item in the slot during a job ends it with the failure sound.
        if (size > 0) {
            cancel();
            sound(TCSounds.CRAFT_FAIL.get(), 0.33f);
        }
        focus = stack;
        // Extra items in a stack placed here are cut down to one.
        if (focus.m_41613_() > 1) focus.m_41764_(1);
        m_6596_();
    }

    public ItemStack m_7407_(int slot, int amount) {
        if (slot != 0 || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = focus.m_41620_(amount);
        if (!taken.m_41619_()) {
            if (size > 0) {
                cancel();
                sound(TCSounds.CRAFT_FAIL.get(), 0.33f);
            }
            m_6596_();
        }
        return taken;
    }

    /**
     * Clears the slot and any job without a sound or m_6596_.
     */
    public ItemStack m_8016_(int slot) {
        if (slot != 0) return ItemStack.f_41583_;
        ItemStack taken = focus;
        focus = ItemStack.f_41583_;
        cancel();
        return taken;
    }

    public void m_6211_() {
        focus = ItemStack.f_41583_;
        cancel();
        m_6596_();
    }

    public boolean m_6542_(Player player) {
        // Requires this object to still be the block entity at its position and the player within
        // 8 blocks (squared distance 64) of the block's centre.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) <= 64;
    }

    /**
     * Beyond super, on the server side it also calls m_7260_ with the unchanged state and flag 2
     * on every change.
     */
    public void m_6596_() {
        super.m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Focus", focus.m_41739_(new CompoundTag()));
        CompoundTag storage = new CompoundTag();
        AspectNbt.write(storage, stored);
        tag.m_128365_("StoredVis", storage);
        tag.m_128365_("PaymentFocus", paymentFocus.m_41739_(new CompoundTag()));
        // Upgrades are saved by key rather than numeric id; the owed vis is written into the root
        // tag itself, separate from the StoredVis sub-tag.
        if (operator != null) tag.m_128362_("Operator", operator);
        ListTag choices = new ListTag();
        for (int id : queue) choices.add(StringTag.m_129297_(FocusUpgrade.byId(id).orElseThrow().key));
        tag.m_128365_("UpgradeQueue", choices);
        AspectNbt.write(tag, remaining);
        tag.m_128405_("size", size);
        tag.m_128405_("rank", rank);
        tag.m_128405_("upgrade", upgrade);
        FocusUpgrade.byId(upgrade).ifPresent(value -> tag.m_128359_("upgradeKey", value.key));
    }

    /**
     * Restores the saved job, then checks it against the focus and a freshly built plan; any
     * inconsistency cancels the job but keeps the focus and stored vis.
     */
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        focus = ItemStack.m_41712_(tag.m_128469_("Focus"));
        operator = tag.m_128403_("Operator") ? tag.m_128342_("Operator") : null;
        stored = new AspectAmounts();
        AspectNbt.read(tag.m_128469_("StoredVis"), TCAspects.catalog()).amounts().view().forEach((aspect, amount) -> {
            // Only positive primal amounts are restored, each capped at the 20,000 limit.
            if (aspect.isPrimal() && amount > 0) stored.add(aspect, Math.min(VIS_CAPACITY, amount));
        });
        AspectNbt.ReadResult decoded = AspectNbt.read(tag, TCAspects.catalog());
        remaining = decoded.amounts();
        size = tag.m_128451_("size");
        rank = tag.m_128451_("rank");
        // The saved key takes priority over the numeric id; an unknown key gives -1, which fails
        // the check below for a running job.
        upgrade = tag.m_128441_("upgradeKey")
                ? Arrays.stream(FocusUpgrade.values())
                        .filter(value -> value.key.equals(tag.m_128461_("upgradeKey")))
                        .mapToInt(value -> value.id)
                        .findFirst()
                        .orElse(-1)
                : tag.m_128451_("upgrade");
        if (!decoded.problems().isEmpty()
                || size < 0
                || remaining.view().entrySet().stream().anyMatch(entry -> !entry.getKey().isPrimal() || entry.getValue() < 0)
                || remaining.total() > size
                || size > 0 && (!(focus.m_41720_() instanceof WandFocusItem item)
                || rank < 1
                || rank > 5
                || item.nextRank(focus) != rank
                || FocusUpgrade.byId(upgrade).isEmpty())) {
            cancel();
            return;
        }
        queue = List.of();
        paymentFocus = ItemStack.f_41583_;
        // An idle block needs no queue.
        if (size <= 0) return;
        if (tag.m_128441_("UpgradeQueue")) {
            // Type 8 reads the list as string tags; the queue must hold 1 to 5 known keys.
            ListTag choices = tag.m_128437_("UpgradeQueue", 8);
            if (choices.isEmpty() || choices.size() > 5) {
                cancel();
                return;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < choices.size(); i++) {
                String key = choices.m_128778_(i);
                Optional<FocusUpgrade> option = Arrays.stream(FocusUpgrade.values()).filter(value -> value.key.equals(key)).findFirst();
                if (option.isEmpty()) {
                    cancel();
                    return;
                }
                ids.add(option.get().id);
            }
            queue = List.copyOf(ids);
            paymentFocus = ItemStack.m_41712_(tag.m_128469_("PaymentFocus"));
        } else {
            // Saves without a queue list are treated as a single upgrade whose payment copy is the
            // current focus.
            queue = List.of(upgrade);
            paymentFocus = focus.m_41777_();
        }
        FocalUpgradePlan plan = FocalUpgradePlan.create(focus, queue, null);
        if (plan == null || queue.get(0) != upgrade || !ItemStack.m_41728_(focus, paymentFocus)) {
            cancel();
            return;
        }
        AspectAmounts expected = plan.cost();
        // The saved size must equal the plan's total, and no aspect may owe more than the plan
        // asks; otherwise the job is cancelled.
        if (size != expected.total() || remaining.view().entrySet().stream().anyMatch(entry -> entry.getValue() > expected.amount(entry.getKey()))) cancel();
    }

    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public Component m_5446_() {
        return Component.m_237115_("block.thaumcraft.focal_manipulator");
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new FocalManipulatorMenu(id, inventory, this);
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
