/*
 * Defers effect geometry into pooled builders and draws it once the level has rendered, then draws
 * the shader pack fog. Calls to buffer append entries to the shared pending list, and each entry
 * is drawn later with the matrices and shader color that were current when it opened. Each frame
 * runs in this order: startFrame clears leftovers, AFTER_SKY decides vanillaWorld,
 * AFTER_BLOCK_ENTITIES captures vanilla depth on that path, and AFTER_LEVEL drains. The drawing
 * flag blocks deferral while the drain runs, and logout releases everything, including the pool.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Defers magic effect geometry while shader packs (or the vanilla world path) are active and
 * draws it after the level has rendered, depth-tested against a captured depth buffer.
 *
 * <p>The buffer pool keeps one {@link BufferBuilder} per <em>position</em> in the pending list
 * rather than per {@link RenderType}. A new pending entry is started whenever the type, sorting,
 * model view, projection or shader color differs from the previous one. Empty buffers are never
 * uploaded, and every entry is closed on every unwind path.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ShaderPackMagicRendering {

    /**
     * The matrices are copies and the color is a clone, so later changes to RenderSystem state
     * cannot alter a queued entry.
     */
    private record Draw(RenderType type, BufferBuilder builder, boolean sort, Matrix4f modelView,
            Matrix4f projection, VertexSorting sorting, float[] color) {}

    /**
     * Entries are kept in submission order and drained in that order.
     */
    private static final List<Draw> pending = new ArrayList<>();
    /**
     * The builder at index i serves the i-th pending entry, so builders are reused across frames;
     * the pool only grows until logout clears it.
     */
    private static final List<BufferBuilder> pool = new ArrayList<>();
    /**
     * True only during drawPending, which makes shouldDefer return false.
     */
    private static boolean drawing;
    private static boolean vanillaWorld;

    private ShaderPackMagicRendering() {}

    /** An open builder for the given type, shared with the previous entry while the render state matches. */
    static VertexConsumer buffer(RenderType type, boolean sort) {
        // During the shadow pass, vertices go to DISCARD and are dropped.
        if (ShaderPackShaders.shadowPass()) {
            return DISCARD;
        }
        Matrix4f mv = RenderSystem.getModelViewMatrix();
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        VertexSorting sorting = RenderSystem.getVertexSorting();
        float[] color = RenderSystem.getShaderColor();
        // Type and sorting are compared by identity, the matrices by value and the color element
        // by element. Two calls with the same type and unchanged state share one builder, but a
        // color change between them opens a new entry.
        if (!pending.isEmpty()) {
            Draw last = pending.get(pending.size() - 1);
            if (last.type() == type && last.sort() == sort && last.sorting() == sorting
                    && last.modelView().equals(mv) && last.projection().equals(proj)
                    && Arrays.equals(last.color(), color)) {
                return last.builder();
            }
        }
        // The pool index equals the entry count: with two pending entries and a pool of two, a
        // third builder is created here.
        int index = pending.size();
        if (pool.size() <= index) {
            pool.add(new BufferBuilder(type.m_110507_()));
        }
        BufferBuilder builder = pool.get(index);
        builder.m_166779_(type.m_173186_(), type.m_110508_());
        // These copies are what drawPending later reapplies for this entry.
        pending.add(new Draw(type, builder, sort, new Matrix4f(mv), new Matrix4f(proj), sorting,
                color.clone()));
        return builder;
    }

    static boolean drawing() {
        return drawing;
    }

    /**
     * Returns false while the drain runs; otherwise returns true on the vanilla path or when
     * particlesInUse reports true.
     */
    static boolean shouldDefer() {
        return !drawing && (vanillaWorld || ShaderPackShaders.particlesInUse());
    }

    /**
     * Runs at HIGHEST priority so the stage flag is set before other handlers of the same stage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void worldStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            vanillaWorld = !ShaderPackShaders.particlesInUse();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                && vanillaWorld) {
            Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
            ShaderPackDepth.captureVanilla();
        }
    }

    /**
     * Flushes everything deferred above once the level has rendered, then draws the shader pack
     * fog. The render state touched by the drain is captured beforehand and restored after.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // The flag is read and reset first, so it never carries into the next frame, even if the
        // drain throws.
        boolean vanilla = vanillaWorld;
        vanillaWorld = false;
        if (!pending.isEmpty()) {
            drawPending(vanilla);
        }
        // The fog is drawn whether or not anything was pending.
        EldritchMist.renderShaderPackFog(event.getProjectionMatrix());
    }

    /**
     * Saves the projection, sorting, color and GL depth state before touching them, for the
     * restore in finally.
     */
    private static void drawPending(boolean vanilla) {
        PoseStack modelView = RenderSystem.getModelViewStack();
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        float[] color = RenderSystem.getShaderColor().clone();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        // Binding happens lazily at the first entry that gets uploaded; if every entry is skipped,
        // no state is changed and nothing is restored.
        boolean bound = false;
        boolean depthOnly = false;
        drawing = true;
        try {
            for (Draw draw : pending) {
                if (draw.sort()) {
                    draw.builder().m_277127_(draw.sorting());
                }
                BufferBuilder.RenderedBuffer rendered = draw.builder().m_231175_();
                // Entries that pass this check are released without binding anything.
                if (rendered.m_231199_()) {
                    rendered.m_231200_();
                    continue;
                }
                if (!bound) {
                    // The push here is matched by the pop in finally, and only when bound is true.
                    modelView.m_85836_();
                    Minecraft.m_91087_().m_91385_().m_83947_(false);
                    depthOnly = vanilla ? ShaderPackDepth.bindVanilla() : ShaderPackDepth.bind();
                    bound = true;
                }
                // Each entry's captured model view and projection replace the current ones before
                // its upload.
                modelView.m_85850_().m_252922_().set(draw.modelView());
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(draw.projection(), draw.sorting());
                float[] tint = draw.color();
                RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
                draw.type().m_110185_();
                // A borrowed depth target is only tested against, never written.
                if (depthOnly) {
                    RenderSystem.depthMask(false);
                }
                // The finally makes m_110188_ follow m_110185_ even if the upload throws.
                try {
                    BufferUploader.m_231202_(rendered);
                } finally {
                    draw.type().m_110188_();
                }
            }
        } finally {
            drawing = false;
            // Any builder still passing the m_85732_ check is finished and released, so the pool
            // is reusable next frame even after an exception.
            for (Draw draw : pending) {
                if (draw.builder().m_85732_()) {
                    draw.builder().m_231175_().m_231200_();
                }
            }
            pending.clear();
            // The depth-test enable state is restored to its earlier value, along with the mask
            // and function.
            if (bound) {
                RenderSystem.depthMask(depthMask);
                RenderSystem.depthFunc(depthFunc);
                if (depth) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                modelView.m_85849_();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(projection, sorting);
                RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
                Minecraft.m_91087_().m_91385_().m_83947_(false);
            }
        }
    }

    /**
     * Clearing the pool makes the next session build new builders.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        for (Draw draw : pending) {
            if (draw.builder().m_85732_()) {
                draw.builder().m_231175_().m_231200_();
            }
        }
        pending.clear();
        pool.clear();
        vanillaWorld = false;
        // Release the depth target.
        ShaderPackDepth.close();
    }

    @SubscribeEvent
    public static void startFrame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        vanillaWorld = false;
        ShaderPackDepth.startFrame();
        // A frame that skipped the world pass must not leak its recording into the next one.
        for (Draw draw : pending) {
            if (draw.builder().m_85732_()) {
                draw.builder().m_231175_().m_231200_();
            }
        }
        pending.clear();
    }

    /**
     * Every method either returns this or does nothing, so chained vertex calls cost nothing and
     * record nothing.
     */
    private static final VertexConsumer DISCARD = new VertexConsumer() {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
        }

        @Override
        public void m_141991_() {
        }
    };
}
