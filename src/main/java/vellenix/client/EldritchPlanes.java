/*
 * Draws a parallax "depth" effect on one rectangular plane of a block. It emits fifteen textured
 * quads at the plane's corners. Each layer's texture coordinates come from projecting the camera's
 * line of sight onto a virtual layer behind the plane. The projections differ by depth, so the
 * layers slide against each other as the camera moves. The layer colours and rotations are fixed
 * once in the static block, and game time scrolls every layer together.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The eldritch field seen through a plane of a block: layers of particle field at growing depths
 * behind the plane, which slide against each other as the camera moves and drift with the game
 * time. An inactive plane draws nothing, leaving whatever backs it to show alone.
 */
public final class EldritchPlanes {
    private static final ResourceLocation FIELD = ResourceLocation.parse("thaumcraft:textures/misc/particlefield.png");
    /**
     * Index 0 is the deepest layer, at depth 15, and index 14 is the shallowest, at depth 1.
     */
    private static final Layer[] LAYERS = new Layer[15];

    static {
        // A fixed seed gives every client and run the same layer colours and angles.
        Random random = new Random(4_096L);
        // The random calls run in a fixed order per layer, so changing their order changes every
        // layer's look.
        for (int i = 0; i < LAYERS.length; i++) {
            // The deepest layer is the dimmest: 1/16 for the first (depth 15), 1/2 for the last (depth 1).
            float tint = 1.0F / (16 - i);
            // Each layer turns the texture by its own angle, so the layers do not line up.
            double angle = Math.toRadians(random.nextFloat() * 360.0F);
            // Before tinting, red runs from 0.5 to 0.9, green from 0 to 0.3 and blue from 0.7 to
            // 1.0.
            LAYERS[i] = new Layer(15 - i, Math.cos(angle), Math.sin(angle), (random.nextFloat() * 0.4F + 0.5F) * tint,
                    random.nextFloat() * 0.3F * tint, (random.nextFloat() * 0.3F + 0.7F) * tint);
        }
    }

    private EldritchPlanes() {}

    /**
     * Draws the plane facing side in the block-local frame of stack: it lies at depth (0 to 1) along
     * side's axis and spans u0 to u1 along the other horizontal axis (x for north and south, z for
     * east and west) and y0 to y1 up; for up and down, u runs along x and y along z. pos is where the
     * block stands in the world, from which the camera's parallax is measured.
     */
    public static void draw(BlockPos pos, Direction side, float depth, float u0, float u1, float y0, float y1,
            boolean active, float partialTick, PoseStack stack, MultiBufferSource buffers) {
        if (!active) return;
        Vec3 normal = Vec3.m_82528_(side.m_122436_());
        boolean vertical = side.m_122434_() == Direction.Axis.Y;
        // Up and down planes use z as their second axis, since y is their normal.
        Vec3 up = vertical ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 across = side.m_122434_() == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
        // The axis is taken with its sign removed, so depth is always measured from the block's
        // low corner. EAST and WEST at depth 0.5 both give (0.5, 0, 0).
        Vec3 plane = new Vec3(Math.abs(normal.f_82479_), Math.abs(normal.f_82480_), Math.abs(normal.f_82481_)).m_82490_(depth);
        Vec3[] corners = {corner(plane, across, up, u0, y0), corner(plane, across, up, u0, y1),
                corner(plane, across, up, u1, y1), corner(plane, across, up, u1, y0)};
        // Counter-clockwise as seen from outside, so the plane's front faces along side.
        if (up.m_82537_(across).m_82526_(normal) < 0) corners = new Vec3[] {corners[3], corners[2], corners[1], corners[0]};

        // Corners are block-local, and origin shifts them into world space to compare them with
        // the camera.
        Vec3 origin = Vec3.m_82528_(pos);
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Only the distance along the normal counts, and it is the same for any corner of the
        // plane.
        double distance = Math.abs(origin.m_82549_(corners[0]).m_82546_(camera).m_82526_(normal));
        // Without a level the scroll uses time 0 plus the partial tick. Otherwise (time mod 14000
        // + partial) / 5000 stays in [0, 2.8).
        var level = Minecraft.m_91087_().f_91073_;
        // Wraps every 700 s of game time, as the portable hole's field does.
        double scroll = ((level == null ? 0 : level.m_46467_() % 14_000L) + partialTick) / 5_000.0;
        Matrix4f matrix = stack.m_85850_().m_252922_();
        VertexConsumer out = TCRenderTypes.buffer(buffers, TCRenderTypes.runes(FIELD));
        // All layers write into one buffer, one quad per layer, in order from deepest to
        // shallowest.
        for (Layer layer : LAYERS) {
            // A camera on the plane itself would divide by zero, so the layer then lies flat on it.
            double ratio = distance < 0.00001 ? 1 : 1 + layer.depth / distance;
            // The ratio is 1 + depth / distance. With a camera 5 blocks away, the depth-15 layer
            // gets a ratio of 4 and the depth-1 layer 1.2.
            for (Vec3 corner : corners) {
                // Where the line from the camera through this corner meets the layer behind the plane.
                Vec3 seen = camera.m_82549_(origin.m_82549_(corner).m_82546_(camera).m_82490_(ratio));
                // The projected point's world coordinates along the plane's two axes become that
                // layer's texture position.
                double a = seen.m_82526_(across), b = seen.m_82526_(up);
                // Every layer uses the same four vertex positions, and only the colour and UV
                // differ. The UV is (a, b) turned by the layer's angle, scaled to one texture
                // repeat per 16 blocks, with the scroll added to v.
                out.m_252986_(matrix, (float) corner.f_82479_, (float) corner.f_82480_, (float) corner.f_82481_)
                        .m_85950_(layer.red, layer.green, layer.blue, 1.0F)
                        .m_7421_((float) ((a * layer.cos - b * layer.sin) * 0.0625), (float) ((a * layer.sin + b * layer.cos) * 0.0625 + scroll))
                        .m_85969_(0xF000F0)
                        .m_5752_();
            }
        }
    }

    private static Vec3 corner(Vec3 plane, Vec3 across, Vec3 up, float u, float y) {
        // plane + u·across + y·up, for example (0.5, 0, 0) + 0.25·z + 1·y on an EAST plane.
        return plane.m_82549_(across.m_82490_(u)).m_82549_(up.m_82490_(y));
    }

    /**
     * The depth is in blocks behind the plane, and the colours are already multiplied by the
     * layer's tint.
     */
    private record Layer(float depth, double cos, double sin, float red, float green, float blue) {
    }
}
