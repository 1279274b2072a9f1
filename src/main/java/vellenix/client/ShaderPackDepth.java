/*
 * Supplies a depth texture for magic effects and binds it with the main colour target. It prefers
 * the opaque-only depth of an active Iris shader pipeline, reached by reflection, and otherwise
 * uses a per-frame copy of the main target. State is static: one reused framebuffer, the last
 * combination that passed validation, a lazily sized copy target, and a warn-once flag. startFrame
 * clears the captured flag, so bindVanilla succeeds only after captureVanilla runs in the same
 * frame. close releases the GL objects and resets every cache.
 */
package vellenix.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Depth Iris writes after opaque blocks, before translucent water or particles. */
final class ShaderPackDepth {
    /**
     * Null when Iris is absent or its members differ from what access() expects; opaqueTexture
     * then always returns 0.
     */
    private static final Access ACCESS = access();
    private static int framebuffer;
    private static int validatedColorTex = -1;
    private static int validatedDepthTex = -1;
    private static int validatedW = -1;
    private static int validatedH = -1;
    private static boolean warned;

    private static RenderTarget vanillaDepth;
    private static boolean vanillaCaptured;

    private ShaderPackDepth() {}

    static boolean bind() {
        int texture = opaqueTexture();
        // An id of 0 means no Iris depth, so nothing is bound.
        return texture > 0 && bindTexture(texture);
    }

    static int opaqueTexture() {
        if (ACCESS == null) return 0;
        try {
            Object pipeline = ACCESS.pipeline().invoke(ACCESS.manager().invoke(null));
            // A null or non-Iris pipeline fails the instance check and yields 0 without a warning.
            if (!ACCESS.pipelineType().isInstance(pipeline)) return 0;
            Object depth = ACCESS.opaqueDepth().invoke(ACCESS.targets().get(pipeline));
            return (Integer) ACCESS.textureId().invoke(depth);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            warn(failure);
            return 0;
        }
    }

    static void startFrame() {
        vanillaCaptured = false;
    }

    static void captureVanilla() {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // The stencil setting can only be switched on, so a mismatch rebuilds the copy target.
        if (vanillaDepth != null && vanillaDepth.isStencilEnabled() != main.isStencilEnabled()) {
            vanillaDepth.m_83930_();
            vanillaDepth = null;
        }
        if (vanillaDepth == null) {
            vanillaDepth = new TextureTarget(main.f_83915_, main.f_83916_,
                    true, Minecraft.f_91002_);
            if (main.isStencilEnabled()) vanillaDepth.enableStencil();
        } else if (vanillaDepth.f_83915_ != main.f_83915_
                || vanillaDepth.f_83916_ != main.f_83916_) {
            // A size change resizes the existing target instead of recreating it.
            vanillaDepth.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        vanillaDepth.m_83945_(main);
        // Switches back to the main target, the same call used after a failed bind.
        main.m_83947_(false);
        vanillaCaptured = true;
    }

    static boolean bindVanilla() {
        return vanillaCaptured && bindTexture(vanillaDepth.m_83980_());
    }

    private static boolean bindTexture(int texture) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        try {
            // The framebuffer is created once and reused until close.
            if (framebuffer == 0) framebuffer = GlStateManager.glGenFramebuffers();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);

            int colorTex = main.m_83975_();
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTex, 0);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
                    GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, texture, 0);

            // The completeness check runs only when the colour id, depth id, width or height
            // differs from the last success. Repeated binds of the same combination return at
            // once.
            if (colorTex == validatedColorTex && texture == validatedDepthTex
                    && main.f_83915_ == validatedW && main.f_83916_ == validatedH)
                return true;
            if (GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                    == GL30.GL_FRAMEBUFFER_COMPLETE) {
                validatedColorTex = colorTex;
                validatedDepthTex = texture;
                validatedW = main.f_83915_;
                validatedH = main.f_83916_;
                // On success the framebuffer is left bound.
                return true;
            }

            main.m_83947_(false);
            warn(null);
        } catch (RuntimeException failure) {
            main.m_83947_(false);
            warn(failure);
        }
        return false;
    }

    static void close() {
        if (framebuffer != 0) GlStateManager._glDeleteFramebuffers(framebuffer);
        framebuffer = 0;
        // Resetting the cache to -1 forces the next bind to check completeness again.
        validatedColorTex = validatedDepthTex = -1;
        validatedW = validatedH = -1;
        if (vanillaDepth != null) vanillaDepth.m_83930_();
        vanillaDepth = null;
        vanillaCaptured = false;
    }

    private record Access(Method manager, Method pipeline, Class<?> pipelineType,
            Field targets, Method opaqueDepth, Method textureId) {}

    private static Access access() {
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            Method manager = iris.getMethod("getPipelineManager");
            Method pipeline = manager.getReturnType().getMethod("getPipelineNullable");
            Class<?> type = Class.forName("net.irisshaders.iris.pipeline.IrisRenderingPipeline");
            Field targets = type.getDeclaredField("renderTargets");
            // The field is reached with getDeclaredField and needs access enabled before it can be
            // read.
            targets.setAccessible(true);
            Method opaqueDepth = targets.getType().getMethod("getDepthTextureNoTranslucents");
            Method texture = opaqueDepth.getReturnType().getMethod("getTextureId");
            return new Access(manager, pipeline, type, targets, opaqueDepth, texture);
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException incompatible) {
            warn(incompatible);
            return null;
        }
    }

    private static void warn(Throwable failure) {
        // Only the first failure is logged. A null failure, from an incomplete framebuffer, logs
        // without a stack trace.
        if (warned) return;
        warned = true;
        LogUtils.getLogger().warn(
                "Shader pack opaque depth is unavailable; using the scene depth for magic effects",
                failure);
    }
}
