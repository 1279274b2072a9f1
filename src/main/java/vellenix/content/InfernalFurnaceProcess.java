/*
 * Keeps the smelting state of one furnace core, apart from its block entity. insert queues items
 * into at most 32 stacks, tick works on the head of the queue, and save and load persist it. Every
 * effect on the world goes through the Host callbacks, and changed() follows each state change. An
 * item needs 10 centivis paid before its cooking counts, then 80 progress, where a boosted tick
 * adds 2 instead of 1.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * The infernal furnace's smelting, apart from the blocks around it. Items wait in a queue and are
 * smelted one at a time; each is paid with ignis vis before it starts cooking. Ignis essentia that
 * nozzles feed in makes the furnace cook twice as fast for a while (speedyTime ticks).
 */
public final class InfernalFurnaceProcess {
    /** What the process asks of the furnace core around it. */
    public interface Host {
        /** What one of the item smelts into; empty when nothing does. */
        Optional<Smelting> recipe(ItemStack input);
        /** Draws up to the requested centivis of ignis; the answer is what came. */
        int drainFireVis(int requested);
        /** Puts out the smelted result of the one input item, with its bonus and experience. */
        void eject(Smelting recipe, ItemStack input);
        /**
         * destroyedInput follows an item with no recipe being removed, smelted follows each
         * finished item, and changed follows any change to saved state.
         */
        void destroyedInput();
        void smelted();
        void changed();
    }

    /** What one item smelts into, and the experience it gives. */
    public record Smelting(ItemStack output, float experience) {}

    /** Stacks the furnace holds, at most. */
    private static final int CAPACITY = 32;
    /** Ticks one item cooks; boosted ticks count twice. */
    private static final int COOK_TIME = 80;
    /** Centivis of ignis each item costs. */
    private static final int VIS_PER_ITEM = 10;
    /** Boosted ticks one ignis essentia gives. */
    private static final int SPEEDY_PER_ESSENTIA = 20;

    private final List<ItemStack> contents = new ArrayList<>();
    /**
     * Progress on the head item only; it is reset to 0 when the item finishes, the queue empties,
     * or the head burns up.
     */
    private int cookTime;
    /**
     * Ignis drawn but not yet spent; it persists across ticks, so a partial draw is kept until the
     * 10 are complete.
     */
    private int vis;
    /**
     * Counts down by one on every tick, whether anything is cooking or not.
     */
    private int speedyTime;

    public int speedyTime() { return speedyTime; }

    public void addFireEssentia(Host host) {
        // Each essentia adds 20 boosted ticks, which give 40 progress, half an item's cooking.
        speedyTime += SPEEDY_PER_ESSENTIA;
        host.changed();
    }

    /**
     * Takes what fits of the stack, which keeps the rest; the answer is whether anything went in.
     * Nothing smelts an item the furnace has no recipe for, so it burns up whole instead.
     */
    public boolean insert(ItemStack stack, Host host) {
        if (stack.m_41619_()) return false;
        // Checked before any merging, so a stack with no recipe is destroyed whole even when the
        // furnace is full.
        if (host.recipe(stack).isEmpty()) {
            stack.m_41764_(0);
            host.destroyedInput();
            return true;
        }
        int before = stack.m_41613_();
        // Existing stacks of the same item and tag are topped up first; new stacks are opened only
        // after that.
        for (ItemStack held : contents) {
            if (stack.m_41619_()) break;
            if (!ItemStack.m_150942_(held, stack)) continue;
            int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
            if (moved <= 0) continue;
            held.m_41764_(held.m_41613_() + moved);
            stack.m_41774_(moved);
        }
        while (!stack.m_41619_() && contents.size() < CAPACITY) {
            // For example, 100 of an item that stacks to 64, going into an empty furnace, become
            // stacks of 64 and 36.
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            contents.add(stack.m_255036_(moved));
            stack.m_41774_(moved);
        }
        // False only when nothing moved, for example when 32 stacks of other items fill the
        // furnace; the caller's stack is then left untouched.
        if (stack.m_41613_() == before) return false;
        host.changed();
        return true;
    }

    /** One tick of the core: the first item waiting is paid for, cooked, then put out. */
    public void tick(Host host) {
        // The boost is spent every tick, even with an empty queue or while waiting for vis.
        boolean boosted = speedyTime > 0;
        if (boosted) speedyTime--;
        if (contents.isEmpty()) {
            cookTime = 0;
            // An idle furnace reports a change only while the boost counts down.
            if (boosted) host.changed();
            return;
        }
        ItemStack input = contents.get(0);
        Optional<Smelting> recipe = host.recipe(input);
        if (recipe.isEmpty()) {
            // The recipes changed (a reload) since the item went in; it burns up as it would have then.
            contents.remove(0);
            cookTime = 0;
            host.destroyedInput();
            host.changed();
            return;
        }
        // Only the missing part is requested; holding 4, for example, it asks for 6. While short,
        // the item waits and keeps its progress.
        if (vis < VIS_PER_ITEM) {
            int drawn = host.drainFireVis(VIS_PER_ITEM - vis);
            vis += drawn;
            if (vis < VIS_PER_ITEM) {
                // changed() is called only if some vis arrived or the boost ticked down.
                if (drawn > 0 || boosted) host.changed();
                return;
            }
        }
        // Boosted throughout, an item takes 40 ticks instead of 80.
        cookTime += boosted ? 2 : 1;
        if (cookTime >= COOK_TIME) {
            cookTime = 0;
            vis -= VIS_PER_ITEM;
            // One item is split off the head stack per smelt, and an emptied stack leaves the
            // queue so the next one moves up.
            ItemStack one = input.m_41620_(1);
            if (input.m_41619_()) contents.remove(0);
            host.eject(recipe.get(), one);
            host.smelted();
        }
        host.changed();
    }

    public void save(CompoundTag tag) {
        ListTag items = new ListTag();
        for (ItemStack stack : contents) items.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Contents", items);
        tag.m_128405_("CookTime", cookTime);
        tag.m_128405_("Vis", vis);
        tag.m_128405_("SpeedyTime", speedyTime);
    }

    /** A tag without the keys (a part that is not the core) leaves the process empty. */
    public void load(CompoundTag tag) {
        contents.clear();
        ListTag items = tag.m_128437_("Contents", 10);
        // Loading keeps the 32-stack cap and drops empty entries.
        for (int i = 0; i < items.size() && contents.size() < CAPACITY; i++) {
            ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
            if (!stack.m_41619_()) contents.add(stack);
        }
        // Keys that are missing read as 0.
        cookTime = tag.m_128451_("CookTime");
        vis = tag.m_128451_("Vis");
        speedyTime = tag.m_128451_("SpeedyTime");
    }
}
