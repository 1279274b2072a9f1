package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;

/** The mod's own render types. */
public final class TCRenderTypes {
    /** One mirror type per source type, so buffer lookups by the mirror type find the same key. */
    private static final Map<RenderType, RenderType> RESEARCH_MIRRORS = new ConcurrentHashMap<>();

    private TCRenderTypes() {}

    /**
     * The source type drawn with blending on, so an item rendered under a translucent shader
     * colour (a research mirror's ghostly icon) shows through. A mirror type maps to itself.
     */
    public static RenderType researchMirrorItem(RenderType type) {
        if (RESEARCH_MIRRORS.containsValue(type)) return type;
        return RESEARCH_MIRRORS.computeIfAbsent(type, source -> new RenderType(
                "thaumcraft_research_mirror/" + source, source.m_110508_(), source.m_173186_(), source.m_110507_(), false, true,
                () -> {
                    source.m_110185_();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                },
                () -> {
                    RenderSystem.disableBlend();
                    source.m_110188_();
                }));
    }
}
