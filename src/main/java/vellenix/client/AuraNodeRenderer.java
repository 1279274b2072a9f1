/*
 * Draws aura node block entities by handing a context and a fallback to DeviceRendering.render,
 * with renderDefault as that fallback. renderDefault works out whether the camera player can
 * inspect the node, from revealing gear or a thaumometer pointed roughly at it, queues the node on
 * RevealedNodePass with a view distance and draws its drain beam. A separate static hook adds aura
 * nodes to the Entity Culling mod's dynamic block entity whitelist by reflection when that mod is
 * loaded.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.RevealingGear;
import vellenix.content.TCItems;

import thaumcraft.api.client.DeviceRendering;

public class AuraNodeRenderer implements BlockEntityRenderer<AuraNodeBlockEntity> {
    public AuraNodeRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(AuraNodeBlockEntity node, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        DeviceRendering.render(new DeviceRendering.Context<>(
            node, partialTick, pose, buffers, packedLight, packedOverlay),
            () -> renderDefault(node, partialTick, pose, buffers, packedLight, packedOverlay));
    }

    private void renderDefault(AuraNodeBlockEntity node, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        var minecraft = Minecraft.m_91087_();
        var entity = minecraft.m_91288_();
        // A camera entity that is not a player keeps these defaults: not inspecting, distance 64.
        boolean inspecting = false;
        double distance = 64;
        if (entity instanceof Player player) {
            inspecting = RevealingGear.visible(player, true);
            var active = player.m_21205_();
            // A match on either of the two checked player stacks enables the aiming test below.
            boolean thaumometer = active.m_150930_(TCItems.THAUMOMETER.get())
                || (player.m_6117_() && player.m_21211_().m_150930_(TCItems.THAUMOMETER.get()));
            if (!inspecting && thaumometer) {
                // A held thaumometer reveals the node only while looking roughly toward it
                var toNode = Vec3.m_82512_(node.m_58899_()).m_82546_(entity.m_20299_(partialTick));
                // A near-zero offset means the node centre is at the eye, where there is no
                // direction, and counts as inspecting; otherwise the test passes within 0.44
                // radians, about 25 degrees, as cos(0.44) ≈ 0.905.
                inspecting = toNode.m_82556_() < 1.0E-8
                    || entity.m_20252_(partialTick).m_82526_(toNode.m_82541_()) > Math.cos(0.44);
                // The shorter distance applies whenever the thaumometer path runs, even if the
                // aiming test failed.
                distance = 48;
            }
        }
        RevealedNodePass.enqueue(node, pose, distance, inspecting);
        NodeDrainBeam.render(node, partialTick, pose, buffers);
    }

    /**
     * Returns at once unless the mod is loaded; finds its singleton by reflection and registers a
     * predicate that accepts only aura nodes. A null singleton and any reflection or linkage
     * failure only log a warning, so loading carries on.
     */
    static void registerEntityCullingCompatibility() {
        if (!ModList.get().isLoaded("entityculling")) return;
        try {
            var base = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase");
            Object instance = base.getField("instance").get(null);
            if (instance == null) { LogUtils.getLogger().warn("Entity Culling is unavailable for aura node rendering"); return; }
            Function<BlockEntity, Boolean> render = blockEntity -> blockEntity instanceof AuraNodeBlockEntity;
            base.getMethod("addDynamicBlockEntityWhitelist", Function.class).invoke(instance, render);
        } catch (ReflectiveOperationException | LinkageError error) {
            LogUtils.getLogger().warn("Unable to register aura nodes with Entity Culling", error);
        }
    }
}
