/*
 * Runs Java lambdas as KubeJS scripts through the mod's KubeJS plugin. The on helper attaches a
 * listener to a named handler of the ThaumcraftEvents group. The serve helper adds a script to
 * KubeJS's server script list before starting a TestServer, so the script runs on that server's
 * load and on every reload. Each script added this way is also tracked in the scripts field and
 * removed after the test, so none carries over into the next test's server. The tests then check
 * catalogs, recipes, warp handling, the arcane workbench and the export command.
 */
package vellenix.compat.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.KubeJS;
import dev.latvian.mods.kubejs.bindings.event.ServerEvents;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.recipe.NamespaceFunction;
import dev.latvian.mods.kubejs.recipe.RecipeTypeFunction;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.util.ConsoleJS;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.golems.GolemApi;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.content.ArcaneRecipe;
import vellenix.content.ArcaneWorkbenchBlockEntity;
import vellenix.content.ArcaneWorkbenchMenu;
import vellenix.content.CrucibleRecipe;
import vellenix.content.JarLabelRecipe;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.content.WandParts;
import vellenix.content.WarpEventCatalog;
import vellenix.network.FirstGameplayInput;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDefinitions;

/** Scripts (Java code standing in for KubeJS script files) driving the mod through its KubeJS plugin. */
public class KubeJSScriptsTest {
    @TempDir Path world;
    /**
     * Holds only the server scripts this test instance added, so removeScripts takes out exactly
     * those.
     */
    private final List<Runnable> scripts = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <E> void on(ScriptType type, String event, Function<E, Object> listener) {
        // The handler is looked up by event name within the ThaumcraftEvents group.
        EventHandler handler = EventGroup.getGroups().get("ThaumcraftEvents").getHandlers().get(event);
        // The event is cast to the listener's type without a check, so a listener declared with
        // the wrong event class fails only when the event actually fires.
        handler.listenJava(type, null, e -> listener.apply((E) e));
    }

    private static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    /** A server whose loads run this server script. */
    private TestServer serve(Runnable script) {
        // The script is recorded before the server starts, so the @AfterEach removal covers it
        // even if starting the server throws.
        scripts.add(script);
        ScriptType.SERVER.manager.scripts.add(script);
        // The script is not run here; the new server runs it when it loads its scripts.
        return new TestServer(world);
    }

    /**
     * removeAll drops every tracked script; a script a test already removed itself is simply not
     * found.
     */
    @AfterEach void removeScripts() { ScriptType.SERVER.manager.scripts.removeAll(scripts); }

    /**
     * Startup scripts run only at a JVM's first load of the mod, and what they define joins every
     * later test's catalogs, so these run in a JVM of their own.
     */
    @Test void startupScriptsDefineAspectsWandRodsAndGolemMaterialsAndSkipBrokenOnes() throws Exception {
        // The child's stdout and stderr are merged into this file, whose text becomes the failure
        // message.
        Path log = world.resolve("startup.log");
        // Launches a fresh JVM with the same java executable and class path, running
        // StartupScripts.main on a world folder inside the temporary directory.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                StartupScripts.class.getName(), world.resolve("world").toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Waits at most 60 seconds, and a child that is still running is killed, which fails the
        // test.
        boolean exited = child.waitFor(60, TimeUnit.SECONDS);
        if (!exited) child.destroyForcibly();
        // exited is checked first, so exitValue is never called on a process that has not ended,
        // which would throw IllegalThreadStateException.
        assertTrue(exited && child.exitValue() == 0, Files.readString(log));
    }

    /**
     * Entry point of the child JVM, which reports its result only through its exit status: 0 for
     * pass, 1 for fail.
     */
    public static final class StartupScripts {
        public static void main(String[] args) {
            try {
                // The script is registered before any server starts, so it is in place when the
                // mod loads for the first time in this JVM.
                ScriptType.STARTUP.manager.scripts.add(() -> {
                    on(ScriptType.STARTUP, "aspectTypes", (StartupScriptEvents.AspectTypes e) -> {
                        // A valid compound of two known aspects, with a colour.
                        e.create("mypack:fulgur").components("aer", "ignis").color(0xffee00);
                        // "nothing" is not a known aspect, so this definition is skipped with a
                        // warning.
                        e.create("mypack:broken").components("aer", "nothing");
                        return null;
                    });
                    on(ScriptType.STARTUP, "wandParts", (StartupScriptEvents.WandPartsEvent e) -> {
                        // A rod with capacity 40 and an item, both checked below.
                        e.rod("mypack:bone", 40).item("minecraft:stick");
                        // No item is given, so this rod is skipped.
                        e.rod("mypack:bare", 40);
                        return null;
                    });
                    on(ScriptType.STARTUP, "golems", (StartupScriptEvents.Golems e) -> {
                        e.material("mypack:stone", json("{\"health\": 30}"));
                        return null;
                    });
                });
                // Starting and closing a server is what runs the startup scripts; the assertions
                // that follow read the catalogs the scripts leave behind.
                new TestServer(Path.of(args[0])).close();
                assertEquals(List.of("aer", "ignis"), TCAspects.catalog().find("mypack:fulgur").orElseThrow().components());
                assertEquals(40, WandParts.Rod.require("mypack:bone").capacity);
                assertEquals(30, GolemApi.material(new ResourceLocation("mypack:stone")).orElseThrow().health());
                // A rod without its item, or an aspect made of an unknown one, is left out with a warning.
                assertThrows(IllegalArgumentException.class, () -> WandParts.Rod.require("mypack:bare"));
                assertTrue(TCAspects.catalog().find("mypack:broken").isEmpty());
                List<String> warnings = ConsoleJS.STARTUP.warnings;
                // Warnings are matched by the id they contain and by their exact ending text.
                assertTrue(warnings.stream().anyMatch(w -> w.contains("mypack:bare") && w.endsWith("Missing wand component item")), warnings::toString);
                assertTrue(warnings.stream().anyMatch(w -> w.contains("mypack:broken") && w.endsWith("Unknown component aspect nothing")), warnings::toString);
            } catch (Throwable failure) {
                failure.printStackTrace();
                System.exit(1);
            }
            // The explicit exit with 0 means the parent's status check sees success only after
            // every assertion above has passed.
            System.exit(0);
        }
    }

    @Test void serverScriptsSetItemAspectsResearchAndWarpEventsAtEachReload() {
        // Collects "id strength" strings from the warp behaviour, which proves that the script's
        // callback ran.
        List<String> behaved = new ArrayList<>();
        Runnable script = () -> {
            // Sets the stick's aspects to terra 3.
            on(ScriptType.SERVER, "aspects", (AspectsEvent e) -> { e.item("minecraft:stick", json("{\"terra\": 3}")); return null; });
            on(ScriptType.SERVER, "research", (ResearchDataEvent e) -> {
                // Adds KUBE_TEST to BASICS at position (3, 4), with a cost of terra 2 and one text
                // page.
                e.research("KUBE_TEST", "BASICS").aspects(json("{\"terra\": 2}")).position(3, 4).pages(p -> p.text("tc.research_page.KUBE_TEST.1"));
                return null;
            });
            on(ScriptType.SERVER, "warpEvents", (WarpScriptData e) -> {
                // range(1, 2) makes the event eligible at strength 1, which the choose(1) check
                // below depends on.
                e.create("mypack:shiver").range(1, 2).behavior(c -> behaved.add(c.id + " " + c.strength)).message("mypack.warp.shiver");
                return null;
            });
        };
        try (TestServer server = serve(script)) {
            assertEquals(Map.of("terra", 3), TestServer.tags(ItemStackAspects.resolve(new ItemStack(Items.STICK)).orElseThrow()));
            assertTrue(basics().contains("KUBE_TEST"));
            // With the script loaded, strength 1 must choose the scripted event.
            assertEquals("mypack:shiver", WarpEventCatalog.choose(1));
            ServerPlayer player = server.player();
            // The player's first gameplay input is delivered as if it came from the client before
            // the warp event is applied.
            TCNetwork.CHANNEL.receiveFromClient(player, new FirstGameplayInput());
            // The event is applied at strength 1, so the behaviour records "mypack:shiver 1".
            assertTrue(WarpEventCatalog.apply(player, "mypack:shiver", 1, false));
            assertEquals(List.of("mypack:shiver 1"), behaved);
            // Without the script, the next reload drops all three.
            ScriptType.SERVER.manager.scripts.remove(script);
            // A reload reruns the server scripts, and with this one gone the stick's aspects, the
            // research and the warp event are all dropped.
            server.run("reload");
            // A stick that no longer resolves counts as an empty map, so the check passes whether
            // the stick ends up with other aspects or none.
            assertNotEquals(Map.of("terra", 3), ItemStackAspects.resolve(new ItemStack(Items.STICK)).map(TestServer::tags).orElse(Map.of()));
            assertFalse(basics().contains("KUBE_TEST"));
            assertNotEquals("mypack:shiver", WarpEventCatalog.choose(1));
        }
    }

    private static List<String> basics() {
        // Returns the research keys of the BASICS category in the server's current catalog, or an
        // empty list if the category is missing.
        return ResearchDefinitions.server().catalog().categories().stream().filter(c -> c.key().equals("BASICS"))
                .flatMap(c -> c.research().stream()).map(ResearchDefinition::key).toList();
    }

    @Test void warpChangedScriptsChangeTheAmountOrCancelTheChange() {
        try (TestServer server = serve(() -> on(ScriptType.SERVER, "warpChanged", (RuntimeScripts.Warp w) -> {
            // Returning false cancels the change, while returning null lets it through with
            // whatever delta was set; so a delta of 3 becomes 5 and any other delta is cancelled.
            if (w.getDelta() != 3) return false;
            w.setDelta(5);
            return null;
        }))) {
            ServerPlayer player = server.player();
            ThaumcraftApiHelper.addWarpToPlayer(player, 3, false);
            ThaumcraftApiHelper.addWarpToPlayer(player, 2, false);
            // Trace: the +3 is rewritten to +5 and the +2 is cancelled, so permanent warp ends at
            // 5.
            assertEquals(5, KnowledgeSavedData.get(server.server()).snapshot(player.m_20148_()).orElseThrow().warp(PlayerKnowledge.WarpKind.PERMANENT));
        }
    }

    @Test void recipeScriptsOfEachTypeLoadThroughTheModsSerializers() {
        // Listens on KubeJS's own recipes event rather than a ThaumcraftEvents handler, and builds
        // each recipe through the thaumcraft namespace's type functions.
        try (TestServer server = serve(() -> ServerEvents.RECIPES.listenJava(ScriptType.SERVER, null, raw -> {
            NamespaceFunction tc = (NamespaceFunction) ((RecipesEventJS) raw).getRecipes().get("thaumcraft");
            Function<String, RecipeTypeFunction> type = name -> (RecipeTypeFunction) tc.get(null, name, null);
            type.apply("arcane").createRecipe("minecraft:diamond", List.of("SS"), Map.of("S", "minecraft:stick"), Map.of("ordo", 2))
                    .id("mypack:shaped").set("research", "NOPE_KEY");
            // A list of ingredients instead of a pattern and key makes this recipe shapeless, and
            // its cost is given as the string "1x aer".
            type.apply("arcane").createRecipe("minecraft:diamond", List.of("minecraft:stick", "minecraft:coal"), "1x aer").id("mypack:shapeless");
            type.apply("crucible").createRecipe("minecraft:coal", "minecraft:stick", "2x ignis").id("mypack:crucible");
            // The arguments are the output, the central item, the surrounding components, the
            // aspect costs, and a final number 2.
            type.apply("infusion").createRecipe("minecraft:diamond", "minecraft:stick", List.of("minecraft:coal", "minecraft:coal"), Map.of("ignis", 4), 2).id("mypack:infusion");
            type.apply("infernalBonus").createRecipe("minecraft:stick", "minecraft:coal", 1).id("mypack:infernal");
            return null;
        }))) {
            var recipes = server.server().m_129894_();
            for (String id : List.of("shaped", "shapeless", "crucible", "infusion", "infernal"))
                assertTrue(recipes.m_44043_(new ResourceLocation("mypack", id)).isPresent(), id);
            // The shapeless form is recorded as mode "shapeless" in the recipe's display
            // definition.
            assertEquals("shapeless", ((ArcaneRecipe) recipes.m_44043_(new ResourceLocation("mypack:shapeless")).orElseThrow()).displayDefinition().get("mode").getAsString());
            // The cost string "2x ignis" is parsed into ignis 2.
            assertEquals(Map.of("ignis", 2), TestServer.tags(((CrucibleRecipe) recipes.m_44043_(new ResourceLocation("mypack:crucible")).orElseThrow()).costs()));
            assertTrue(ConsoleJS.SERVER.warnings.contains("Unknown Thaumcraft research key 'NOPE_KEY'"), ConsoleJS.SERVER.warnings::toString);
        }
    }

    /**
     * Returns a filled essentia jar that holds only the given amount of ignis.
     */
    private static ItemStack jar(int ignis) {
        ItemStack jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
        TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts().add(TCAspects.catalog().require("ignis"), ignis));
        return jar;
    }

    @Test void aJarLabelScriptRecipeLabelsFromAJarOfEnoughEssentiaAndHandsTheJarBack() {
        try (TestServer server = serve(() -> ServerEvents.RECIPES.listenJava(ScriptType.SERVER, null, raw -> {
            NamespaceFunction tc = (NamespaceFunction) ((RecipesEventJS) raw).getRecipes().get("thaumcraft");
            ((RecipeTypeFunction) tc.get(null, "jar_label", null)).createRecipe("thaumcraft:jar_label", "thaumcraft:filled_essentia_jar", "thaumcraft:jar_label", 8).id("mypack:label");
            return null;
        }))) {
            assertInstanceOf(JarLabelRecipe.class, server.server().m_129894_().m_44043_(new ResourceLocation("mypack:label")).orElseThrow());
            ServerPlayer player = server.player();
            BlockPos pos = new BlockPos(0, 64, 2);
            server.server().m_129783_().m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 3);
            var table = (ArcaneWorkbenchBlockEntity) server.server().m_129783_().m_7702_(pos);
            // A label goes into table slot 0 and a jar of 8 ignis into table slot 4.
            table.m_6836_(0, new ItemStack(TCItems.JAR_LABEL.get()));
            table.m_6836_(4, jar(8));
            player.m_6034_(0.5, 64, 4.5);
            var menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
            // Taking slot 0 of the menu crafts the result into the player's inventory.
            menu.m_7648_(player, 0);
            List<ItemStack> held = player.m_150109_().f_35974_;
            // The crafted label records ignis with an amount of 1, not the jar's 8.
            assertTrue(held.stream().anyMatch(s -> s.m_150930_(TCItems.JAR_LABEL.get()) && TestServer.tags(TCItems.JAR_LABEL.get().storedAspects(s)).equals(Map.of("ignis", 1))), held::toString);
            // The jar comes back still holding all 8 ignis, so crafting uses none of its essentia.
            assertTrue(held.stream().anyMatch(s -> s.m_150930_(TCItems.FILLED_ESSENTIA_JAR.get()) && TestServer.tags(TCItems.FILLED_ESSENTIA_JAR.get().storedAspects(s)).equals(Map.of("ignis", 8))), held::toString);
            // Too little essentia, or anything else in the grid, gives nothing.
            menu.m_38853_(2).m_5852_(new ItemStack(TCItems.JAR_LABEL.get()));
            // A jar of 7 ignis falls short of the recipe's 8, so the result slot stays empty; a
            // jar of 8 fills it.
            menu.m_38853_(6).m_5852_(jar(7));
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
            menu.m_38853_(6).m_5852_(jar(8));
            assertFalse(menu.m_38853_(0).m_7993_().m_41619_());
            // An extra f_42516_ item elsewhere in the grid stops the recipe from matching.
            menu.m_38853_(10).m_5852_(new ItemStack(Items.f_42516_));
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        }
    }

    @Test void kubejsExportWritesItemAspectsAndResearchKeys() throws IOException {
        try (TestServer server = new TestServer(world)) {
            // The export command reports that it wrote two files.
            assertEquals("Done! Export in local/kubejs/export (2 files)\nResult: 2\n", server.run("kubejs export"));
            // The files are written to a thaumcraft folder under KubeJS's export folder in the
            // game directory.
            Path export = FMLPaths.GAMEDIR.get().resolve(KubeJS.EXPORT_FOLDER).resolve("thaumcraft");
            assertTrue(json(Files.readString(export.resolve("item_aspects.json"))).has("minecraft:stick"));
            // The BASICS entry must list at least one research key.
            assertTrue(json(Files.readString(export.resolve("research_keys.json"))).getAsJsonArray("BASICS").size() > 0);
        }
    }
}
