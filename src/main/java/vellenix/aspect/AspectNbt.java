/*
 * Converts between AspectAmounts and a compound tag. write turns each aspect and its amount into
 * one list entry keyed by the aspect's tag. read walks that list back, resolves each key through
 * an AspectCatalog, and collects a message for every entry it cannot use instead of failing.
 */
package vellenix.aspect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Aspect amounts in NBT: an "Aspects" list of {"key": aspect tag, "amount": int} compounds, the
 * layout jar items, phials and block entities share.
 */
public final class AspectNbt {
    /** The amounts read, and one line for each entry that was left out. */
    public record ReadResult(AspectAmounts amounts, List<String> problems) {}

    private AspectNbt() {}

    /** Replaces any "Aspects" list already in the tag. */
    public static void write(CompoundTag tag, AspectAmounts amounts) {
        ListTag list = new ListTag();
        // Entries follow the order view() yields them in, and read() does not depend on that
        // order.
        amounts.view().forEach((aspect, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("key", aspect.tag());
            entry.m_128405_("amount", amount);
            list.add(entry);
        });
        tag.m_128365_("Aspects", list);
    }

    /**
     * Unknown aspects and amounts below 1 are skipped and reported, so a tag written with another
     * aspect set still loads the rest. Repeated keys add up.
     */
    public static ReadResult read(CompoundTag tag, AspectCatalog catalog) {
        AspectAmounts amounts = new AspectAmounts();
        List<String> problems = new ArrayList<>();
        ListTag list = tag.m_128437_("Aspects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String key = entry.m_128461_("key");
            int amount = entry.m_128451_("amount");
            var aspect = catalog.find(key);
            // The unknown check runs first, so an unknown key with amount 0 produces only the
            // "Unknown aspect" line.
            if (aspect.isEmpty()) problems.add("Unknown aspect " + key);
            else if (amount < 1) problems.add("Amount " + amount + " of " + key + " is not positive");
            else amounts.add(aspect.get(), amount);
        }
        // The problems are copied into an unmodifiable list, so the result cannot be changed
        // through the list built here.
        return new ReadResult(amounts, List.copyOf(problems));
    }
}
