/*
 * Checks how book text is prepared: the wrapping of English and Chinese lines, the Chinese spacing
 * and punctuation normalisation, and text amendments that replace a phrase only when it occurs
 * exactly once.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import vellenix.config.TCConfig;

class BookTextTest {
    @TempDir Path world;

    /**
     * Lines are measured with the started test client's font splitter and wrapped by
     * BookLineWrapping to the given width.
     */
    private static List<String> split(String text, int width) {
        Font font = TestClient.start().f_91062_;
        return BookLineWrapping.split(font.m_92865_(), Component.m_237113_(text), width).stream().map(FormattedText::getString).toList();
    }

    @Test void pagesWrapWordsAndChineseAndSpaceMixedText() {
        try (TestServer server = new TestServer(world)) {
            // English wraps only at spaces, so no word is split across lines.
            assertEquals(List.of("The quick", "brown fox", "jumps over", "the lazy", "dog"), split("The quick brown fox jumps over the lazy dog", 60));
            // Chinese wraps between characters, but no line begins with the full-width stop, comma
            // or exclamation mark. Each one stays with the character before it.
            assertEquals(List.of("魔导手册记录", "了你所学到的", "一切。打开", "它，开始研究", "吧！"), split("魔导手册记录了你所学到的一切。打开它，开始研究吧！", 40));
            // Normalisation adds spaces between Chinese and Latin words or digits. It also turns
            // the ASCII comma into a full-width one and drops the space before the full stop.
            assertEquals("使用 Thaumometer 扫描物品，获得 3 个要素。",
                    BookTypography.normalize(Component.m_237113_("使用Thaumometer扫描物品,获得3个要素 。"), "zh_cn").getString());
        }
    }

    @Test void anAmendmentReplacesItsOneMatchAndWarnsOnAnyOtherCount() {
        JsonArray rules = JsonParser.parseString("[{\"id\": \"fix\", \"keys\": [\"page\"], \"translations\": {\"en_us\": {\"find\": \"Thaumometre\", \"replace\": \"Thaumometer\"}}}]").getAsJsonArray();
        List<String> warnings = new ArrayList<>();
        // Both legacy text modes yield the same plain replaced text when the rule matches once.
        for (TCConfig.LegacyTextMode mode : List.of(TCConfig.LegacyTextMode.HIDDEN, TCConfig.LegacyTextMode.HIGHLIGHT)) {
            List<Component> amended = BookTextAmendments.apply(List.of(Component.m_237113_("Use the Thaumometre.")), rules, "page", "en_us",
                    Component.Serializer::m_130691_, (rule, reason) -> warnings.add(rule), mode);
            assertEquals("Use the Thaumometer.", amended.get(0).getString(), mode.name());
        }
        Component twice = Component.m_237113_("Thaumometre or Thaumometre");
        // Two matches leave the text as it was: the very same component comes back, and the rule's
        // id is reported. The overload without a mode is used here.
        assertSame(twice, BookTextAmendments.apply(List.of(twice), rules, "page", "en_us", Component.Serializer::m_130691_, (rule, reason) -> warnings.add(rule)).get(0));
        // Exactly one warning is recorded, so the single-match applications above reported
        // nothing.
        assertEquals(List.of("fix"), warnings);
    }
}
