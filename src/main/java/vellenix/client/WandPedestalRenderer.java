/*
 * Draws the pedestal's item above the block, bobbing and turning with the viewing entity's tick
 * count, and, while the block entity reports a drain position, a beam from the item to that
 * position. The bob offset is computed once and used both for the item's height and for the beam's
 * pedestal end, which keeps the two aligned.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import vellenix.content.WandPedestalBlockEntity;

/**
 * Renders the pedestal's item bobbing and spinning above it, and the drain beam
 * while the pedestal drains a position.
 */
public class WandPedestalRenderer implements BlockEntityRenderer<WandPedestalBlockEntity> {
    public WandPedestalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(WandPedestalBlockEntity pedestal, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        if (pedestal.m_7983_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Entity viewer = mc.m_91288_();
        // With no camera entity the count starts at zero, so only the partial tick moves the item.
        float ticks = (viewer == null ? 0 : viewer.f_19797_) + partial;
        // Rises and falls by 0.05 blocks, about once every 100 ticks (2π × 16).
        float bob = (float) Math.sin(ticks % 32767.0F / 16.0F) * 0.05F;

        pose.m_85836_();
        pose.m_85837_(0.5, 1.5 + bob, 0.5);
        // Turns one degree per tick, a full turn every 360 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(ticks % 360.0F));
        mc.m_91291_().m_269128_(pedestal.m_8020_(0), ItemDisplayContext.GROUND, light, overlay, pose, buffers,
                pedestal.m_58904_(), 0);
        pose.m_85849_();
        if (pedestal.drainPosition() != null) {
            Vec3 origin = Vec3.m_82528_(pedestal.m_58899_());
            // the beam's pedestal end follows the item's bob
            NodeDrainBeam.between(origin, origin.m_82520_(0.5, 1.9 - bob * 2.0F, 0.5),
                    Vec3.m_82512_(pedestal.drainPosition()), pedestal.drainColor(),
                    java.lang.Math.min(ticks, 10.0F) / 10.0F, pose, buffers);
        }
    }

    @Override
    public boolean m_5932_(WandPedestalBlockEntity pedestal) {
        return true; // the beam can reach far outside the block's bounds
    }
}
