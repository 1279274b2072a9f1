/*
 * Writes potion_aspects/legacy.json as a list of definitions, each pairing an old metadata value
 * and a splash flag with a registered minecraft potion. definition() looks the potion up, copies
 * its effects and names the modern item and potion. The run loop writes the four effectless bases
 * first and then every Brew, with all drinkable forms before all splash forms.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * potion_aspects/legacy.json: the TC4-era potion metadata values and the modern potion each one
 * stands for. A brewed value is 8192 (16384 when splash) plus the effect's slot, plus 64 when
 * extended or 32 at level II; the effects come from the registered potion, so both always agree.
 */
public class PotionAspectProvider implements DataProvider {
    /** Slot, potion name, whether an extended and a level II form existed then. */
    private record Brew(int slot, String potion, boolean extended, boolean strong) {}

    /**
     * Slots 7 and 11 have no Brew, so no values are written for them.
     */
    private static final List<Brew> BREWS = List.of(
            new Brew(1, "regeneration", true, true), new Brew(2, "swiftness", true, true),
            new Brew(3, "fire_resistance", true, false), new Brew(4, "poison", true, true),
            new Brew(5, "healing", false, true), new Brew(6, "night_vision", true, false),
            new Brew(8, "weakness", true, false), new Brew(9, "strength", true, true),
            new Brew(10, "slowness", true, false), new Brew(12, "harming", false, true),
            new Brew(13, "water_breathing", true, false), new Brew(14, "invisibility", true, false));

    private final PackOutput output;

    public PotionAspectProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft legacy potion definitions"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var definitions = new JsonArray();
        // The effectless bases were only ever drinkable bottles.
        definitions.add(definition(0, false, "water"));
        definitions.add(definition(16, false, "awkward"));
        definitions.add(definition(32, false, "thick"));
        definitions.add(definition(64, false, "mundane"));
        // The file lists each potion's standard value first, which the reader takes as its default.
        for (boolean splash : List.of(false, true)) {
            for (Brew brew : BREWS) {
                // Worked example: swiftness is slot 2, so its drinkable values are 8194, 8258
                // extended and 8226 strong, and its splash values are 16386, 16450 and 16418.
                int base = (splash ? 16384 : 8192) + brew.slot();
                definitions.add(definition(base, splash, brew.potion()));
                // The long_ and strong_ prefixes are added to the name, so minecraft:long_<name>
                // and minecraft:strong_<name> must exist, or definition() throws.
                if (brew.extended()) definitions.add(definition(base + 64, splash, "long_" + brew.potion()));
                if (brew.strong()) definitions.add(definition(base + 32, splash, "strong_" + brew.potion()));
            }
        }
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("definitions", definitions);
        return DataProvider.m_253162_(cache, root, output.m_245269_(PackOutput.Target.DATA_PACK, "potion_aspects")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "legacy")));
    }

    private static JsonObject definition(int metadata, boolean splash, String potion) {
        var id = ResourceLocation.fromNamespaceAndPath("minecraft", potion);
        // An unregistered name stops the whole run with an exception instead of writing a row.
        if (!ForgeRegistries.POTIONS.containsKey(id)) throw new IllegalStateException("Unregistered potion " + id);
        var row = new JsonObject();
        row.addProperty("metadata", metadata);
        row.addProperty("splash", splash);
        var effects = new JsonArray();
        for (MobEffectInstance instance : ForgeRegistries.POTIONS.getValue(id).m_43488_()) {
            var effect = new JsonObject();
            effect.addProperty("effect", ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_()).toString());
            // The amplifier is stored 0-based, so a level II effect is written as 1.
            effect.addProperty("amplifier", instance.m_19564_());
            effects.add(effect);
        }
        // A potion with no effects leaves out the key instead of writing an empty array.
        if (!effects.isEmpty()) row.add("effects", effects);
        var variant = new JsonObject();
        variant.addProperty("item", splash ? "minecraft:splash_potion" : "minecraft:potion");
        variant.addProperty("potion", id.toString());
        row.add("variant", variant);
        return row;
    }
}
