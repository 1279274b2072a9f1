// Stand-in for Minecraft's ClientLanguage (host): the strings of the chosen languages read from the client's resources (ResearchSubtitleLocalizationMixin's target).
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

public class ClientLanguage extends Language {
    private ClientLanguage(Map<String, String> strings) {
        super(Map.copyOf(strings));
    }

    /**
     * loadFrom: each language in order, later ones overriding earlier keys; within one language
     * every namespace's lang/<code>.json from the lowest pack up. Nothing is drawn, so the text
     * direction is not kept.
     */
    public static ClientLanguage m_264420_(ResourceManager manager, List<String> languages, boolean defaultRightToLeft) {
        Map<String, String> strings = new HashMap<>();
        for (String language : languages)
            for (String namespace : manager.m_7187_())
                m_235035_(language, manager.m_213829_(ResourceLocation.fromNamespaceAndPath(namespace, "lang/" + language + ".json")), strings);
        return new ClientLanguage(strings);
    }

    /** appendFrom: a file that cannot be read is logged and skipped. */
    private static void m_235035_(String language, List<Resource> resources, Map<String, String> strings) {
        for (Resource resource : resources) {
            try (InputStream stream = resource.m_215507_()) {
                Language.m_128108_(stream, strings::put);
            } catch (IOException failure) {
                LoggerFactory.getLogger(ClientLanguage.class).warn("Failed to load translations for {} from pack {}", language, resource.m_215506_(), failure);
            }
        }
    }
}
