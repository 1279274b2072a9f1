/*
 * Moves recipe viewer rows from the server to the client, split over several packets. A header
 * comes first: the catalog flag, the request number, the last flag and the row count. Each row
 * then follows field by field, with its nested input groups and both aspect maps. decode must read
 * exactly the sequence encode writes, since a change to either side's order corrupts every field
 * after it. Leftover bytes after the final row are refused.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import vellenix.research.BrowserRecipe;

/**
 * Recipe viewer rows from the server, in parts: catalog parts answer the client's catalog request
 * numbered request, and last marks its final part.
 */
public record BrowserRecipesPacket(boolean catalog, int request, Collection<BrowserRecipe> recipes, boolean last) {
    /** Ids, keys and research names are resource-location sized. */
    private static final int TEXT = 32767;

    public BrowserRecipesPacket {
        // Takes a fixed copy, so later changes to the caller's collection do not reach the rows
        // that are encoded.
        recipes = List.copyOf(recipes);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(catalog);
        buffer.m_130130_(request);
        buffer.writeBoolean(last);
        buffer.m_130130_(recipes.size());
        for (BrowserRecipe recipe : recipes) {
            buffer.m_130072_(recipe.kind(), TEXT);
            buffer.m_130072_(recipe.id(), TEXT);
            buffer.m_130072_(recipe.research(), TEXT);
            buffer.m_130130_(recipe.inputs().size());
            // Each group's size goes before its stacks so decode knows where the group ends; an
            // empty group writes only its zero size.
            for (List<ItemStack> group : recipe.inputs()) {
                buffer.m_130130_(group.size());
                for (ItemStack stack : group) buffer.m_130055_(stack);
            }
            buffer.m_130055_(recipe.output());
            amounts(buffer, recipe.aspectInputs());
            amounts(buffer, recipe.aspectOutputs());
            buffer.m_130130_(recipe.instability());
            buffer.m_130130_(recipe.xp());
            // dynamic is the last field of a row, and decode reads it last as well, as the final
            // constructor argument.
            buffer.writeBoolean(recipe.dynamic());
        }
    }

    public static BrowserRecipesPacket decode(FriendlyByteBuf buffer) {
        boolean catalog = buffer.readBoolean();
        int request = buffer.m_130242_();
        boolean last = buffer.readBoolean();
        int count = buffer.m_130242_();
        List<BrowserRecipe> recipes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String kind = buffer.m_130136_(TEXT), id = buffer.m_130136_(TEXT), research = buffer.m_130136_(TEXT);
            List<List<ItemStack>> inputs = new ArrayList<>();
            // Each count is read once and counted down, so a zero count yields an empty list and
            // reads nothing more.
            for (int group = buffer.m_130242_(); group > 0; group--) {
                List<ItemStack> stacks = new ArrayList<>();
                for (int stack = buffer.m_130242_(); stack > 0; stack--) stacks.add(buffer.m_130267_());
                inputs.add(stacks);
            }
            ItemStack output = buffer.m_130267_();
            Map<String, Integer> aspectInputs = amounts(buffer), aspectOutputs = amounts(buffer);
            int instability = buffer.m_130242_(), xp = buffer.m_130242_();
            recipes.add(new BrowserRecipe(kind, id, research, inputs, output, aspectInputs, aspectOutputs, instability, xp, buffer.readBoolean()));
        }
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing browser recipe data");
        return new BrowserRecipesPacket(catalog, request, recipes, last);
    }

    /**
     * Writes the entry count, then each tag with its amount, in the map's own iteration order.
     */
    private static void amounts(FriendlyByteBuf buffer, Map<String, Integer> amounts) {
        buffer.m_130130_(amounts.size());
        amounts.forEach((tag, amount) -> {
            buffer.m_130072_(tag, TEXT);
            buffer.m_130130_(amount);
        });
    }

    private static Map<String, Integer> amounts(FriendlyByteBuf buffer) {
        // LinkedHashMap keeps the order from the wire, so the client sees the aspects in the order
        // the server's map listed them.
        Map<String, Integer> amounts = new LinkedHashMap<>();
        for (int entry = buffer.m_130242_(); entry > 0; entry--) amounts.put(buffer.m_130136_(TEXT), buffer.m_130242_());
        return amounts;
    }
}
