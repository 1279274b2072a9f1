/*
 * Draws Eldritch monument blocks, as both a block-entity renderer and a static draw routine that
 * works with no placed block behind it. The per-block render call works out whether the level is
 * the Outer Lands and which light to use, then hands off to draw. For obelisks and segments, draw
 * layers a grey tiled backing, Eldritch planes on four sides and a stretched side texture, then
 * adds a cap at each end, all shifted up by a shared sine hover. Every other kind gets one cap
 * with up to the monument's eye count of eye items set around it. The helpers push and pop their
 * own pose so the caller's transform comes back unchanged.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import vellenix.content.EldritchMonumentBlock;
import vellenix.content.EldritchMonumentBlockEntity;
import vellenix.content.TCEldritch;

public class EldritchMonumentRenderer implements BlockEntityRenderer<EldritchMonumentBlockEntity> {
    private static final ResourceLocation VOID_BACKING = ResourceLocation.parse("thaumcraft:textures/misc/particlefield32.png");

    public EldritchMonumentRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(EldritchMonumentBlockEntity monument, float partialTick, com.mojang.blaze3d.vertex.PoseStack stack, net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight, int overlay) {
        // Returns without drawing when the block state no longer holds a monument block.
        if(!(monument.m_58900_().m_60734_() instanceof EldritchMonumentBlock block))return;
        boolean outer = monument.m_58904_() != null && monument.m_58904_().m_46472_().equals(TCEldritch.OUTER_LANDS);
        // Obelisks with a level sample light from LevelRenderer at the position offset by
        // m_6630_(5); all other cases keep the packed light they were given.
        int light = block.kind() == EldritchMonumentBlock.Kind.OBELISK && monument.m_58904_() != null ? LevelRenderer.m_109541_(monument.m_58904_(), monument.m_58899_().m_6630_(5)) : packedLight;
        draw(block.kind(), outer, monument.eyes(), monument.m_58899_(), partialTick, stack, buffers, light, overlay);
    }

    /** Draws a monument body; worldPos may be null when no placed block backs the drawing. */
    public static void draw(EldritchMonumentBlock.Kind kind, boolean outer, int eyes,
            net.minecraft.core.BlockPos worldPos, float partialTick, com.mojang.blaze3d.vertex.PoseStack stack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
        // Outer Lands monuments use the second cap texture.
        String cap = outer ? "obelisk_cap_2" : kind == EldritchMonumentBlock.Kind.ALTAR ? "obelisk_cap_altar" : "obelisk_cap";
        // Obelisk and segment share one shaft layout; worldPos only turns on hover and the active
        // Eldritch field.
        if(kind == EldritchMonumentBlock.Kind.OBELISK || kind == EldritchMonumentBlock.Kind.SEGMENT) {
            Entity viewer = Minecraft.m_91087_().m_91288_();
            // Age is the viewing entity's tick count plus the partial tick, or zero with no
            // viewer.
            float age = viewer == null ? 0 : viewer.f_19797_ + partialTick;
            // Hover swings between 0 and .2 blocks: age 0 gives .1, and age near 15.7 (sin = 1)
            // gives .2; a null worldPos pins it to 0.
            float hover = worldPos == null ? 0 : (float)Math.sin(age / 10f) * .1f + .1f;
            // The field counts as active only while m_20275_ from the viewer to the block centre
            // is under 512.
            boolean active = worldPos != null && viewer != null
                    && viewer.m_20275_(worldPos.m_123341_() + .5, worldPos.m_123342_() + .5, worldPos.m_123343_() + .5) < 512;
            // Opaque gray particle-field backing spanning the three-block shaft between its caps.
            drawVoidBacking(stack, buffers, hover, overlay);
            // The planes span 1 + hover to 4 + hover in height, matching the shaft between the
            // caps; a null worldPos falls back to BlockPos.f_121853_.
            for(var side : new net.minecraft.core.Direction[]{net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH,
                    net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST}) {
                // Offset the Eldritch field slightly from the tiled backing so the two don't z-fight.
                EldritchPlanes.draw(worldPos == null ? net.minecraft.core.BlockPos.f_121853_ : worldPos, side,
                        side.m_122421_() == net.minecraft.core.Direction.AxisDirection.POSITIVE ? .99f : .01f,
                        0, 1, 1 + hover, 4 + hover, active, partialTick, stack, buffers);
            }
            // Stretch the side texture over the full three-block shaft.
            var side = ResourceLocation.parse("thaumcraft:textures/models/" + (outer ? "obelisk_side_2" : "obelisk_side") + ".png");
            // Each face is turned by face × 90 degrees about the vertical and pushed out to z =
            // -.5, so the four quads form the shaft walls.
            stack.m_85836_();
            stack.m_85837_(.5, 1 + hover, .5);
            for(int face = 0; face < 4; face++) {
                stack.m_85836_();
                stack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(face * 90));
                stack.m_85837_(0, 0, -.5);
                var out = buffers.m_6299_(net.minecraft.client.renderer.RenderType.m_110473_(side));
                var pose = stack.m_85850_();
                // Each entry holds x, y, u, v: a one-wide, three-tall quad whose texture is
                // stretched once over the full height.
                float[][] vertices = {{-.5f, 3, 0, 1}, {.5f, 3, 1, 1}, {.5f, 0, 1, 0}, {-.5f, 0, 0, 0}};
                for(var v : vertices)out.m_252986_(pose.m_252922_(), v[0], v[1], 0).m_85950_(1, 1, 1, 1)
                        .m_7421_(v[2], v[3]).m_86008_(overlay).m_85969_(light).m_252939_(pose.m_252943_(), 0, 0, -1).m_5752_();
                stack.m_85849_();
            }
            stack.m_85849_();
            // Caps face opposite ways (90 and -90 degrees) and sit at the shaft's bottom and top.
            cap(cap, 1 + hover, 90, stack, buffers, light, overlay);
            cap(cap, 4 + hover, -90, stack, buffers, light, overlay);
        // Other kinds: a single cap with eyes set into its sides.
        } else {
            // Eyes are drawn in 90-degree steps, so an eye count of 0 draws no eyes.
            cap(cap, 0, -90, stack, buffers, light, overlay);
            stack.m_85836_();
            stack.m_85837_(.5, 0, .5);
            for(int eye = 0; eye < eyes; eye++) {
                stack.m_85836_();
                stack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(eye * 90));
                // .46 out puts each eye just inside the half-block edge, .2 up from the cap base.
                stack.m_85837_(.46, .2, 0);
                // Turn the eye to face outward, tilted back slightly.
                stack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(90));
                stack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-18));
                framedItem(TCEldritch.ELDRITCH_EYE.get().m_7968_(), stack, buffers, light, overlay);
                stack.m_85849_();
            }
            stack.m_85849_();
        }
    }

    /**
     * Draws four inward-facing quads at half-width .488, just inside the .5 side texture, so the
     * side texture stays in front of it.
     */
    private static void drawVoidBacking(com.mojang.blaze3d.vertex.PoseStack stack,
            net.minecraft.client.renderer.MultiBufferSource buffers, float hover, int overlay) {
        // Uses the m_110446_ render type with the particle-field texture, separate from the side
        // texture's type.
        var out = buffers.m_6299_(net.minecraft.client.renderer.RenderType.m_110446_(VOID_BACKING));
        stack.m_85836_();
        stack.m_85837_(.5, 1 + hover, .5);
        for(int face = 0; face < 4; face++) {
            var pose = stack.m_85850_();
            float side = .488f;
            // Vertex order is top-left, top-right, bottom-right, bottom-left; v runs 0 to 3,
            // giving one texture span per block of height.
            for(int i = 0; i < 4; i++) {
                boolean right = i == 1 || i == 2;
                boolean top = i < 2;
                // The fixed light 15728880 and grey 84 ignore the light argument, so the backing
                // looks the same in any lighting.
                out.m_252986_(pose.m_252922_(), right ? side : -side, top ? 3 : 0, -side)
                        .m_6122_(84, 84, 84, 255).m_7421_(right ? 1 : 0, top ? 0 : 3)
                        .m_86008_(overlay).m_85969_(15728880)
                        .m_252939_(pose.m_252943_(), 0, 0, -1).m_5752_();
            }
            // Rotations build up without a push per face, so after four they have made a full turn
            // and the final pop undoes them all.
            stack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(90));
        }
        stack.m_85849_();
    }

    /**
     * Only the texture varies by material; the mesh is always the obelisk cap mesh, placed at
     * height y and turned about the x axis.
     */
    private static void cap(String material, float y, float xRotation, com.mojang.blaze3d.vertex.PoseStack stack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
        stack.m_85836_();
        stack.m_85837_(.5, y, .5);
        stack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(xRotation));
        EldritchMeshes.draw("obelisk_cap", "Cap", stack, buffers,
                net.minecraft.client.renderer.RenderType.m_110473_(ResourceLocation.parse("thaumcraft:textures/models/" + material + ".png")),
                light, overlay, 1);
        stack.m_85849_();
    }

    /**
     * Lifts the item .125 and halves its size before drawing it with no display context.
     */
    static void framedItem(net.minecraft.world.item.ItemStack item, com.mojang.blaze3d.vertex.PoseStack stack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
        stack.m_85836_();
        stack.m_85837_(0, .125, 0);
        stack.m_85841_(.5f, .5f, .5f);
        Minecraft.m_91087_().m_91291_().m_269128_(item, net.minecraft.world.item.ItemDisplayContext.NONE,
                light, overlay, stack, buffers, Minecraft.m_91087_().f_91073_, 0);
        stack.m_85849_();
    }
}
