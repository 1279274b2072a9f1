/*
 * Draws the item held in an arcane pedestal floating above the block. The item bobs and spins by
 * the viewer's tick count and is scaled from its ground display transform. sparkles spawns client
 * sparkle particles above a position, with the count set by the particle setting.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import vellenix.content.ArcanePedestalBlockEntity;

public class ArcanePedestalRenderer implements BlockEntityRenderer<ArcanePedestalBlockEntity> {

    public ArcanePedestalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(ArcanePedestalBlockEntity pedestal, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int light, int overlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity viewer = minecraft.m_91288_();
        // Nothing is drawn when there is no viewer entity, no level, or when the pedestal's
        // m_7983_ check is true.
        if (viewer == null || pedestal.m_7983_() || pedestal.m_58904_() == null) {
            return;
        }
        // The viewer's tick count plus partialTick gives smooth motion between ticks.
        float ticks = viewer.f_19797_ + partialTick;
        ItemStack stack = pedestal.m_8020_(0).m_255036_(1);
        pose.m_85836_();
        // Bobs 0.05 around 1.15 blocks up; the division is in float, so one cycle takes 32π ≈ 100
        // ticks. The modulo keeps the argument bounded.
        pose.m_85837_(0.5, 1.15 + Math.sin((ticks % 32767) / 16) * 0.05, 0.5);
        // Spins one degree per tick.
        pose.m_252781_(Axis.f_252436_.m_252977_(ticks % 360));
        ItemRenderer itemRenderer = minecraft.m_91291_();
        BakedModel model = itemRenderer.m_174264_(stack, pedestal.m_58904_(), null, 0);
        ItemDisplayContext display = ItemDisplayContext.GROUND;
        Vector3f transform = model.m_7442_().m_269404_(display).f_111757_;
        float max = Math.max(Math.abs(transform.x()),
                Math.max(Math.abs(transform.y()), Math.abs(transform.z())));
        // Block items are doubled. When the largest component of the ground transform vector is
        // over 1, the scale becomes 0.5 / max instead; e.g. max 2 gives 0.25.
        float scale = stack.m_41720_() instanceof BlockItem ? 2 : 1;
        if (max > 1) {
            scale = 0.5f / max;
        }
        pose.m_85841_(scale, scale, scale);
        itemRenderer.m_115143_(stack, display, false, pose, buffer, light, overlay, model);
        pose.m_85849_();
    }

    public static void sparkles(Level level, BlockPos position, boolean done) {
        int base = done ? 10 : 5;
        // base is 5, or 10 when done. MINIMAL spawns none, DECREASED spawns base and ALL spawns
        // twice base, so done with ALL gives 20.
        int particles = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case MINIMAL -> 0;
            case DECREASED -> base;
            case ALL -> base * 2;
        };
        for (int i = 0; i < particles; i++) {
            // Each particle spawns one block above position; done passes -9999 in place of the
            // 0xC000C0 color.
            ClientFocusEffects.blockSparkle(level, position.m_7494_(), done ? -9999 : 0xC000C0, 2);
        }
    }
}
