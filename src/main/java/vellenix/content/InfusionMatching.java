package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.RecipeMatcher;

/** Assignment of infusion inputs to required ingredients. */
public class InfusionMatching {
  private InfusionMatching() {
  }

  /**
   * A valid assignment of {@code inputs} to {@code required} slots, or null. With {@code allowExtras},
   * more inputs than required is fine (surplus slots get an is-anything predicate).
   */
  public static int[] assignment(List<ItemStack> inputs, List<InfusionIngredient> required, boolean allowExtras) {
    // Fewer inputs than required never match. Without allowExtras, the counts must be equal.
    if (inputs.size() < required.size() || (!allowExtras && inputs.size() != required.size())) return null;
    // for more than 9 inputs, first check that every slot can be covered at all
    if (inputs.size() > 9) {
      boolean[][] compat = InfusionDistance.matches(required, inputs, InfusionIngredient::matches);
      int[] cover = InfusionDistance.assignment(compat, inputs.size());
      boolean covered = true;
      // A negative entry marks a slot that no input can fill, so the search below is skipped.
      for (int slot : cover) covered &= slot >= 0;
      if (!covered) return null;
    }
    ArrayList<Predicate<ItemStack>> predicates = new ArrayList<>();
    for (InfusionIngredient ingredient : required) predicates.add(ingredient::matches);
    while (predicates.size() < inputs.size()) predicates.add(stack -> true);
    return RecipeMatcher.findMatches(inputs, predicates);
  }
}
