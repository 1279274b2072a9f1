/*
 * Turns a legacy potion key's metadata into extra aspect amounts added to the recipe-derived ones.
 * decorate finds the definition by metadata and copies the incoming amounts. It then adds perditio
 * for a splash potion, and praecantatio plus the effect's own aspect for each registered effect.
 * Last, it rebuilds the map with every aspect capped.
 */
package vellenix.aspect.item;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Adds a legacy potion's own aspects to what the recipe data gives its key. The rules follow
 * PotionAspects.resolveModern: a splash potion adds 2 perditio, each effect at level L adds L*3 of
 * its effect's aspect and L*2 praecantatio; here the amounts are summed, then each aspect is
 * capped at 64.
 */
public class PotionAspectRules {
    /**
     * Potion definitions keyed by item metadata; decorate reads only the key's metadata and never
     * its item id.
     */
    private final Map<Integer, PotionAspectData.Definition> definitions;
    private final AspectCatalog catalog;

    public PotionAspectRules(Map<Integer, PotionAspectData.Definition> definitions, AspectCatalog catalog) {
        this.definitions = definitions;
        this.catalog = catalog;
    }

    /**
     * A value with no definition, or a definition that adds nothing, is returned unchanged (null
     * included). Otherwise a new amount is returned and the input is left untouched. Effects that
     * are not registered and aspects the catalog lacks add nothing.
     */
    public AspectAmounts decorate(RecipeAspectData.Key key, AspectAmounts amounts) {
        var definition = definitions.get(key.metadata());
        // On this early return the caller gets back the very object it passed, not a copy.
        if (definition == null || !definition.splash() && definition.effects().isEmpty()) return amounts;
        var result = amounts == null ? new AspectAmounts() : amounts.copy();
        if (definition.splash()) catalog.find("perditio").ifPresent(aspect -> result.add(aspect, 2));
        for (var effect : definition.effects()) {
            var id = ResourceLocation.m_135820_(effect.effect());
            var type = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (type == null) continue;
            // amplifier counts from 0, so amplifier 1 is level 2: it adds 4 praecantatio and 6 of
            // the effect's aspect.
            int level = effect.amplifier() + 1;
            catalog.find("praecantatio").ifPresent(aspect -> result.add(aspect, level * 2));
            catalog.find(PotionAspects.aspectForEffect(type)).ifPresent(aspect -> result.add(aspect, level * 3));
        }
        // The cap applies after all sums. Two level-12 effects sharing an aspect give 36 + 36 =
        // 72, stored as 64. Input amounts above 64 are capped here too.
        var capped = new AspectAmounts();
        result.view().forEach((aspect, amount) -> capped.add(aspect, Math.min(64, amount)));
        return capped;
    }
}
