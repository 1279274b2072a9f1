/*
 * Builds creature rows with base() and variant(), encodes each list through EntityAspectJson and
 * saves them as files vanilla and thaumcraft in the entity_aspects directory. The contributions
 * file is assembled by hand as {"format": 1, "entries": [...]} and saved as vanilla in
 * entity_aspect_contributions. Every aspect list goes through quantities(), which reads
 * alternating tag and amount arguments. The three saves run side by side and the provider
 * completes when all have.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.item.ItemAspectRule.Quantity;

/**
 * entity_aspects (a creature's TC4 aspects under its legacy name; variant rows merge onto the base
 * row) and entity_aspect_contributions (aspects added to, or guaranteed for, a resolved creature).
 */
public class EntityAspectProvider implements DataProvider {
    private final PackOutput output;

    public EntityAspectProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft entity aspects"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The pig's base row has no victus, so a baby pig ends with bestia 2, terra 2 and victus 1
        // from its variant row.
        var vanilla = List.of(
                base("minecraft:pig", "Pig", "bestia", 2, "terra", 2),
                variant("minecraft:pig", "Pig", "baby", ".baby", "victus", 1),
                base("minecraft:cow", "Cow", "bestia", 3, "terra", 3));
        // Variant keys take the form property:value (pech_profession:1, golem_material:IRON) or a
        // bare name (zombie_villager); the qualifier need not match the value, as IRON pairs with
        // "6".
        var thaumcraft = List.of(
                base("thaumcraft:pech", "Thaumcraft.Pech", "bestia", 2, "lucrum", 2, "exanimis", 1),
                variant("thaumcraft:pech", "Thaumcraft.Pech", "pech_profession:1", "1", "praecantatio", 2),
                variant("thaumcraft:pech", "Thaumcraft.Pech", "pech_profession:2", "2", "telum", 2),
                base("thaumcraft:brainy_zombie", "Thaumcraft.BrainyZombie", "mortuus", 3, "cognitio", 1),
                variant("thaumcraft:brainy_zombie", "Thaumcraft.BrainyZombie", "zombie_villager", "1", "humanus", 2),
                base("thaumcraft:golem", "Thaumcraft.Golem", "machina", 2, "motus", 1),
                variant("thaumcraft:golem", "Thaumcraft.Golem", "golem_material:STRAW", "0", "messis", 2),
                variant("thaumcraft:golem", "Thaumcraft.Golem", "golem_material:WOOD", "1", "arbor", 2),
                variant("thaumcraft:golem", "Thaumcraft.Golem", "golem_material:IRON", "6", "metallum", 3));
        var contributions = new JsonArray();
        // An additive row: fames 1 is added to whatever the cow already resolves to.
        contributions.add(contribution("minecraft:cow", false, "fames", 1));
        // A minimum row: the pig's terra, 2 from its base row, is raised to 3, and victus is
        // lifted to at least 1, which a baby pig already has.
        contributions.add(contribution("minecraft:pig", true, "terra", 3, "victus", 1));
        // The player has no entity_aspects row here, so this row alone makes victus at least 2.
        contributions.add(contribution("minecraft:player", true, "victus", 2));
        var contributionFile = new JsonObject();
        // The format number is written by hand here, unlike the two entity_aspects files, which
        // EntityAspectJson encodes.
        contributionFile.addProperty("format", 1);
        contributionFile.add("entries", contributions);
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, EntityAspectJson.encode(vanilla), file("entity_aspects", "vanilla")),
                DataProvider.m_253162_(cache, EntityAspectJson.encode(thaumcraft), file("entity_aspects", "thaumcraft")),
                DataProvider.m_253162_(cache, contributionFile, file("entity_aspect_contributions", "vanilla")));
    }

    private static EntityAspectRule base(String entity, String legacyName, Object... aspects) {
        // Base rows match any variant with an empty qualifier and pass false; variant() passes
        // true, which is what sets the two row kinds apart in this class.
        return new EntityAspectRule(entity, legacyName, EntityAspectRule.ANY, "", false, quantities(aspects));
    }

    /** The qualifier joins the legacy name in the variant's TC4 scan identity. */
    private static EntityAspectRule variant(String entity, String legacyName, String variant, String qualifier, Object... aspects) {
        return new EntityAspectRule(entity, legacyName, variant, qualifier, true, quantities(aspects));
    }

    /** A minimum row raises each aspect to at least its amount instead of adding it. */
    private static JsonObject contribution(String entity, boolean minimum, Object... aspects) {
        var row = new JsonObject();
        row.addProperty("entity", entity);
        // The key is written only for minimum rows, so additive rows leave it out.
        if (minimum) row.addProperty("minimum", true);
        var list = new JsonArray();
        for (var quantity : quantities(aspects)) {
            var value = new JsonObject();
            value.addProperty("aspect", quantity.aspect());
            value.addProperty("amount", quantity.amount());
            list.add(value);
        }
        row.add("aspects", list);
        return row;
    }

    /** Pairs of aspect tag and amount. */
    static List<Quantity> quantities(Object... pairs) {
        var result = new ArrayList<Quantity>();
        // Steps two arguments at a time: ("aer", 2, "sensus", 2) gives two quantities. An odd
        // count runs past the array end, and a non-String tag or non-Integer amount fails the
        // cast.
        for (int i = 0; i < pairs.length; i += 2) result.add(new Quantity((String) pairs[i], (Integer) pairs[i + 1]));
        return result;
    }

    private Path file(String directory, String name) {
        // Every file here sits in the thaumcraft namespace; the directory picks the kind of data
        // and the name picks the file.
        return output.m_245269_(PackOutput.Target.DATA_PACK, directory).m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
