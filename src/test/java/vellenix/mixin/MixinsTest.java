/*
 * Tests the project's mixin handlers by building each mixin through an empty or overriding
 * anonymous subclass and invoking its handler by reflection with hand-built callback objects. Each
 * test runs inside a TestServer rooted at the JUnit temporary folder, so registries, tags, players
 * and saved data exist while the handler runs. The tests cover five things: that the mixin config
 * agrees with the compiled classes, metal ingredient rewriting, recipe reloading gated by a
 * feature rule, player air speed and hover inertia, and the drawer woods added to
 * FunctionalStorage. Static state that a test changes is reset in finally so other tests start
 * clean.
 */
package vellenix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.buuz135.functionalstorage.FunctionalStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import vellenix.compat.functionalstorage.DrawerWoodSupport;
import thaumcraft.api.config.FeatureRecipes;
import thaumcraft.api.equipment.BootsBehaviorProviders;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.content.HoverFlight;
import vellenix.content.HoverFuel;
import vellenix.content.MetalRecipeIngredients;
import vellenix.content.TCArcane;
import vellenix.content.TCEnchantments;
import vellenix.content.TCItems;

/** No mixin transformer runs here, so each handler is called as its injection point would call it. */
class MixinsTest {
    /**
     * A fresh folder per test, used as the TestServer world; one test writes a datapack tag into
     * it before the server starts so the server can load it.
     */
    @TempDir Path world;

    /**
     * getAsJsonObject throws if the text parses to anything other than an object, so a mistyped
     * literal fails the test at once.
     */
    private static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    /**
     * The mixin instances are anonymous subclasses, so the handler is declared on the superclass.
     * getDeclaredMethod needs the exact declared parameter type, which is why callers pass
     * JsonObject.class or CallbackInfo.class and not the argument's runtime class.
     */
    private static Object handler(Object mixin, String name, Class<?> parameter, Object argument) throws ReflectiveOperationException {
        Method method = mixin.getClass().getSuperclass().getDeclaredMethod(name, parameter);
        // setAccessible lets invoke reach a handler that is not public.
        method.setAccessible(true);
        return method.invoke(mixin, argument);
    }

    /** A handler with several parameters, found by its name. */
    private static Object call(Object mixin, String name, Object... arguments) throws ReflectiveOperationException {
        // Matches on the name alone and invokes the first declared method with it. The arguments
        // must fit that method's parameters in count and type, or invoke throws
        // IllegalArgumentException.
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (!method.getName().equals(name)) continue;
            method.setAccessible(true);
            return method.invoke(mixin, arguments);
        }
        // Reached only when no declared method has the name, so a renamed handler fails the test
        // instead of being skipped.
        throw new NoSuchMethodException(name);
    }

    @Test void theConfigListsEveryMixinAndItsPluginLeavesTheDrawerWoodsOutWithoutFunctionalStorage() throws Exception {
        JsonObject config;
        // The config is read from the classpath root. A missing resource yields a null stream, and
        // the InputStreamReader constructor then throws.
        try (var in = new InputStreamReader(MixinsTest.class.getResourceAsStream("/thaumcraft.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Common and client mixin names are merged into one set, so it does not matter which list
        // a mixin sits in, and a name listed twice counts once.
        Set<String> listed = Stream.of("mixins", "client").flatMap(key -> config.getAsJsonArray(key).asList().stream()).map(JsonElement::getAsString).collect(Collectors.toSet());
        // Finds the compiled mixin package on disk from the code source of a known mixin.
        // Files.list below works only when that source is a directory of class files.
        Path folder = Path.of(MetalIngredientMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("vellenix/mixin");
        try (var files = Files.list(folder)) {
            // Names containing $ (nested and anonymous classes) are dropped, and the 6-character
            // .class suffix is cut. For example, MetalIngredientMixin.class becomes
            // MetalIngredientMixin, while MetalIngredientMixin$1.class is skipped.
            Set<String> classes = files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - 6)).collect(Collectors.toSet());
            // Pins the number of top-level mixin classes at 12, so adding a mixin means updating
            // both the config and this count.
            assertEquals(12, classes.size());
            // Set equality catches both a compiled mixin the config omits and a config entry with
            // no compiled class.
            assertEquals(classes, listed);
        }
        assertEquals("vellenix.mixin", config.get("package").getAsString());
        // The plugin class named in the config is built reflectively inside a running server.
        // There it must refuse the drawer-wood mixin for FunctionalStorage and accept the
        // ingredient mixin for Forge's ingredient serializer.
        try (TestServer server = new TestServer(world)) {
            var plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
            assertFalse(plugin.shouldApplyMixin("com.buuz135.functionalstorage.FunctionalStorage", "vellenix.mixin.FunctionalDrawerWoodMixin"));
            assertTrue(plugin.shouldApplyMixin("net.minecraftforge.common.crafting.VanillaIngredientSerializer", "vellenix.mixin.MetalIngredientMixin"));
        }
        // Present, Functional Storage must be a version whose internals are known: 1.2.13 up to 1.3, with or without the Minecraft prefix.
        assertEquals(List.of(true, true, false, false), Stream.of("1.20.1-1.2.13", "1.2.20", "1.2.12", "1.20.1-1.3.0").map(DrawerWoodSupport::supports).toList());
    }

    /**
     * Checks that MetalIngredientMixin's handler rewrites only while MetalRecipeIngredients.read
     * is running, and only plain single-item entries.
     */
    @Test void metalItemIngredientsReadDuringARecipeLoadBecomeTheirForgeTags() throws Exception {
        try (TestServer server = new TestServer(world)) {
            // The ConditionContext carries the item registry plus the item tags TagLoader loads
            // from the server's resources; prepare and read both take it.
            var context = new ConditionContext().with((ForgeRegistry<Item>) ForgeRegistries.ITEMS, TagLoader.load(server.server().m_177941_(), ForgeRegistries.ITEMS, "items"));
            MetalRecipeIngredients.prepare(context);
            // An empty anonymous subclass gives an instance to call the handler on, which is why
            // handler searches the superclass.
            var mixin = new MetalIngredientMixin() {};
            JsonObject iron = json("{\"item\": \"minecraft:iron_ingot\"}"), diamond = json("{\"item\": \"minecraft:diamond\"}"), counted = json("{\"item\": \"minecraft:iron_ingot\", \"count\": 2}");
            // The handler is invoked only inside the supplier given to read, and toList forces the
            // lazy stream before read returns. The checked reflection exception is wrapped because
            // the lambda cannot throw it.
            List<Object> read = MetalRecipeIngredients.read(context, () -> Stream.of(iron, diamond, counted).map(ingredient -> {
                try {
                    return handler(mixin, "thaumcraft$metalInput", JsonObject.class, ingredient);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).toList());
            // JsonObject equality is by content, so this checks the rewritten shape, while the
            // assertSame checks below require the very input objects back.
            assertEquals(json("{\"tag\": \"forge:ingots/iron\"}"), read.get(0));
            // A non-metal stays, and so does an object with extra keys, which the swap would lose; outside a recipe load nothing is rewritten.
            assertSame(diamond, read.get(1));
            assertSame(counted, read.get(2));
            assertSame(iron, handler(mixin, "thaumcraft$metalInput", JsonObject.class, iron));
        }
    }

    /**
     * Feeds one datapack recipe through RecipeReloadMixin's prepare, read and reloaded handlers
     * twice, first with the feature rule off and then on.
     */
    @Test void aDatapackRecipeReloadedThroughTheRecipeMixinTakesItsMetalTagAndItsFeatureRule() throws Exception {
        // The datapack lists only minecraft:coal under forge:ingots/iron, so a recipe whose iron
        // ingot became that tag follows the datapack contents. The file must exist before the
        // server starts.
        Path tag = world.resolve("datapacks/metals/data/forge/tags/items/ingots/iron.json");
        Files.createDirectories(tag.getParent());
        Files.writeString(tag, "{\"values\": [\"minecraft:coal\"]}");
        ResourceLocation id = ResourceLocation.parse("test:iron_plate");
        // A one-element array gives the feature lambda a flag the loop can change. The rule covers
        // only this recipe id and reports enabled while plates[0] is true.
        boolean[] plates = {false};
        FeatureRecipes.register(ResourceLocation.parse("mixinstest:plates"), id::equals, () -> plates[0]);
        try (TestServer server = new TestServer(world)) {
            var context = new ConditionContext().with((ForgeRegistry<Item>) ForgeRegistries.ITEMS, TagLoader.load(server.server().m_177941_(), ForgeRegistries.ITEMS, "items"));
            RecipeManager manager = new RecipeManager(context);
            // Overriding thaumcraft$manager points every handler at this test's manager.
            var mixin = new RecipeReloadMixin() {
                @Override protected RecipeManager thaumcraft$manager() { return manager; }
            };
            // The context field is declared on RecipeReloadMixin itself, so getDeclaredField must
            // look there and not on the anonymous subclass.
            Field shadow = RecipeReloadMixin.class.getDeclaredField("context");
            shadow.setAccessible(true);
            shadow.set(mixin, context);
            // A shaped recipe whose only key is an iron ingot item entry, which the metal rewrite
            // turns into the iron tag.
            Map<ResourceLocation, JsonElement> files = Map.of(id, json("{\"type\": \"minecraft:crafting_shaped\", \"pattern\": [\"##\"], \"key\": {\"#\": {\"item\": \"minecraft:iron_ingot\"}}, \"result\": {\"item\": \"minecraft:paper\"}}"));
            // Both passes share one manager: the false pass must leave the recipe out, and the
            // true pass must bring it in.
            for (boolean enabled : List.of(false, true)) {
                plates[0] = enabled;
                // apply as injected: the prepared files, each recipe read through the redirect, then the return.
                Map<?, ?> prepared = (Map<?, ?>) call(mixin, "thaumcraft$prepare", files);
                // The prepared JSON for the id goes through thaumcraft$read with the context, and
                // the resulting recipe is handed to the manager's m_44024_ before the return
                // handler runs.
                manager.m_44024_(List.of((Recipe<?>) call(mixin, "thaumcraft$read", id, ((JsonElement) prepared.get(id)).getAsJsonObject(), context)));
                // The return handler gets the prepared map, the server's m_177941_ result, an
                // empty ProfilerFiller and a non-cancellable CallbackInfo. Its effect shows in
                // whether m_44043_ finds the id, which must equal the flag.
                call(mixin, "thaumcraft$reloaded", prepared, server.server().m_177941_(), new ProfilerFiller() {}, new CallbackInfo("m_5787_", false));
                assertEquals(enabled, manager.m_44043_(id).isPresent());
            }
            // After the enabled pass, the first ingredient is tested against Items.f_42413_ to
            // show it follows the datapack's forge:ingots/iron tag.
            assertTrue(manager.m_44043_(id).orElseThrow().m_7527_().get(0).test(new ItemStack(Items.f_42413_)));
        }
    }

    @Test void hasteInWornGearPushesAForwardStepAndAHoveringPlayerKeepsTheHarnessInertia() throws Exception {
        // The provider returns speed unchanged when context.boots().m_41619_() is true and doubles
        // it otherwise. With the boots equipped below, the seeded 0.02 must come back as 0.04.
        BootsBehaviorProviders.registerAirSpeed("mixinstest:boots", 0, (context, speed) -> context.boots().m_41619_() ? speed : speed * 2);
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            // The override hands every handler the server's test player.
            var mixin = new PlayerMovementMixin() {
                @Override protected Player thaumcraft$player() { return player; }
            };
            ItemStack boots = new ItemStack(TCItems.TRAVELLER_BOOTS.get());
            EnchantmentHelper.m_44865_(Map.of(TCEnchantments.HASTE.get(), 2), boots);
            player.m_8061_(EquipmentSlot.FEET, boots);
            // A cancellable callback seeded with 0.02 as its return value; thaumcraft$airSpeed
            // replaces it with the providers' result.
            CallbackInfoReturnable<Float> airSpeed = new CallbackInfoReturnable<>("m_274460_", true, 0.02F);
            handler(mixin, "thaumcraft$airSpeed", CallbackInfoReturnable.class, airSpeed);
            assertEquals(0.04F, airSpeed.getReturnValue());

            // The player is prepared through m_6853_(true) and f_20902_ = 1, then thaumcraft$haste
            // is called with forward input (0, 0, 1). With Haste 2 boots, z velocity ends at 0.03.
            player.m_6853_(true);
            player.f_20902_ = 1;
            call(mixin, "thaumcraft$haste", new Vec3(0, 0, 1), new CallbackInfo("m_7023_", false));
            assertEquals(0.03, player.m_20184_().f_82481_, 1e-6);

            // A harness fuelled with a jar holding 2 of the ENERGY aspect is worn and hover is
            // requested before the velocity is set to (0.2, 0.1, 0.4).
            ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get()), jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
            TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts().add(TCAspects.get(LegacyAspect.ENERGY), 2));
            HoverFuel.setJar(harness, jar);
            player.m_8061_(EquipmentSlot.CHEST, harness);
            HoverFlight.request(player);
            player.m_20334_(0.2, 0.1, 0.4);
            call(mixin, "thaumcraft$hoverInertia", new Vec3(0, 0, 1), new CallbackInfo("m_7023_", false));
            // Haste 2 without a girdle: 0.7 + 2 * 0.075.
            assertEquals(0.85 * 0.2, player.m_20184_().f_82479_, 1e-6);
            // Only the horizontal parts are scaled by 0.85, giving 0.17 and 0.34; the vertical 0.1
            // is left as it was.
            assertEquals(0.1, player.m_20184_().f_82480_, 1e-6);
            assertEquals(0.85 * 0.4, player.m_20184_().f_82481_, 1e-6);
        }
    }

    /**
     * Checks that the greatwood and silverwood woods are in FunctionalStorage's list before
     * initModules builds the drawers.
     */
    @Test void functionalStorageGetsGreatwoodAndSilverwoodDrawersBeforeItsModulesAreMade() throws Exception {
        try (TestServer server = new TestServer(world)) {
            // The mixin's static WOOD_TYPES is pointed at FunctionalStorage's own list, so the
            // handler adds to the list the storage reads.
            FunctionalDrawerWoodMixin.WOOD_TYPES = FunctionalStorage.WOOD_TYPES;
            FunctionalStorage storage = new FunctionalStorage();
            // The handler gets a CallbackInfo named for initModules and is run before initModules
            // itself, so the added woods are present when drawers are made.
            handler(new FunctionalDrawerWoodMixin() {}, "thaumcraft$addWoods", CallbackInfo.class, new CallbackInfo("initModules", false));
            storage.initModules();
            // Three sizes per wood, in this order and nothing else, so only the two added woods
            // made drawers.
            assertEquals(List.of("greatwood_1", "greatwood_2", "greatwood_4", "silverwood_1", "silverwood_2", "silverwood_4"), List.copyOf(storage.drawers.keySet()));
            // assertSame requires each drawer value to be the very object TCArcane.woodwork
            // returns for that wood's planks.
            assertSame(TCArcane.woodwork("greatwood_planks"), storage.drawers.get("greatwood_4"));
            assertSame(TCArcane.woodwork("silverwood_planks"), storage.drawers.get("silverwood_1"));
        } finally {
            // Both statics are reset even when an assertion fails, so later tests see an empty
            // wood list and no mixin reference.
            FunctionalStorage.WOOD_TYPES.clear();
            FunctionalDrawerWoodMixin.WOOD_TYPES = null;
        }
    }
}
