/*
 * Tracks a timed mist for the client's current level and turns it into narrowed fog plus an
 * optional full-screen fog pass. refresh and longMist set how many ticks remain, the END-phase
 * client tick ramps density up and then fades it out as that count runs down, and the fog events
 * read this shared static state. world() runs first in each entry point, so switching or leaving a
 * level zeroes both the countdown and density before anything else reads them. The fog colour is
 * captured from the colour event and fed to the shader pass as its mist colour.
 */
package vellenix.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/** Client-only mist state and distance fog. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EldritchMist {
    /**
     * The level the countdown belongs to; compared by identity against the client's level so a
     * level change resets the mist.
     */
    private static ClientLevel current;
    /**
     * Ticks of mist left; zero or less means no mist.
     */
    private static int remaining;
    /**
     * Fog strength, ramped toward about .1 and faded to zero in the last 100 ticks.
     */
    private static float density;
    /**
     * Last fog colour seen in fogColor, passed to the shader as MistColor.
     */
    private static float red;
    private static float green;
    private static float blue;

    private EldritchMist() {
    }

    /**
     * Resets remaining and density whenever the client's level object differs from the one last
     * seen, including when it becomes null.
     */
    private static void world() {
        var level = Minecraft.m_91087_().f_91073_;
        if(current != level) {
            current = level;
            remaining = 0;
            density = 0;
        }
    }

    /** Keeps the mist up for at least 200 more ticks without shortening a longer one. */
    public static void refresh() {
        world();
        // For example, 50 ticks left becomes 200, while 2400 left stays 2400.
        if(current != null)remaining = Math.max(200, remaining);
    }

    /** Starts a long mist lasting 2400 ticks. */
    public static void longMist() {
        world();
        // Unlike refresh, this overwrites any longer or shorter countdown.
        if(current != null)remaining = 2400;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Counting only the END phase keeps the countdown at one step per client tick.
        if(event.phase != TickEvent.Phase.END)return;
        world();
        // Nothing advances without a level, while m_91104_ reports true, or once time has run out.
        if(current == null || Minecraft.m_91087_().m_91104_() || remaining <= 0)return;
        // Final 100 ticks fade linearly: 50 left gives .1 × 0.5 = .05; otherwise density climbs by
        // .001 per tick, reaching about .1 after 100 ticks from zero.
        if(remaining < 100)density = .1f * (remaining / 100f);
        else if(density < .1f)density += .001f;
        // Zeroing density on the last tick keeps fog and the shader pass from using a leftover
        // value.
        if(--remaining <= 0)density = 0;
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        world();
        // Both checks are needed, since density is still zero on the first tick after a countdown
        // starts.
        if(remaining <= 0 || density <= 0)return;
        var fog = MistFogRange.apply(event.getNearPlaneDistance(), event.getFarPlaneDistance(), density);
        event.setNearPlaneDistance(fog.near());
        event.setFarPlaneDistance(fog.far());
        event.setFogShape(FogShape.SPHERE);
        // Cancel so the narrowed range above replaces the ordinary fog planes.
        event.setCanceled(true);
    }

    /**
     * LOWEST priority runs this after other handlers, so the stored colour is the final one they
     * settled on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        red = event.getRed();
        green = event.getGreen();
        blue = event.getBlue();
    }

    /** Apply the Eldritch fog as a full-screen pass sampling the shader pack's opaque depth texture. */
    static void renderShaderPackFog(Matrix4f projection) {
        // Skips when there is no mist, the mist belongs to another level, the shader is missing,
        // or no positive depth texture id is available.
        ShaderInstance shader = LegacyLightmapShaders.eldritchFog;
        if(density <= 0 || current != Minecraft.m_91087_().f_91073_ || shader == null)return;
        int depth = ShaderPackDepth.opaqueTexture();
        if(depth <= 0)return;

        Minecraft.m_91087_().m_91385_().m_83947_(false);
        // Shader, texture and GL depth and blend state are captured here and restored in the
        // finally block, so the pass leaves no state behind even if drawing throws.
        var previousShader = RenderSystem.getShader();
        int previousTexture = RenderSystem.getShaderTexture(0);
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        int sourceColor = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int destinationColor = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        try {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            // GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA blend the mist over colour, while GL_ZERO
            // and GL_ONE leave destination alpha untouched.
            RenderSystem.blendFuncSeparate(770, 771, 0, 1);
            RenderSystem.setShaderTexture(0, depth);
            RenderSystem.setShader(() -> shader);
            // The projection is copied before inverting, so the caller's matrix is not changed.
            shader.m_173356_("InvProjection").m_5679_(new Matrix4f(projection).invert());
            shader.m_173356_("MistColor").m_5889_(red, green, blue);
            shader.m_173356_("Density").m_5985_(density);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // Clip-space corners from -1 to 1 cover the whole screen, with texture coordinates 0
            // to 1 matching the depth texture.
            buffer.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
            buffer.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
            buffer.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
            buffer.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            RenderSystem.setShaderTexture(0, previousTexture);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.depthMask(depthWrite);
            // Depth test and blend are turned back on only if they were on before; otherwise the
            // earlier disable leaves them off.
            if(depthTest)RenderSystem.enableDepthTest();
            RenderSystem.blendFuncSeparate(sourceColor, destinationColor, sourceAlpha, destinationAlpha);
            if(blend)RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
        }
    }
}
