/*
 * Fills the pedestals around one nearby InfusionMatrixBlockEntity from a player's inventory for a
 * requested InfusionRecipe, reporting each outcome as a keyed message. place checks the player and
 * request, then resolves either an ordinary recipe or an enchantment placement plan. It next
 * requires exactly one matrix in range, empties every target pedestal back to the player, and
 * tries candidate center slots in order. For each candidate, assign matches components to single
 * inventory items by augmenting paths, and the first full match is committed and laid out
 * counterclockwise.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.research.EnchantmentRecipeLevel;

public class InfusionQuickPlacement
{
    /**
     * Prefixes result with thaumcraft.infusion.place.; the results used here are denied, recipe,
     * none, multiple, busy, pedestals, materials and done.
     */
    private static void message(ServerPlayer player, String result)
    {
        player.m_5661_(Component.m_237115_("thaumcraft.infusion.place." + result), true);
    }

    public static void place(ServerPlayer player, ResourceLocation id, ItemStack requestedCenter)
    {
        if (player == null) return;
        // Returns silently, with no message, when f_36096_ is a different object from f_36095_.
        if (player.f_36096_ != player.f_36095_) return;
        player.m_6915_();
        if (player.m_5833_() || !player.m_36326_())
        {
            message(player, "denied");
            return;
        }

        // Rejects an oversized center tag (m_263179_ above 16384) before any recipe lookup.
        if (requestedCenter.m_41782_() && requestedCenter.m_41783_().m_263179_() > 16384)
        {
            message(player, "recipe");
            return;
        }
        ServerLevel level = player.m_284548_();
        // An empty requested center means id may name an enchantment variant; if parse returns
        // null, id is looked up as an ordinary recipe.
        var enchantment = requestedCenter.m_41619_() ? EnchantmentRecipeLevel.parse(id) : null;
        InfusionRecipe recipe = level.m_7465_()
                .m_44043_(enchantment == null ? id : enchantment.recipe())
                .filter(InfusionRecipe.class::isInstance)
                .map(InfusionRecipe.class::cast)
                .orElse(null);
        // The recipe kind must match the request: an enchantment request needs an enchantment
        // recipe, and a plain request needs one whose acceptsCenter passes for the requested
        // center.
        if (recipe == null || recipe.enchantmentRecipe() != (enchantment != null)
                || enchantment == null && !recipe.acceptsCenter(requestedCenter))
        {
            message(player, "recipe");
            return;
        }
        // For enchantment requests, this single plan, built from the before and after levels, is
        // used in place of recipe.plan.
        var componentPlan = enchantment == null ? null
                : recipe.enchantmentPlacement(enchantment.before(), enchantment.after()).orElse(null);
        if (enchantment != null && componentPlan == null)
        {
            message(player, "recipe");
            return;
        }

        ArrayList<InfusionMatrixBlockEntity> matrices = new ArrayList<>();
        // Walks the ±5 cube around the player's block, keeping positions whose m_203193_ value
        // against the player position is at most 25 and that pass m_46805_.
        for (BlockPos p : BlockPos.m_121940_(player.m_20183_().m_7918_(-5, -5, -5),
                player.m_20183_().m_7918_(5, 5, 5)))
            if (p.m_203193_(player.m_20182_()) <= 25D && level.m_46805_(p)
                    && level.m_7702_(p) instanceof InfusionMatrixBlockEntity matrix)
                matrices.add(matrix);
        // None or several matrices each get their own message, and nothing has been changed yet.
        if (matrices.size() != 1)
        {
            message(player, matrices.isEmpty() ? "none" : "multiple");
            return;
        }
        InfusionMatrixBlockEntity matrix = matrices.get(0);
        BlockPos origin = matrix.m_58899_();
        if (matrix.crafting() || !matrix.validLocation())
        {
            message(player, "busy");
            return;
        }

        // Components go only to positions; a plain recipe also adds the center pedestal two below
        // origin so that it is permission-checked and cleared too.
        List<BlockPos> positions = InfusionLayout.scan(level, origin).pedestals();
        ArrayList<BlockPos> all = new ArrayList<>(positions);
        if (enchantment == null)
            all.add(origin.m_6625_(2));
        // Every target must pass m_7966_ before any pedestal is modified.
        if (all.stream().anyMatch(candidate -> !level.m_7966_(player, candidate)))
        {
            message(player, "denied");
            return;
        }
        // Empties every target first, so old contents go back to the inventory and can count as
        // materials below; what m_36054_ cannot take goes to m_36176_. Each position must hold an
        // ArcanePedestalBlockEntity for the cast.
        for (BlockPos p : all)
        {
            var pedestal = (ArcanePedestalBlockEntity) level.m_7702_(p);
            ItemStack old = pedestal.m_8020_(0).m_41777_();
            pedestal.m_6211_();
            if (!old.m_41619_() && !player.m_150109_().m_36054_(old))
                player.m_36176_(old, false);
        }

        Inventory inventory = player.m_150109_();
        // Plain recipes try every inventory slot in order; an enchantment request runs exactly
        // once, with centerSlot -1 and an empty center.
        for (int centerSlot = enchantment == null ? 0 : -1;
                centerSlot < (enchantment == null ? inventory.f_35974_.size() : 0); centerSlot++)
        {
            ItemStack center = centerSlot < 0 ? ItemStack.f_41583_ : inventory.m_8020_(centerSlot);
            if (centerSlot >= 0 && (!ItemStack.m_150942_(center, requestedCenter) || !recipe.acceptsCenter(center)))
                continue;
            InfusionRecipe.Plan plan;
            // A plan failure aborts the whole request rather than trying the next slot.
            try { plan = componentPlan != null ? componentPlan : recipe.plan(center); }
            catch (ArithmeticException | IllegalArgumentException invalid)
            {
                message(player, "recipe");
                return;
            }
            // More components than scanned pedestals fails for every center, so this also aborts.
            if (plan.components().size() > positions.size())
            {
                message(player, "pedestals");
                return;
            }

            // Lists one unit per usable item, capped at the component count because no plan can
            // use more, with one item held back in the center slot. Example: with 3 components, a
            // 64-item center slot gives min(3, 63) = 3 units and a 2-item slot gives 2.
            ArrayList<Integer> units = new ArrayList<>();
            for (int slot = 0; slot < inventory.f_35974_.size(); slot++)
                for (int n = 0; n < Math.min(plan.components().size(),
                        inventory.m_8020_(slot).m_41613_() - (slot == centerSlot ? 1 : 0)); n++)
                    units.add(slot);
            // owner[u] is the component holding unit u, or -1; each component gets a fresh seen
            // array, and any failure rules out this center.
            int[] owner = new int[units.size()];
            Arrays.fill(owner, -1);
            boolean fits = true;
            for (int component = 0; component < plan.components().size(); component++)
                if (!assign(component, plan.components(), units, owner, new boolean[units.size()], inventory))
                {
                    fits = false;
                    break;
                }
            // A shortfall moves on to the next candidate center instead of aborting.
            if (!fits) continue;

            ArrayList<ItemStack> items = new ArrayList<>(Collections.nCopies(plan.components().size(),
                    ItemStack.f_41583_));
            // Builds each component's item from the stack of its matched unit via m_255036_(1);
            // the inventory is still untouched.
            for (int unit = 0; unit < owner.length; unit++)
                if (owner[unit] >= 0)
                    items.set(owner[unit], inventory.m_8020_(units.get(unit)).m_255036_(1));
            // Plain recipes get a final m_5818_ check on the full input, with a key predicate that
            // accepts everything.
            if (centerSlot >= 0 && !recipe.m_5818_(new InfusionRecipe.Input(center, items, key -> true), level))
            {
                message(player, "recipe");
                return;
            }

            // Chooses items.size() pedestals using the player's m_6350_ value, then orders them
            // counterclockwise around origin.
            List<BlockPos> selected = InfusionPlacementOrder.select(origin, positions, items.size(),
                    player.m_6350_());
            List<BlockPos> ordered = InfusionPlacementOrder.counterclockwise(origin, selected);
            // Items leave the inventory only after every check has passed: first the center onto
            // its pedestal, then one item per matched unit.
            if (centerSlot >= 0)
                ((ArcanePedestalBlockEntity) level.m_7702_(origin.m_6625_(2))).m_6836_(0,
                        inventory.m_7407_(centerSlot, 1));
            for (int unit = 0; unit < owner.length; unit++)
                if (owner[unit] >= 0)
                    inventory.m_7407_(units.get(unit), 1);
            for (int i = 0; i < ordered.size(); i++)
            {
                // Component 0 goes first and the rest go in reverse order; with 4 components the
                // pedestals get 0, 3, 2, 1.
                int component = i == 0 ? 0 : items.size() - i;
                ((ArcanePedestalBlockEntity) level.m_7702_(ordered.get(i))).m_6836_(0, items.get(component));
            }
            // Marks the inventory changed, syncs f_36095_, and has the matrix re-read its
            // surroundings.
            inventory.m_6596_();
            player.f_36095_.m_38946_();
            matrix.refreshSurroundings();
            message(player, "done");
            return;
        }

        // No center matched fully; the pedestals emptied above stay empty.
        player.f_36095_.m_38946_();
        message(player, "materials");
    }

    // Augmenting-path matching of recipe components to single inventory item units.
    private static boolean assign(int component, List<InfusionIngredient> ingredients, List<Integer> units,
                                  int[] owner, boolean[] seen, Inventory inventory)
    {
        for (int unit = 0; unit < units.size(); unit++)
        {
            // seen lets each unit be tried at most once per top-level call, and only when this
            // component's ingredient matches the unit's stack.
            if (seen[unit] || !ingredients.get(component).matches(inventory.m_8020_(units.get(unit)))) continue;
            seen[unit] = true;
            // A free unit is taken at once; a taken unit is claimed only if its owner can move to
            // another match. Example: A and B both match unit 0 but only A matches unit 1, so B
            // takes unit 0 and A moves to unit 1.
            if (owner[unit] < 0 || assign(owner[unit], ingredients, units, owner, seen, inventory))
            {
                owner[unit] = component;
                return true;
            }
        }
        // No matching unit could be freed for this component.
        return false;
    }
}
