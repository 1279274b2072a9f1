/*
 * Applies the one supported result transform: it checks the transform's type and slot, copies the
 * recipe's result, and lays the result's own tag over the grid stack's tag. The recipe's stored
 * result is never changed.
 */
package thaumcraft.api.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Changes an arcane recipe's result from what lies in the grid, as its "result_transform" asks.
 * The one transform is {"type": "copy_tag", "slot": n}: the result takes the tag of the stack in
 * grid slot n (row-major, from 0), with the recipe's own result tag on top, so an upgraded item
 * keeps its enchantments, name and wear.
 */
public final class ArcaneResultTransforms {
    private ArcaneResultTransforms() {
    }

    /** The result is a copy; an unknown type or a slot outside the grid throws. */
    public static ItemStack apply(JsonObject transform, CraftingContainer grid, RegistryAccess registries, ItemStack result) {
        // Gson's get gives null for a missing field, so a transform without type or slot throws a
        // NullPointerException here.
        String type = transform.get("type").getAsString();
        if (!type.equals("copy_tag")) throw new IllegalArgumentException("Unknown arcane result transform: " + type);
        int slot = transform.get("slot").getAsInt();
        // Example: with 9 slots in the container, 0 to 8 pass and 9 throws.
        if (slot < 0 || slot >= grid.m_6643_()) throw new IllegalArgumentException("Arcane result transform slot out of the grid: " + slot);
        // The copy is made first, so the merge below never touches the recipe's stored result.
        ItemStack output = result.m_41777_();
        CompoundTag source = grid.m_8020_(slot).m_41783_();
        // When m_41619_ holds for the output or the grid stack gives no tag, the plain copy comes
        // back unmerged.
        if (output.m_41619_() || source == null) return output;
        CompoundTag merged = source.m_6426_();
        CompoundTag own = output.m_41783_();
        // Each of the result's own keys overwrites the same key from the grid tag. Example: grid
        // {a:1, b:2} with result {b:3} gives {a:1, b:3}.
        if (own != null) for (String key : own.m_128431_()) merged.m_128365_(key, own.m_128423_(key).m_6426_());
        output.m_41751_(merged);
        return output;
    }
}
