/*
 * Starts JEI with only the ThaumcraftJei plugin, against a client that has joined a test server.
 * It checks the plugin's registrations: category order, catalyst items, transfer handlers, the
 * fixed book-creation recipe and the info pages. Item-aspect rows are computed from the client's
 * own aspect data a little at a time, so the test posts the recipe and tag update events and then
 * keeps ticking the client until the expected row appears. Starting JEI sets the
 * EditorSearch.search hook, and stopping it must clear that hook again.
 */
package vellenix.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import vellenix.aspect.TCAspects;
import vellenix.client.EditorSearch;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.research.BrowserRecipe;

class ThaumcraftJeiTest {
    @TempDir Path world;

    /**
     * Catalyst stacks are reduced to their items with m_41720_ so they compare directly with the
     * registered items.
     */
    private static List<Item> catalysts(JeiStarter jei, RecipeType<?> type) { return jei.catalysts(type).stream().map(ItemStack::m_41720_).toList(); }

    /**
     * Takes a fresh snapshot of JEI's recipes for the type on each call, which the polling loop
     * relies on because rows keep being added after startup.
     */
    private static <T> List<T> recipes(IJeiRuntime runtime, RecipeType<T> type) { return runtime.getRecipeManager().createRecipeLookup(type).get().toList(); }

    @Test void theJeiPluginRegistersCategoriesCatalystsTransfersAndFillsThemFromTheClientsAspectData() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            JeiStarter jei = new JeiStarter(JeiStarter.plugins(List.of(ThaumcraftJei.class)));
            IJeiRuntime runtime = jei.start();
            // The category UIDs must appear in exactly this order, not just as a set.
            assertEquals(List.of("arcane", "crucible", "infusion", "infusion_enchantment", "aspect_combine", "item_aspects", "research", "book_creation").stream().map(k -> "thaumcraft:" + k).toList(),
                    jei.categories().stream().map(category -> category.getRecipeType().getUid().toString()).toList());
            var types = ThaumcraftJei.TYPES;
            // The arcane block is a catalyst for vanilla crafting as well as for the arcane
            // category checked on the next line.
            assertEquals(List.of(TCArcane.BLOCK.get().m_5456_()), catalysts(jei, RecipeTypes.CRAFTING));
            assertEquals(List.of(TCArcane.BLOCK.get().m_5456_()), catalysts(jei, types.get("arcane")));
            assertEquals(List.of(TCArcane.CRUCIBLE.get().m_5456_()), catalysts(jei, types.get("crucible")));
            assertEquals(List.of(TCArcane.INFUSION_MATRIX.get().m_5456_()), catalysts(jei, types.get("infusion_enchantment")));
            assertEquals(List.of(TCItems.THAUMOMETER.get()), catalysts(jei, types.get("item_aspects")));
            assertEquals(List.of(TCItems.THAUMONOMICON.get()), catalysts(jei, JeiResearch.RECIPES));
            // Each of these four types must have exactly one transfer handler, no more.
            for (RecipeType<?> type : List.of(RecipeTypes.CRAFTING, types.get("arcane"), types.get("infusion"), types.get("infusion_enchantment")))
                assertEquals(1, jei.transferHandlers(type).size(), type.getUid().toString());
            assertEquals(1, recipes(runtime, JeiBookCreation.TYPE).size());
            // Exactly two info entries are registered.
            assertEquals(2, jei.infos().size());
            assertNotNull(EditorSearch.search);
            // Aspect rows come from the client's own aspect data, calculated once the recipes and tags arrive, a little each tick.
            Minecraft mc = Minecraft.m_91087_();
            MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent());
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
            // Matches a row whose first alternative in its first input slot is the f_42516_ item
            // and whose aspect output is exactly cognitio 1 and aqua 1.
            Predicate<BrowserRecipe> paper = row -> row.inputs().get(0).get(0).m_150930_(Items.f_42516_) && row.aspectOutputs().equals(Map.of("cognitio", 1, "aqua", 1));
            // Polls for up to 20 seconds of wall time. Each pass runs the client's queued tasks
            // and posts an end-phase client tick so the incremental calculation advances, and the
            // loop stops as soon as the row appears.
            for (long end = System.currentTimeMillis() + 20_000; recipes(runtime, types.get("item_aspects")).stream().noneMatch(paper) && System.currentTimeMillis() < end; ) {
                mc.runTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            }
            assertTrue(recipes(runtime, types.get("item_aspects")).stream().anyMatch(paper));
            // There is one combination row for every compound aspect in the catalog.
            assertEquals(TCAspects.catalog().compounds().size(), recipes(runtime, types.get("aspect_combine")).size());
            jei.stop();
            assertNull(EditorSearch.search);
        }
    }
}
