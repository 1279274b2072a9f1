/*
 * Recognises a wand or sceptre recipe in a nine-slot grid and prices it. match() first checks
 * which slots are filled against the layout, then checks the charm and looks up the rod and the
 * caps among WandParts' definitions through is(). Last it works out the unlock state, whether
 * there is an output, and the vis cost. Layout and parts are checked in turn, so a grid of the
 * right shape with an unknown part gives an empty result, not a Result without output.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

/**
 * Reads a wand or sceptre from a 3x3 arcane grid, slot by slot in row-major order. A wand is a
 * cap in the top right and the bottom left corner with a rod in the middle; a sceptre has caps
 * at the top middle, the middle right and the bottom left, the rod in the middle and a primal
 * charm in the top right corner. Every other slot is empty.
 */
public final class WandAssembly {
    /**
     * Slots run 0..8 left to right, top to bottom, so 2 is top right and 6 is bottom left.
     */
    private static final int[] WAND_CAPS = {2, 6};
    /**
     * For a sceptre: 1 is top middle, 5 is middle right and 6 is bottom left.
     */
    private static final int[] SCEPTRE_CAPS = {1, 5, 6};
    /**
     * Slot 4 is the centre; the sceptre's charm takes slot 2, where a wand has its top cap.
     */
    private static final int ROD = 4, CHARM = 2;

    private WandAssembly() {
    }

    /** One grid slot, as the legacy item id and metadata the crafting grid gives its stack. */
    public record Ingredient(String legacyItem, int metadata, CompoundTag tag) {
    }

    /**
     * unlocked is whether the player knows both parts' research; hasOutput is whether the parts
     * make a wand: all caps alike, and no staff rod in a sceptre. costPerPrimal is in whole vis.
     */
    public record Result(WandParts.Rod rod, WandParts.Cap cap, boolean sceptre, boolean unlocked, boolean hasOutput,
                         int costPerPrimal) {
    }

    /**
     * Empty when the grid is not laid out as a wand (or sceptre) of known parts. The cost is the
     * cap's craft cost times the rod's, half as much again for a sceptre, rounded down: a gold cap
     * (3) on a greatwood rod (3) costs 9 of each primal, 13 as a sceptre.
     */
    public static Optional<Result> match(List<Ingredient> grid, boolean sceptre, Predicate<String> researchGranted) {
        // Any size but nine is refused, an empty list included.
        if (grid.size() != 9) return Optional.empty();
        int[] caps = sceptre ? SCEPTRE_CAPS : WAND_CAPS;
        for (int slot = 0; slot < 9; slot++) {
            // A slot must be filled exactly when the layout uses it, so a gap or an extra item
            // anywhere fails. A null entry counts as empty.
            boolean used = slot == ROD || contains(caps, slot) || sceptre && slot == CHARM;
            if (used != (grid.get(slot) != null)) return Optional.empty();
        }
        if (sceptre && !isCharm(grid.get(CHARM))) return Optional.empty();
        Optional<WandParts.Rod> rod = rod(grid.get(ROD));
        if (rod.isEmpty()) return Optional.empty();
        WandParts.Cap cap = null;
        boolean alike = true;
        // Every layout cap must be a known part, but they need not be the same part; different
        // caps still give a Result, with hasOutput false.
        for (int slot : caps) {
            Optional<WandParts.Cap> found = cap(grid.get(slot));
            if (found.isEmpty()) return Optional.empty();
            // The first cap found is the one compared against and the one priced.
            if (cap == null) cap = found.get();
            else alike &= cap == found.get();
        }
        // A part with empty research counts as unlocked.
        boolean unlocked = granted(rod.get().research(), researchGranted) && granted(cap.research(), researchGranted);
        boolean hasOutput = alike && !(sceptre && rod.get().staff());
        // The cost uses the first cap even when the caps differ. The sceptre figure is rounded
        // down by integer division.
        int cost = cap.craftCost * rod.get().craftCost;
        return Optional.of(new Result(rod.get(), cap, sceptre, unlocked, hasOutput, sceptre ? cost * 3 / 2 : cost));
    }

    private static boolean granted(String research, Predicate<String> researchGranted) {
        return research.isEmpty() || researchGranted.test(research);
    }

    private static boolean isCharm(Ingredient ingredient) {
        // The charm is matched only by this exact legacy item and metadata 15.
        return ingredient.legacyItem().equals("Thaumcraft:ItemResource") && ingredient.metadata() == 15;
    }

    private static Optional<WandParts.Rod> rod(Ingredient ingredient) {
        for (WandParts.Rod rod : WandParts.Rod.values())
            if (is(ingredient, rod.item, rod.metadata, false, rod.tag)) return Optional.of(rod);
        return Optional.empty();
    }

    private static Optional<WandParts.Cap> cap(Ingredient ingredient) {
        for (WandParts.Cap cap : WandParts.Cap.values())
            if (is(ingredient, cap.item, cap.metadata, true, cap.tag)) return Optional.of(cap);
        return Optional.empty();
    }

    /**
     * A part whose definition names an item matches that item (any metadata when it gives none);
     * a bundled part matches its WandComponent, and the wooden rod a stick.
     */
    private static boolean is(Ingredient ingredient, String item, int metadata, boolean isCap, String tag) {
        // Negative metadata in a part definition matches any metadata.
        if (item != null) return ingredient.legacyItem().equals(item) && (metadata < 0 || metadata == ingredient.metadata());
        // The wood rod has no item of its own; it is matched by a vanilla stick.
        if (!isCap && tag.equals("wood")) return ingredient.legacyItem().equals("minecraft:stick");
        // Only the first component of the same kind and tag decides the match; if none exists, the
        // part never matches.
        for (WandComponent component : WandComponent.all())
            if (component.cap() == isCap && component.tag().equals(tag))
                return ingredient.legacyItem().equals("Thaumcraft:" + component.legacyItem()) && ingredient.metadata() == component.metadata();
        return false;
    }

    private static boolean contains(int[] slots, int slot) {
        for (int value : slots) if (value == slot) return true;
        return false;
    }
}
