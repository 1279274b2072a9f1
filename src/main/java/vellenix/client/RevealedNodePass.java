/*
 * Node renderers call enqueue while block entities are drawn, filling a static list shared with
 * the render-stage handler. At the after-particles stage the list is copied and cleared, sorted
 * farthest first and filtered by level and distance. Each node's aspects then go as camera-facing
 * quads into one soft-particle batch, which is flushed before the stage ends.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import vellenix.aspect.Aspect;
import vellenix.content.AuraNodeBlockEntity;

/**
 * Aura nodes are drawn after the world's particles, farthest first, so their glowing layers add
 * over everything behind them. Each aspect of a node is one camera-facing swirl in its colour,
 * larger for more of it; a revealed node shows in full, any other only as a faint shimmer.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
final class RevealedNodePass {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/nodes.png");
    /** nodes.png holds the swirl's animation as 32 frames side by side. */
    private static final int FRAMES = 32;

    private record Queued(AuraNodeBlockEntity node, Matrix4f pose, double maxDistance, boolean inspecting) {}

    /**
     * Collects nodes from block-entity rendering until the next after-particles stage empties it.
     */
    private static final List<Queued> queued = new ArrayList<>();

    private RevealedNodePass() {}

    /** The pose is the node's block corner in camera space, as its renderer was given it. */
    static void enqueue(AuraNodeBlockEntity node, PoseStack pose, double maxDistance, boolean inspecting) {
        // The pose stack's matrix is copied, because the stack keeps changing after the renderer
        // returns.
        queued.add(new Queued(node, new Matrix4f(pose.m_85850_().m_252922_()), maxDistance, inspecting));
    }

    @SubscribeEvent
    public static void draw(RenderLevelStageEvent event) {
        // Other stages leave the queue untouched, so nodes gathered earlier wait for this one.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || queued.isEmpty()) return;
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softParticles(TEXTURE);
        // The queue is copied and cleared before drawing, so each node is drawn once and the next
        // frame starts empty.
        List<Queued> nodes = new ArrayList<>(queued);
        queued.clear();
        // Sorting on the negated distance puts the farthest node first, so nearer layers are drawn
        // over farther ones.
        nodes.sort(Comparator.comparingDouble((Queued q) -> -distance(q, camera)));
        for (Queued node : nodes) {
            // A node with no level is skipped, since its level's time drives the animation. So is
            // one beyond its own maxDistance.
            if (node.node().m_58904_() == null || distance(node, camera) > node.maxDistance()) continue;
            draw(node, event.getCamera().m_253121_(), buffers, type);
        }
        // Flushes the batch now, within this stage, rather than at the end of the frame.
        TCRenderTypes.endBatch(buffers, type);
    }

    private static double distance(Queued queued, Vec3 camera) {
        // Measured from the block's centre to the camera position.
        return Vec3.m_82512_(queued.node().m_58899_()).m_82554_(camera);
    }

    private static void draw(Queued queued, org.joml.Quaternionf facing, MultiBufferSource buffers, RenderType type) {
        long time = queued.node().m_58904_().m_46467_();
        // A node being inspected is drawn at full alpha, any other at one tenth.
        float alpha = queued.inspecting() ? 1 : 0.1F;
        int layer = 0;
        for (var entry : queued.node().aspects().view().entrySet()) {
            Aspect aspect = entry.getKey();
            // Each layer runs its animation a few frames apart so they do not pulse together.
            int frame = (int) ((time + layer * 3L) % FRAMES);
            // Half a block across for a few points, growing slowly to a block and a half.
            float half = Math.min(0.75F, 0.25F + entry.getValue() / 200F);
            // Moves to the block's centre, then turns by the camera's orientation so the quad
            // faces the viewer.
            Matrix4f matrix = new Matrix4f(queued.pose()).translate(0.5F, 0.5F, 0.5F).rotate(facing);
            int color = aspect.color();
            // 0xF000F0 is full block and sky light, so the swirl is not darkened by its
            // surroundings.
            ClientFocusEffects.quad(TCRenderTypes.buffer(buffers, type), matrix, half,
                    frame / (float) FRAMES, 0, (frame + 1) / (float) FRAMES, 1,
                    (color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, alpha, 0xF000F0);
            layer++;
        }
    }
}
