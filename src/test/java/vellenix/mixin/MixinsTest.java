package vellenix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.buuz135.functionalstorage.FunctionalStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.TestServer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import vellenix.compat.functionalstorage.DrawerWoodSupport;
import vellenix.content.MetalRecipeIngredients;
import vellenix.content.TCArcane;

/** No mixin transformer runs here, so each handler is called as its injection point would call it. */
class MixinsTest {
    @TempDir Path world;

    private static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    private static Object handler(Object mixin, String name, Class<?> parameter, Object argument) throws ReflectiveOperationException {
        Method method = mixin.getClass().getSuperclass().getDeclaredMethod(name, parameter);
        method.setAccessible(true);
        return method.invoke(mixin, argument);
    }

    @Test void theConfigListsEveryMixinAndItsPluginLeavesTheDrawerWoodsOutWithoutFunctionalStorage() throws Exception {
        JsonObject config;
        try (var in = new InputStreamReader(MixinsTest.class.getResourceAsStream("/thaumcraft.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        Set<String> listed = Stream.of("mixins", "client").flatMap(key -> config.getAsJsonArray(key).asList().stream()).map(JsonElement::getAsString).collect(Collectors.toSet());
        Path folder = Path.of(MetalIngredientMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("vellenix/mixin");
        try (var files = Files.list(folder)) {
            Set<String> classes = files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - 6)).collect(Collectors.toSet());
            assertEquals(10, classes.size());
            assertEquals(classes, listed);
        }
        assertEquals("vellenix.mixin", config.get("package").getAsString());
        try (TestServer server = new TestServer(world)) {
            var plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
            assertFalse(plugin.shouldApplyMixin("com.buuz135.functionalstorage.FunctionalStorage", "vellenix.mixin.FunctionalDrawerWoodMixin"));
            assertTrue(plugin.shouldApplyMixin("net.minecraftforge.common.crafting.VanillaIngredientSerializer", "vellenix.mixin.MetalIngredientMixin"));
        }
        // Present, Functional Storage must be a version whose internals are known: 1.2.13 up to 1.3, with or without the Minecraft prefix.
        assertEquals(List.of(true, true, false, false), Stream.of("1.20.1-1.2.13", "1.2.20", "1.2.12", "1.20.1-1.3.0").map(DrawerWoodSupport::supports).toList());
    }

    @Test void metalItemIngredientsReadDuringARecipeLoadBecomeTheirForgeTags() throws Exception {
        try (TestServer server = new TestServer(world)) {
            var context = new ConditionContext().with((ForgeRegistry<Item>) ForgeRegistries.ITEMS, TagLoader.load(server.server().m_177941_(), ForgeRegistries.ITEMS, "items"));
            MetalRecipeIngredients.prepare(context);
            var mixin = new MetalIngredientMixin() {};
            JsonObject iron = json("{\"item\": \"minecraft:iron_ingot\"}"), diamond = json("{\"item\": \"minecraft:diamond\"}"), counted = json("{\"item\": \"minecraft:iron_ingot\", \"count\": 2}");
            List<Object> read = MetalRecipeIngredients.read(context, () -> Stream.of(iron, diamond, counted).map(ingredient -> {
                try {
                    return handler(mixin, "thaumcraft$metalInput", JsonObject.class, ingredient);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).toList());
            assertEquals(json("{\"tag\": \"forge:ingots/iron\"}"), read.get(0));
            // A non-metal stays, and so does an object with extra keys, which the swap would lose; outside a recipe load nothing is rewritten.
            assertSame(diamond, read.get(1));
            assertSame(counted, read.get(2));
            assertSame(iron, handler(mixin, "thaumcraft$metalInput", JsonObject.class, iron));
        }
    }

    @Test void functionalStorageGetsGreatwoodAndSilverwoodDrawersBeforeItsModulesAreMade() throws Exception {
        try (TestServer server = new TestServer(world)) {
            FunctionalDrawerWoodMixin.WOOD_TYPES = FunctionalStorage.WOOD_TYPES;
            FunctionalStorage storage = new FunctionalStorage();
            handler(new FunctionalDrawerWoodMixin() {}, "thaumcraft$addWoods", CallbackInfo.class, new CallbackInfo("initModules", false));
            storage.initModules();
            assertEquals(List.of("greatwood_1", "greatwood_2", "greatwood_4", "silverwood_1", "silverwood_2", "silverwood_4"), List.copyOf(storage.drawers.keySet()));
            assertSame(TCArcane.woodwork("greatwood_planks"), storage.drawers.get("greatwood_4"));
            assertSame(TCArcane.woodwork("silverwood_planks"), storage.drawers.get("silverwood_1"));
        } finally {
            FunctionalStorage.WOOD_TYPES.clear();
            FunctionalDrawerWoodMixin.WOOD_TYPES = null;
        }
    }
}
