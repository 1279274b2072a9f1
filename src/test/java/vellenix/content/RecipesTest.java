/*
 * Checks two steps of recipe loading: a FeatureRecipes rule drops the recipes it matches while its
 * switch is off and lets them in after a reload once it is on, and metal items named in recipe
 * JSON are rewritten to Forge tags. recipes keeps only thaumcraft ids ending in _planks or _boat,
 * so unrelated recipes never affect the set comparisons. The metal test builds a condition context
 * from the server's item tags and runs MetalRecipeIngredients directly on hand-written JSON.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import thaumcraft.api.config.FeatureRecipes;

class RecipesTest {
    private static Set<String> recipes(TestServer server) {
        return server.server().m_129894_().m_44051_().stream().map(recipe -> recipe.m_6423_().toString()).filter(id -> id.startsWith("thaumcraft:") && (id.endsWith("_planks") || id.endsWith("_boat"))).collect(Collectors.toSet());
    }

    @Test void recipesOfAFeatureThatIsOffAreDroppedUntilItIsOn(@TempDir Path world) {
        // A one-element array lets the switch read by the registered supplier be changed later in
        // the test.
        boolean[] boats = {false};
        // The rule matches any recipe id whose path ends in _boat, so both boats are controlled by
        // this one switch.
        FeatureRecipes.register(ResourceLocation.parse("test:boats"), id -> id.m_135815_().endsWith("_boat"), () -> boats[0]);
        try (TestServer server = new TestServer(world)) {
            assertEquals(Set.of("thaumcraft:greatwood_planks", "thaumcraft:silverwood_planks"), recipes(server));
            boats[0] = true;
            // Turning the switch on does not change the loaded recipes by itself; the reload loads
            // them again and the boats appear.
            server.run("reload");
            assertEquals(Set.of("thaumcraft:greatwood_planks", "thaumcraft:silverwood_planks", "thaumcraft:greatwood_boat", "thaumcraft:silverwood_boat"), recipes(server));
        }
    }

    @Test void metalItemsInRecipesBecomeTheirForgeTags(@TempDir Path world) {
        try (TestServer server = new TestServer(world)) {
            // The context holds the item tags loaded from the running server, which the metal
            // lookup draws on when it is built.
            var context = new ConditionContext().with((ForgeRegistry<Item>) ForgeRegistries.ITEMS, TagLoader.load(server.server().m_177941_(), ForgeRegistries.ITEMS, "items"));
            var metals = MetalRecipeIngredients.from(context);
            JsonObject recipe = JsonParser.parseString("""
                    {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "minecraft:iron_ingot"}, {"item": "minecraft:diamond"}],
                     "result": {"item": "minecraft:paper"}}""").getAsJsonObject();
            JsonObject normalized = metals.normalized(recipe);
            assertEquals("{\"tag\":\"forge:ingots/iron\"}", normalized.getAsJsonArray("ingredients").get(0).toString());
            // The diamond is not turned into a tag and keeps its item form, so only the iron ingot
            // entry changes.
            assertEquals("{\"item\":\"minecraft:diamond\"}", normalized.getAsJsonArray("ingredients").get(1).toString());
            JsonObject plain = JsonParser.parseString("{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [{\"item\": \"minecraft:paper\"}], \"result\": {\"item\": \"minecraft:paper\"}}").getAsJsonObject();
            // assertSame shows that a recipe with nothing to rewrite comes back as the very same
            // object.
            assertSame(plain, metals.normalized(plain));
        }
    }
}
