// Stand-in for Minecraft's RenderType (host): a named way of drawing with one texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final Runnable setupState;
    private final Runnable clearState;

    private RenderType(String name, ResourceLocation texture) {
        // Every type made here shares one format, QUADS mode and empty state runnables; in the
        // game lines draws in LINES mode.
        this(name, texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, () -> {}, () -> {});
    }

    private RenderType(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            Runnable setupState, Runnable clearState) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** A render type of its own: the state runnables frame each batch drawn with it. */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // affectsCrumbling and sortOnUpload are ignored; the game keeps them and sorts translucent
        // vertices on upload when asked.
        this(name, null, format, mode, bufferSize, setupState, clearState);
    }

    /**
     * A new instance on each call, unlike the game, which memoizes it per texture; as RenderType
     * has no equals, two calls never share a batch.
     */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); } // entityTranslucent

    /** The entity types below are made once per texture, as the game memoizes them, so batches of one texture join. */
    private static final java.util.Map<String, RenderType> ENTITY_TYPES = new java.util.concurrent.ConcurrentHashMap<>();
    private static RenderType entity(String name, ResourceLocation texture) { return ENTITY_TYPES.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(name, texture)); }
    public static RenderType m_110446_(ResourceLocation texture) { return entity("entity_solid", texture); } // entitySolid
    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_cutout", texture); } // entityCutout
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); } // entityCutoutNoCull
    private static final RenderType LINES = new RenderType("lines", null);
    public static RenderType m_110504_() { return LINES; } // lines

    // The enchantment glint layers, one shared instance each, as the game keeps them.
    private static final RenderType ARMOR_GLINT = new RenderType("armor_glint", null);
    private static final RenderType ARMOR_ENTITY_GLINT = new RenderType("armor_entity_glint", null);
    private static final RenderType GLINT_TRANSLUCENT = new RenderType("glint_translucent", null);
    private static final RenderType GLINT = new RenderType("glint", null);
    private static final RenderType GLINT_DIRECT = new RenderType("glint_direct", null);
    private static final RenderType ENTITY_GLINT = new RenderType("entity_glint", null);
    private static final RenderType ENTITY_GLINT_DIRECT = new RenderType("entity_glint_direct", null);

    public static RenderType m_110481_() { return ARMOR_GLINT; } // armorGlint
    public static RenderType m_110484_() { return ARMOR_ENTITY_GLINT; } // armorEntityGlint
    public static RenderType m_110487_() { return GLINT_TRANSLUCENT; } // glintTranslucent
    public static RenderType m_110490_() { return GLINT; } // glint
    public static RenderType m_110493_() { return GLINT_DIRECT; } // glintDirect
    public static RenderType m_110496_() { return ENTITY_GLINT; } // entityGlint
    public static RenderType m_110499_() { return ENTITY_GLINT_DIRECT; } // entityGlintDirect

    public VertexFormat m_110508_() { return format; } // format
    public VertexFormat.Mode m_173186_() { return mode; } // mode
    public int m_110507_() { return bufferSize; } // bufferSize
    public void m_110185_() { setupState.run(); } // setupRenderState
    public void m_110188_() { clearState.run(); } // clearRenderState

    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
