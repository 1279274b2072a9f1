/*
 * Drives the mod's config screen end to end on a test client backed by a temporary-world server.
 * openFiles opens the screen the mod registered with Forge's config screen handler, and the
 * helpers then search whichever screen the client is showing at that moment. Each test clicks into
 * a file and types into its first text field. It checks that the Save button's f_93623_ flag turns
 * off for an out-of-range value and back on for a valid one, then reads the saved result back from
 * the live config value or from the file on disk.
 */
package vellenix.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import vellenix.aspect.inference.InferenceFiles;
import vellenix.config.TCConfig;

class ConfigScreensTest {
    @TempDir Path world;

    /**
     * Only Button widgets whose f_93624_ flag is true are returned, so hidden buttons on the
     * current screen never match the lookups below.
     */
    private static List<Button> buttons(Minecraft mc) {
        return mc.f_91080_.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).filter(b -> b.f_93624_).toList();
    }

    private static Button button(Minecraft mc, String text) {
        // Matches on a substring and takes the first button in screen order, so a label such as
        // "Save" also matches any earlier button whose text contains it; when nothing matches, the
        // test fails naming the text.
        return buttons(mc).stream().filter(b -> b.m_6035_().getString().contains(text)).findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static <T> T widget(Minecraft mc, Class<T> type) {
        // Returns the first widget of the type, which assumes the current screen holds only one
        // field of that kind.
        return mc.f_91080_.m_6702_().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void openFiles(Minecraft mc) {
        var info = ModList.get().getModContainerById("thaumcraft").orElseThrow().getModInfo();
        // The screen factory is given null as its parent screen.
        mc.m_91152_(ConfigScreenHandler.getScreenFactoryFor(info).orElseThrow().apply(mc, null));
    }

    @Test void aClientValueIsFoundCheckedAndSavedToItsFile() throws Exception {
        try (TestServer server = new TestServer(world)) {
            Minecraft mc = TestClient.start();
            openFiles(mc);
            button(mc, "thaumcraft-client.toml").m_5691_();
            widget(mc, EditBox.class).m_94144_("glow");
            // Typing "glow" narrows the entry list to the two keys that contain it; entries are
            // told apart from other buttons by the "  =  " separator in their labels.
            assertEquals(List.of("glowing_taint  =  true", "infused_stone_glow_percent  =  50"),
                    buttons(mc).stream().map(b -> b.m_6035_().getString()).filter(s -> s.contains("  =  ")).toList());
            button(mc, "infused_stone_glow_percent").m_5691_();
            widget(mc, EditBox.class).m_94144_("150");
            // 150 lies outside the setting's allowed range, so Save stays disabled; 80 lies inside
            // it and enables Save again.
            assertFalse(button(mc, "Save").f_93623_);
            widget(mc, EditBox.class).m_94144_("80");
            assertTrue(button(mc, "Save").f_93623_);
            button(mc, "Save").m_5691_();
            assertEquals(80, TCConfig.CLIENT.infusedStoneGlowPercent.get());
            // Lines are stripped before comparing, so indentation in the saved TOML does not
            // affect the match.
            assertTrue(Files.readAllLines(FMLPaths.CONFIGDIR.get().resolve("thaumcraft-client.toml")).stream().map(String::strip)
                    .anyMatch("infused_stone_glow_percent = 80"::equals));
        }
    }

    @Test void aFallbackFileTakesOnlyAmountsUpToTenThousand() throws Exception {
        try (TestServer server = new TestServer(world)) {
            Minecraft mc = TestClient.start();
            openFiles(mc);
            button(mc, "Item aspect fallbacks").m_5691_();
            // An amount of 20000 is above the 10000 limit, so Save is disabled for this text.
            widget(mc, MultiLineEditBox.class).m_240159_("{\"minecraft:stone\": {\"terra\": 20000}}");
            assertFalse(button(mc, "Save").f_93623_);
            widget(mc, MultiLineEditBox.class).m_240159_("{\"minecraft:stone\": {\"terra\": 2}}");
            button(mc, "Save").m_5691_();
            // The file must hold the text exactly as typed, followed by a single trailing newline.
            assertEquals("{\"minecraft:stone\": {\"terra\": 2}}\n", Files.readString(InferenceFiles.directory().resolve("item-fallback.json")));
        }
    }
}
