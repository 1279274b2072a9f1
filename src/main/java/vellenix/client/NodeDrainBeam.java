/*
 * Draws a wavy, translucent ribbon from an aura node to the hand of the player whose id is
 * recorded as draining it. The public entry looks up that player and places the hand using
 * interpolated eye position and head rotation plus a sine sway driven by ticks. It then hands
 * node, hand and drain point to between, which builds the ribbon from quads in two crossed planes.
 * The points wobble with sine waves that travel with wall-clock time. The segment count grows with
 * distance and the configured link quality and is revealed gradually as ticks rises to 10.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;
import vellenix.content.AuraNodeBlockEntity;

public final class NodeDrainBeam {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/wispy.png");

    /**
     * One ribbon sample: its offset from the drain point, its alpha and its u texture coordinate.
     */
    private record Point(Vec3 position, float alpha, float u) {
    }

    private NodeDrainBeam() {
    }

    /**
     * Uses the node's own drainer id and colour.
     */
    static void render(AuraNodeBlockEntity node, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        render(node, node.drainer(), node.drainColor(), partialTick, pose, buffers);
    }

    public static void render(BlockEntity node, UUID drainerId, int color, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        // Nothing is drawn without a level or an id, when the player isn't found, or when the
        // check on the next line fails.
        if (node.m_58904_() == null || drainerId == null) return;
        Player player = node.m_58904_().m_46003_(drainerId);
        if (player == null || !player.m_6117_()) return;

        float ticks = player.m_21252_();
        // view swings between -10 and 10 with a period of about 63 ticks, so the sway peaks at 0.1
        // rad of yaw and 0.15 rad of pitch.
        float view = (float) Math.sin(ticks / 10) * 10;
        float smallYaw = -view * 0.01F;
        float smallPitch = -view * 0.015F;
        // The local offset (-0.1, -0.1, 0.5) is rotated by negated interpolated pitch, then by yaw
        // (both in radians), then by the sway. The order matters because rotations don't commute.
        Vec3 handOffset = new Vec3(-0.1, -0.1, 0.5)
                .m_82496_(-Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_()) * (float) (Math.PI / 180))
                .m_82524_(-Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_()) * (float) (Math.PI / 180))
                .m_82524_(smallYaw)
                .m_82496_(smallPitch);
        Vec3 hand = player.m_20299_(partialTick).m_82549_(handOffset);
        Vec3 drain = Vec3.m_82512_(node.m_58899_());
        // fade = min(ticks, 10)/10, so at tick 4 only 40% of the segments are drawn.
        between(Vec3.m_82528_(node.m_58899_()), hand, drain, color, Math.min(ticks, 10) / 10f, pose, buffers);
    }

    /**
     * Vertices are expressed relative to drain by translating the pose from the node corner to
     * drain. The push and pop keep the caller's pose stack balanced.
     */
    static void between(Vec3 node, Vec3 hand, Vec3 drain, int color, float fade, PoseStack pose, MultiBufferSource buffers) {
        Vec3 end = hand.m_82546_(drain);
        float distance = (float) end.m_82553_();
        // segments is the rounded distance times half the link quality. For example, distance 7.6
        // with quality 4 gives 8 × 2 = 16, and fade 0.5 then draws 8 of them.
        float quality = (float) TCConfig.CLIENT.golemLinkQuality() / 2;
        float segments = Math.round(distance) * quality;
        // Zero quality, or a distance under 0.5 that rounds to 0, leaves no segments and nothing
        // is drawn.
        if (segments <= 0 || distance < 0.000001) return;
        int drawn = (int) (segments * fade);

        VertexConsumer out = TCRenderTypes.buffer(buffers, TCRenderTypes.runes(TEXTURE));
        // Integer division by 30,000,000 ns gives a counter that steps about 33 times a second.
        float time = System.nanoTime() / 30_000_000L;
        Vec3 translation = drain.m_82546_(node);
        pose.m_85836_();
        pose.m_85837_(translation.f_82479_, translation.f_82480_, translation.f_82481_);
        // Two planes, with width along Y and then X, cross each other so the ribbon isn't a single
        // flat strip.
        for (int plane = 0; plane < 2; plane++) {
            Vec3 width = plane == 0 ? new Vec3(0, .15, 0) : new Vec3(.15, 0, 0);
            Point previous = point(0, segments, end, hand, distance, quality, time);
            // Each step is a quad from previous to current, with v running from 1 on the negative
            // width edge to 0 on the positive edge.
            for (int i = 1; i <= drawn; i++) {
                Point current = point(i, segments, end, hand, distance, quality, time);
                vertex(out, pose, previous, width.m_82490_(-1), 1, color);
                vertex(out, pose, previous, width, 0, color);
                vertex(out, pose, current, width, 0, color);
                vertex(out, pose, current, width.m_82490_(-1), 1, color);
                previous = current;
            }
        }
        pose.m_85849_();
    }

    private static Point point(int index, float segments, Vec3 end, Vec3 hand, float distance, float quality, float time) {
        // fadeIn is 1 mid-ribbon and 0 at both ends. With 16 segments, index 4 gives 1 - 4/8 =
        // 0.5.
        float progress = index / segments;
        float fadeIn = 1 - Math.abs(index - segments / 2) / (segments / 2);
        // Subtracting time makes the wave travel along the ribbon, and the modulo keeps the time
        // term bounded.
        double offset = distance * (1 - progress) * quality - (time % 32767) / 5f;
        Vec3 waviness = new Vec3(
                Math.sin((hand.f_82481_ % 16 + offset) / 4) * .5 * fadeIn,
                Math.sin((hand.f_82479_ % 16 + offset) / 3) * .5 * fadeIn,
                Math.sin((hand.f_82480_ % 16 + offset) / 2) * .5 * fadeIn);
        // The wobble is added to the full end vector before scaling by progress, so it shrinks
        // toward the drain and is damped further by fadeIn. u scrolls with the remaining distance
        // and with time.
        return new Point(end.m_82520_(waviness.f_82479_, waviness.f_82480_, waviness.f_82481_).m_82490_(progress),
                fadeIn, distance * (1 - progress) + time * 0.02F);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, Point point, Vec3 offset, float along, int color) {
        Vec3 p = point.position().m_82549_(offset);
        // Colour comes from 0xRRGGBB scaled to 0..1, alpha from the point's fade value, and light
        // is fixed at 0xDC.
        out.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, point.alpha())
                .m_7421_(point.u(), along).m_85969_(0xDC).m_5752_();
    }
}
