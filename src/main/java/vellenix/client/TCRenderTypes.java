/*
 * Builds the mod's render types lazily and caches one per key, so the same inputs return the same
 * RenderType and buffer sources batch them together. World-effect types are also registered in
 * MAGIC. buffer consults it, returning a deferred buffer while ShaderPackMagicRendering defers and
 * the given buffer otherwise. endBatch flushes one type early.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** The mod's own render types. */
public final class TCRenderTypes {
    /** One mirror type per source type, so buffer lookups by the mirror type find the same key. */
    private static final Map<RenderType, RenderType> RESEARCH_MIRRORS = new ConcurrentHashMap<>();
    /** One soft translucent type per texture. */
    private static final Map<ResourceLocation, RenderType> SOFT_TRANSLUCENT = new ConcurrentHashMap<>();
    /** One type per kind and texture, so buffer lookups of a kind and texture find the same key. */
    private static final Map<String, RenderType> EFFECTS = new ConcurrentHashMap<>();
    /**
     * The world-effect types, which ShaderPackMagicRendering may hold back until the level is
     * drawn; the value says whether their quads must be sorted (alpha blending depends on order,
     * adding light does not).
     */
    private static final Map<RenderType, Boolean> MAGIC = new ConcurrentHashMap<>();
    /** GL blend factors. */
    private static final int SRC_ALPHA = 770, ONE = 1, ZERO = 0;

    /** The orb rays: fans of position-colour triangles that add their light, seen from both sides. */
    public static final RenderType PRIMAL_RAYS = magic(new RenderType("thaumcraft_primal_rays",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES, 256, false, false,
            () -> {
                // Position-colour shader with additive light. Depth is not written and culling is
                // off, so each ray shows from both sides and hides none behind it. Registered
                // unsorted, since added light gives the same result in any order.
                RenderSystem.setShader(GameRenderer::m_172811_);
                additive();
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
            },
            () -> {
                // Culling comes back on, and clearBlend restores the depth mask and default
                // blending.
                RenderSystem.enableCull();
                clearBlend();
            }), false);

    private TCRenderTypes() {}

    /**
     * The source type drawn with blending on, so an item rendered under a translucent shader
     * colour (a research mirror's ghostly icon) shows through. A mirror type maps to itself.
     */
    public static RenderType researchMirrorItem(RenderType type) {
        // A mirror type passed in is returned as is, so wrapping never stacks. containsValue scans
        // every cached mirror on each call.
        if (RESEARCH_MIRRORS.containsValue(type)) return type;
        // The mirror keeps the source's format, mode and buffer size, with sorting on upload, and
        // its name includes the source's text form. Setup runs the source's setup and then turns
        // blending on; teardown undoes the same steps in reverse.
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

    /**
     * Particle quads (position, texture, colour, light) of the texture blended over the world
     * without writing depth, so overlapping soft effects do not cut each other off.
     */
    public static RenderType softTranslucent(ResourceLocation texture) {
        // Registered as sorted in MAGIC and sorted on upload, since alpha-blended quads depend on
        // draw order.
        return SOFT_TRANSLUCENT.computeIfAbsent(texture, id -> magic(new RenderType("thaumcraft_soft_translucent/" + id,
                DefaultVertexFormat.f_85813_, VertexFormat.Mode.QUADS, 256, false, true,
                () -> {
                    RenderSystem.setShaderTexture(0, id);
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.depthMask(false);
                },
                () -> {
                    // Puts the depth mask back and turns blending off. Setup left the blend
                    // function at its default, so nothing else needs resetting.
                    RenderSystem.depthMask(true);
                    RenderSystem.disableBlend();
                }), true));
    }

    /** Particle quads of the texture that add their light to what lies behind, without writing depth. */
    public static RenderType softParticles(ResourceLocation texture) {
        // Same settings as primalSprite, but under its own name, so the two get separate types and
        // batches even for one texture.
        return effect("thaumcraft_soft_particles", texture, false, false, false);
    }

    /** Like softParticles, seen from both sides: ribbons and layered fields that face no camera. */
    public static RenderType runes(ResourceLocation texture) {
        return effect("thaumcraft_runes", texture, false, false, true);
    }

    /** Alpha-blended particle quads that hide what lies behind them, as an orb's body or a hole's floor. */
    public static RenderType orb(ResourceLocation texture) {
        // The only effect kind that blends by alpha and writes depth, so effects drawn later
        // behind it are hidden.
        return effect("thaumcraft_orb", texture, true, true, false);
    }

    /** A primal orb's glow: camera-facing quads that add their light, without writing depth. */
    public static RenderType primalSprite(ResourceLocation texture) {
        return effect("thaumcraft_primal_sprite", texture, false, false, false);
    }

    private static RenderType effect(String name, ResourceLocation texture, boolean blended, boolean writeDepth, boolean bothSides) {
        // The key joins kind and texture, as in thaumcraft_orb/ followed by the texture. Blended
        // types are sorted both on upload and in MAGIC; additive ones are sorted in neither.
        return EFFECTS.computeIfAbsent(name + "/" + texture, key -> magic(new RenderType(key,
                DefaultVertexFormat.f_85813_, VertexFormat.Mode.QUADS, 256, false, blended,
                () -> {
                    RenderSystem.setShaderTexture(0, texture);
                    if (blended) {
                        RenderSystem.enableBlend();
                        RenderSystem.defaultBlendFunc();
                    } else additive();
                    if (!writeDepth) RenderSystem.depthMask(false);
                    if (bothSides) RenderSystem.disableCull();
                },
                () -> {
                    // Undoes only the state this kind changed, then clearBlend resets blending and
                    // the depth mask.
                    if (bothSides) RenderSystem.enableCull();
                    if (!writeDepth) RenderSystem.depthMask(true);
                    clearBlend();
                }), blended));
    }

    private static void additive() {
        RenderSystem.enableBlend();
        // The colour becomes source times its alpha plus the destination, so light only adds. The
        // alpha channel keeps the source alpha.
        RenderSystem.blendFuncSeparate(SRC_ALPHA, ONE, ONE, ZERO);
    }

    private static void clearBlend() {
        // Also resets the depth mask, so a type that turned it off needs no separate restore.
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static RenderType magic(RenderType type, boolean sorted) {
        MAGIC.put(type, sorted);
        return type;
    }

    /**
     * The buffer the type's vertices go to. A world effect drawn while shader packs (or the
     * vanilla depth capture) need it deferred goes to ShaderPackMagicRendering instead, which draws
     * it once the level is done.
     */
    public static VertexConsumer buffer(MultiBufferSource buffers, RenderType type) {
        // Types never registered here, such as research mirrors, get null and go to the given
        // buffers.
        Boolean sorted = MAGIC.get(type);
        // The sorted flag goes along so the deferred buffer knows whether to order its quads.
        if (sorted != null && ShaderPackMagicRendering.shouldDefer()) return ShaderPackMagicRendering.buffer(type, sorted);
        return buffers.m_6299_(type);
    }

    /** Draws what was gathered for the type now, within the current render stage. */
    public static void endBatch(MultiBufferSource.BufferSource buffers, RenderType type) {
        // Flushes only this type's batch.
        buffers.m_109912_(type);
    }
}
