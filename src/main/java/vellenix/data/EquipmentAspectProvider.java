/*
 * Encodes one list of ItemAspectRule rows through ItemAspectJson into a single file named
 * equipment in the item_bonus_aspects directory of the thaumcraft namespace. Each row names one
 * item, passes null as its second argument and builds its quantities with
 * EntityAspectProvider.quantities.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;

/** item_bonus_aspects: aspects added on top of an item's base aspects (bonus rows add up, base rows take the largest). */
public class EquipmentAspectProvider implements DataProvider {
    private final PackOutput output;

    public EquipmentAspectProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft equipment bonus aspects"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The goat horn row is built directly but has the same shape bonus() produces.
        var bonuses = List.of(new ItemAspectRule(List.of("minecraft:goat_horn"), null, EntityAspectProvider.quantities("aer", 2, "sensus", 2)),
                // The tool or armour aspect of each TC4-era piece: a pickaxe or hoe at its material's harvest level + 1, a sword
                // at its material's damage bonus + 1, armour at its armour points; shears and the bow have fixed ones.
                bonus("minecraft:diamond_pickaxe", "perfodio", 4),
                bonus("minecraft:diamond_sword", "telum", 4),
                bonus("minecraft:chainmail_helmet", "tutamen", 2),
                bonus("minecraft:golden_hoe", "meto", 1),
                bonus("minecraft:shears", "meto", 3),
                bonus("minecraft:bow", "telum", 3, "volatus", 1));
        return DataProvider.m_253162_(cache, ItemAspectJson.encode(bonuses), output.m_245269_(PackOutput.Target.DATA_PACK, "item_bonus_aspects")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "equipment")));
    }

    private static ItemAspectRule bonus(String item, Object... aspects) {
        // Wraps one item id in a single-element list, so a row for several items has to call the
        // constructor directly.
        return new ItemAspectRule(List.of(item), null, EntityAspectProvider.quantities(aspects));
    }
}
