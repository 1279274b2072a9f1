/*
 * Draws essentia tube block entities in the world and as items. m_6922_ builds each frame from
 * three connection bitmasks, which are cached on the tube and recomputed at most every 10 game
 * ticks. It then draws one arm per connected axis, a centre piece chosen by flow kind, the valve
 * stem and handle, the renderAttachments hook, and the one-way or buffer markers, in that order.
 * Every box goes through cube(), which keeps each drawn box inside its block and reuses baked
 * quads from a static cache that reload empties. itemRenderer wraps the same code around
 * level-less dummy block entities, so the item path runs because the level is null.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.BellowsBlockEntity;
import vellenix.content.EssentiaJarBlockEntity;
import vellenix.content.EssentiaTransport;
import vellenix.content.EssentiaTubeBlock;
import vellenix.content.EssentiaTubeBlockEntity;
import vellenix.content.EssentiaTubeFlow;
import vellenix.content.EssentiaTubeItem;

import thaumcraft.api.transport.EssentiaConnections;

/**
 * Renders essentia tubes from cached baked cubes, plus the valve
 * handle, one-way markers and buffer choke markers.
 */
public class EssentiaTubeRenderer implements BlockEntityRenderer<EssentiaTubeBlockEntity> {

    /**
     * Texture behind VALVE_RT, used by every rod draw (valve stem and markers).
     */
    private static final ResourceLocation VALVE = ResourceLocation.parse("thaumcraft:textures/models/valve.png");
    /** the valve handle's item model. */
    private static final ResourceLocation HANDLE = ResourceLocation.parse("thaumcraft:item/pipe_valve_handle");
    /**
     * Cutout type on the same atlas cube() takes its sprites from, so the cached quads' UVs match
     * the bound texture.
     */
    private static final net.minecraft.client.renderer.RenderType CUTOUT_ATLAS =
            net.minecraft.client.renderer.RenderType.m_110452_(
                    net.minecraft.world.inventory.InventoryMenu.f_39692_);
    private static final net.minecraft.client.renderer.RenderType VALVE_RT =
            net.minecraft.client.renderer.RenderType.m_110458_(VALVE);

    /**
     * Cached once so the per-frame loops don't copy the values() array.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Indexed by m_122411_(), the same index that sets each direction's mask bit; each entry is a
     * 1.5707964 rad quarter turn about the vector made of the direction's three components.
     */
    private static final org.joml.Quaternionf[] ORIENT_QUATS = new org.joml.Quaternionf[6];
    static {
        for (Direction d : DIRECTIONS) {
            ORIENT_QUATS[d.m_122411_()] = new org.joml.Quaternionf()
                    .rotationAxis(1.5707964f, d.m_122429_(), d.m_122430_(), d.m_122431_());
        }
    }

    /**
     * Identity map from tube block to a stack of that block, filled the first time a valve of that
     * block is drawn.
     */
    private static final Map<net.minecraft.world.level.block.Block, net.minecraft.world.item.ItemStack> HANDLE_STACKS =
            new IdentityHashMap<>();

    /** keeps the cubes of subclasses, which may resolve textures
     *  differently, apart in the shared cache. */
    private final String keyPrefix = getClass().getName() + ":";

    /**
     * Cache key: prefixed texture name plus the min (x,y,z) and max (X,Y,Z) corners in pixels; the
     * record compares floats by value, so equal boxes share quads.
     */
    private record Box(String texture, float x, float y, float z, float X, float Y, float Z) {}
    /**
     * Static, so all renderer instances share it, including the one inside itemRenderer.
     */
    private static final Map<Box, List<BakedQuad>> CUBES = new HashMap<>();

    private static final net.minecraft.client.renderer.block.model.FaceBakery BAKERY =
            new net.minecraft.client.renderer.block.model.FaceBakery();

    /**
     * Drops every baked box so the next draws rebake against the current sprites; manager is not
     * read.
     */
    public static void reload(net.minecraft.server.packs.resources.ResourceManager manager) {
        CUBES.clear();
    }

    private final ModelPart rod;                      // the 2px cube for stems and markers

    /**
     * context is never read, which lets itemRenderer pass null; the rod is a single 2x2x2 cube
     * from (-1,2,-1) on a 64x32 texture at offset (0,10).
     */
    public EssentiaTubeRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("rod",
                CubeListBuilder.m_171558_().m_171514_(0, 10).m_171481_(-1.0f, 2.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                PartPose.f_171404_);
        rod = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    @Override
    public void m_6922_(EssentiaTubeBlockEntity tube, float partial, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // essentia-vent particles for this tube.
        EssentiaVentParticles.maintain(tube);
        EssentiaTubeFlow.Kind kind = tube.flow().kind();
        net.minecraft.world.level.Level world = tube.m_58904_();
        // A tube with no level is treated as the item view.
        boolean item = world == null;
        // White means no tint: cube() turns 0xFFFFFF into 1,1,1.
        int metal = 0xFFFFFF;
        // the arm texture by tube kind.
        String texture = kind == EssentiaTubeFlow.Kind.BUFFER ? "pipe_buffer"
                : kind == EssentiaTubeFlow.Kind.RESTRICTED ? "pipe_restrict" : "pipe_1";

        // neighbour connections are recomputed at most every 10 game
        // ticks and cached on the tube.
        byte connMask, extMask, neighborMask;
        boolean external;
        if (item) {
            // world-less: only the vertical arms show.
            connMask = (byte) ((1 << Direction.DOWN.m_122411_()) | (1 << Direction.UP.m_122411_()));
            extMask = 0; neighborMask = 0; external = false;
        } else {
            long gameTime = world.m_46467_();
            // Recompute when nothing is cached yet, when game time went below the stamp, or once
            // 10 ticks have passed: with a stamp of 100, ticks 100 to 109 reuse the masks and tick
            // 110 rebuilds them.
            if (tube.clientConnStamp == Long.MIN_VALUE
                    || gameTime < tube.clientConnStamp || gameTime - tube.clientConnStamp >= 10) {
                byte cm = 0, em = 0, nm = 0;
                boolean ext = false;
                for (int i = 0; i < DIRECTIONS.length; i++) {
                    Direction d = DIRECTIONS[i];
                    int bit = 1 << d.m_122411_();
                    net.minecraft.world.level.block.entity.BlockEntity te = tube.adjacent(d);
                    // The neighbour's face that touches this tube, which is what its connection
                    // checks are asked about.
                    Direction onFace = d.m_122424_();
                    boolean link = te != null
                            && EssentiaConnections.connects(te, onFace, te instanceof EssentiaTransport)
                            && te instanceof EssentiaTransport et && et.connectable(onFace);
                    // Recorded even when this tube's own side is closed; the markers only need the
                    // neighbour to link.
                    if (link) nm |= bit;
                    // only a buffered tube lets a bellows on the
                    // adjacent wall dock a connector arm.
                    boolean bellowsDock = kind == EssentiaTubeFlow.Kind.BUFFER
                            && te instanceof BellowsBlockEntity bb && bb.facing() == onFace;
                    // An arm also needs this tube's own side to be connectable.
                    boolean c = tube.connectable(d) && (link || bellowsDock);
                    if (!c) continue;
                    cm |= bit;
                    // Any connected side not facing another tube gets the 6px extension.
                    if (!(te instanceof EssentiaTubeBlockEntity)) em |= bit;
                    // Jars and non-buffer tubes keep the slim joint; any other connected
                    // neighbour, including a buffer tube, forces the junction box.
                    if (!(te instanceof EssentiaJarBlockEntity) &&
                            (!(te instanceof EssentiaTubeBlockEntity et2) || et2.flow().kind() == EssentiaTubeFlow.Kind.BUFFER))
                        ext = true;
                }
                // Writes all four results and the stamp together, so the cached values always come
                // from one pass.
                tube.clientConnMask = cm; tube.clientExtMask = em;
                tube.clientNeighborMask = nm; tube.clientExternal = ext;
                tube.clientConnStamp = gameTime;
            }
            connMask = tube.clientConnMask; extMask = tube.clientExtMask;
            neighborMask = tube.clientNeighborMask; external = tube.clientExternal;
        }

        // one arm per connected axis; an arm into anything but
        // another tube reaches 6px past the block face.
        int axes = 0;
        // Bits 16 and 32 set the x range. Example: 16 set to a jar, 32 clear gives x from -6 to 9.
        // Both set to tubes gives 0 to 16. Only 32 set to a non-tube gives 7 to 22.
        boolean c4 = (connMask & 16) != 0, c5 = (connMask & 32) != 0;
        if (c4 || c5) {
            // Bounds past the block are split by cube() into pieces drawn in the neighbouring
            // block's space.
            cube(pose, buffers, light, overlay, texture, c4 ? ((extMask & 16) != 0 ? -6 : 0) : 7, 7, 7, c5 ? (16 + ((extMask & 32) != 0 ? 6 : 0)) : 9, 9, 9, metal);
            // axes counts connected axes only; the slim joint below needs at least one.
            axes++;
        }
        // Bits 1 and 2 set the y range, in the same way as the x arm.
        boolean c0 = (connMask & 1) != 0, c1 = (connMask & 2) != 0;
        if (c0 || c1) {
            cube(pose, buffers, light, overlay, texture, 7, c0 ? ((extMask & 1) != 0 ? -6 : 0) : 7, 7, 9, c1 ? (16 + ((extMask & 2) != 0 ? 6 : 0)) : 9, 9, metal);
            axes++;
        }
        // Bits 4 and 8 set the z range.
        boolean c2 = (connMask & 4) != 0, c3 = (connMask & 8) != 0;
        if (c2 || c3) {
            cube(pose, buffers, light, overlay, texture, 7, 7, c2 ? ((extMask & 4) != 0 ? -6 : 0) : 7, 9, 9, c3 ? (16 + ((extMask & 8) != 0 ? 6 : 0)) : 9, metal);
            axes++;
        }

        // Casing and core share one box, so only the second draw carries the filter tint.
        if (kind == EssentiaTubeFlow.Kind.FILTER) {
            // the filter casing, and its core tinted with the
            // filter's color (untinted without one).
            cube(pose, buffers, light, overlay, "pipe_filter", 5.5f, 5.5f, 5.5f, 10.5f, 10.5f, 10.5f, metal);
            cube(pose, buffers, light, overlay, "pipe_filter_core", 5.5f, 5.5f, 5.5f, 10.5f, 10.5f, 10.5f,
                    tube.flow().filter() == null ? metal : tube.flow().filter().color());
        } else if (kind == EssentiaTubeFlow.Kind.BUFFER) {
            // the buffer's larger central cube.
            cube(pose, buffers, light, overlay, texture, 4, 4, 4, 12, 12, 12, metal);
        } else if (kind != EssentiaTubeFlow.Kind.VALVE
                && (item || (axes != 0 && !external))) {
            // a slim joint in the item view and where the tube only
            // links to other tubes or jars.
            cube(pose, buffers, light, overlay,
                    kind == EssentiaTubeFlow.Kind.RESTRICTED ? texture : "pipe_3",
                    6.5f, 6.5f, 6.5f, 9.5f, 9.5f, 9.5f, metal);
        } else {
            // otherwise a larger junction box.
            cube(pose, buffers, light, overlay, "pipe_2", 6, 6, 6, 10, 10, 10, metal);
        }

        // In the world the one-way markers are drawn further down instead, and only when their
        // neighbour test passes.
        if (item && kind == EssentiaTubeFlow.Kind.ONEWAY) {
            // the item view shows the one-way marker along the vertical arms.
            cube(pose, buffers, light, overlay, "pipe_oneway", 6.984f, 1.6f, 6.984f, 9.016f, 14.4f, 9.016f, 0xFFFFFF);
        }

        // The valve turns -1.5 degrees per unit of rotation and sinks 0.12 block per 360 units. A
        // rotation of 360 gives -540 degrees and 0.12 down.
        if (kind == EssentiaTubeFlow.Kind.VALVE) {
            pose.m_85836_();
            // The item view fixes the valve to EAST because a dummy has no real facing to show.
            orient(pose, item ? Direction.EAST : tube.flow().facing());
            pose.m_252781_(Axis.f_252436_.m_252977_(-tube.rotation() * 1.5f));
            pose.m_252880_(0, -tube.rotation() / 360.0f * 0.12f, 0);
            // the stem, turned and lowered with the valve's rotation.
            rod.m_104301_(pose, buffers.m_6299_(VALVE_RT), light, overlay);

            // the handle item model, placed on the stem.
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            pose.m_85837_(0.0, 0.0, -0.275);
            pose.m_85841_(0.5f, 0.5f, 0.4f);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // The handle model is looked up by HANDLE and passed in explicitly, so the stack only
            // supplies the item for the draw.
            net.minecraft.client.resources.model.BakedModel model =
                    mc.m_91304_().getModel(HANDLE);
            // one cached stack per tube block.
            net.minecraft.world.level.block.Block tubeBlock = tube.m_58900_().m_60734_();
            net.minecraft.world.item.ItemStack cap =
                    HANDLE_STACKS.computeIfAbsent(tubeBlock, net.minecraft.world.item.ItemStack::new);
            mc.m_91291_().m_115143_(cap, net.minecraft.world.item.ItemDisplayContext.NONE,
                    false, pose, buffers, light, overlay, model);
            // Restores the pose saved before orient, so the later draws start from the block
            // origin again.
            pose.m_85849_();
        }

        // Runs after the centre and valve and before the markers; by default it draws nothing.
        renderAttachments(tube, partial, pose, buffers, light, overlay);

        if (!item && kind == EssentiaTubeFlow.Kind.ONEWAY) {
            // three flow markers along the facing, shown when a
            // neighbour sits on the opposite side.
            if ((neighborMask & (1 << tube.flow().facing().m_122424_().m_122411_())) != 0) {
                pose.m_85836_();
                orient(pose, tube.flow().facing());
                pose.m_85841_(1.1f, 0.5f, 1.1f);
                pose.m_85837_(0.0, -0.5, 0.0);
                com.mojang.blaze3d.vertex.VertexConsumer buf = buffers.m_6299_(VALVE_RT);
                // Three bluish rods, each 0.25 block further along the flow, in the frame left by
                // orient and the scale.
                for (int i = 0; i < 3; i++) {
                    rod.m_104306_(pose, buf, light, overlay, 0.45f, 0.5f, 1.0f, 1.0f);
                    pose.m_85837_(0.0, -0.25, 0.0);
                }
                pose.m_85849_();
            }
        }
        if (!item && kind == EssentiaTubeFlow.Kind.BUFFER) {
            // a marker on each choked open side with a neighbour:
            // red when fully choked, blue otherwise.
            for (int i = 0; i < DIRECTIONS.length; i++) {
                Direction d = DIRECTIONS[i];
                // choke 1 draws blue and choke 2 draws red; a side that is closed, or that has no
                // linking neighbour, gets no marker.
                if (tube.flow().choke(d) > 0 && tube.flow().open(d)
                        && (neighborMask & (1 << d.m_122411_())) != 0) {
                    pose.m_85836_();
                    // Oriented to the opposite side, matching the one-way markers, which also
                    // orient by one side and test its opposite.
                    orient(pose, d.m_122424_());
                    pose.m_85841_(1.2f, 1.0f, 1.2f);
                    pose.m_85837_(0.0, -0.5, 0.0);
                    boolean closed = tube.flow().choke(d) == 2;
                    rod.m_104306_(pose, buffers.m_6299_(VALVE_RT), light, overlay,
                            closed ? 1.0f : 0.3f, 0.3f, closed ? 0.3f : 1.0f, 1.0f);
                    pose.m_85849_();
                }
            }
        }
    }

    /** override point: a texture under thaumcraft's namespace. */
    protected ResourceLocation textureId(String texture) {
        // For example "pipe_1" becomes thaumcraft:block/pipe_1 on the block atlas.
        return ResourceLocation.parse("thaumcraft:block/" + texture);
    }

    /** override point: face UVs for a texture; null lets the
     *  baker derive them from the box. */
    protected float[] textureUv(String texture) { return null; }

    /**
     * Override point called once per draw with the live pose; the default adds nothing.
     */
    protected void renderAttachments(EssentiaTubeBlockEntity source, float partial,
            PoseStack pose, MultiBufferSource buffers, int light, int overlay) {}

    /**
     * Moves to the block centre and leaves the pose there, without translating back, so callers
     * save the pose before calling and restore it after.
     */
    private static void orient(PoseStack pose, Direction d) {
        pose.m_85837_(0.5, 0.5, 0.5);
        // The first turn depends on the direction's axis: one case turns 90 degrees, the other
        // turns -90 and then 90 times a per-direction factor.
        if (d.m_122434_().m_122479_()) pose.m_252781_(Axis.f_252436_.m_252977_(90));
        else {
            pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            pose.m_252781_(Axis.f_252529_.m_252977_(90 * d.m_122430_()));
        }
        // Ends with the direction's own quarter turn from ORIENT_QUATS.
        pose.m_252781_(ORIENT_QUATS[d.m_122411_()]);
    }

    /** draws a box in pixel units from cached baked quads. parts
     *  reaching outside the block are split off recursively and
     *  drawn in the neighbouring block's space. */
    protected void cube(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
            String texture, float x, float y, float z, float X, float Y, float Z, int color) {
        // Each branch cuts one overhang at the block edge. It draws the inside part, then shifts
        // one block (16 px) and draws the rest in that block's coordinates. Example: x=-6, X=9
        // draws 0..9 here and 10..16 one block to -x. A box overhanging on two axes splits once
        // per axis, so every cached box lies within 0..16.
        if (x < 0) {
            cube(pose, buffers, light, overlay, texture, 0, y, z, X, Y, Z, color);
            pose.m_85836_();
            pose.m_252880_(-1.0f, 0, 0);
            cube(pose, buffers, light, overlay, texture, x + 16, y, z, 16, Y, Z, color);
            pose.m_85849_();
            return;
        }
        if (y < 0) {
            cube(pose, buffers, light, overlay, texture, x, 0, z, X, Y, Z, color);
            pose.m_85836_();
            pose.m_252880_(0, -1.0f, 0);
            cube(pose, buffers, light, overlay, texture, x, y + 16, z, X, 16, Z, color);
            pose.m_85849_();
            return;
        }
        if (z < 0) {
            cube(pose, buffers, light, overlay, texture, x, y, 0, X, Y, Z, color);
            pose.m_85836_();
            pose.m_252880_(0, 0, -1.0f);
            cube(pose, buffers, light, overlay, texture, x, y, z + 16, X, Y, 16, color);
            pose.m_85849_();
            return;
        }
        // Example: x=7, X=22 draws 7..16 here and 0..6 one block to +x.
        if (X > 16) {
            cube(pose, buffers, light, overlay, texture, x, y, z, 16, Y, Z, color);
            pose.m_85836_();
            pose.m_252880_(1.0f, 0, 0);
            cube(pose, buffers, light, overlay, texture, 0, y, z, X - 16, Y, Z, color);
            pose.m_85849_();
            return;
        }
        if (Y > 16) {
            cube(pose, buffers, light, overlay, texture, x, y, z, X, 16, Z, color);
            pose.m_85836_();
            pose.m_252880_(0, 1.0f, 0);
            cube(pose, buffers, light, overlay, texture, x, 0, z, X, Y - 16, Z, color);
            pose.m_85849_();
            return;
        }
        if (Z > 16) {
            cube(pose, buffers, light, overlay, texture, x, y, z, X, Y, 16, color);
            pose.m_85836_();
            pose.m_252880_(0, 0, 1.0f);
            cube(pose, buffers, light, overlay, texture, x, y, 0, X, Y, Z - 16, color);
            pose.m_85849_();
            return;
        }

        // The class-name prefix keeps subclasses whose textureId or textureUv differ from sharing
        // quads.
        Box key = new Box(keyPrefix + texture, x, y, z, X, Y, Z);
        // On a miss, all six faces are baked with the sprite from the block atlas and the UVs from
        // textureUv; null UVs let the baker take them from the box's bounds.
        List<BakedQuad> quads = CUBES.computeIfAbsent(key, k -> {
            ResourceLocation id = textureId(texture);
            TextureAtlasSprite sprite = Minecraft.m_91087_()
                    .m_91258_(net.minecraft.world.inventory.InventoryMenu.f_39692_).apply(id);
            java.util.EnumMap<Direction, net.minecraft.client.renderer.block.model.BlockElementFace> faces =
                    new java.util.EnumMap<>(Direction.class);
            for (Direction dir : Direction.values())
                faces.put(dir, new net.minecraft.client.renderer.block.model.BlockElementFace(
                        null, -1, "#tube", new net.minecraft.client.renderer.block.model.BlockFaceUV(textureUv(texture), 0)));
            org.joml.Vector3f origin = new org.joml.Vector3f(x, y, z);
            org.joml.Vector3f extent = new org.joml.Vector3f(X, Y, Z);
            new net.minecraft.client.renderer.block.model.BlockElement(origin, extent, faces, null, true);
            java.util.List<BakedQuad> out = new java.util.ArrayList<>(6);
            faces.forEach((dir, face) -> out.add(BAKERY.m_111600_(
                    origin, extent, face, sprite, dir,
                    net.minecraft.client.resources.model.BlockModelRotation.X0_Y0, null, true, id)));
            return out;
        });

        // tint the cached quads per draw.
        com.mojang.blaze3d.vertex.VertexConsumer out = buffers.m_6299_(CUTOUT_ATLAS);
        PoseStack.Pose last = pose.m_85850_();
        // The top byte is ignored. Example: 0x3366FF gives r 0.2, g 0.4, b 1.0.
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        for (int i = 0, len = quads.size(); i < len; i++)
            out.m_85987_(last, quads.get(i), r, g, b, light, overlay);
    }

    /**
     * Built lazily on first use and then reused for every tube item.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    /** a cached item renderer that draws each tube item through a
     *  world-less dummy block entity of its block. */
    public static net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer(
                    net.minecraft.client.Minecraft.m_91087_().m_167982_(),
                    net.minecraft.client.Minecraft.m_91087_().m_167973_()) {
                // The constructor never reads its context, so null is accepted here.
                final EssentiaTubeRenderer renderer = new EssentiaTubeRenderer(null);
                // One dummy per tube block, made by the block's own factory at the origin with its
                // default state; having no level, it takes the item branch in m_6922_.
                final Map<net.minecraft.world.level.block.Block, EssentiaTubeBlockEntity> dummies
                        = new IdentityHashMap<>();

                @Override
                public void m_108829_(net.minecraft.world.item.ItemStack stack,
                        net.minecraft.world.item.ItemDisplayContext ctx, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
                    // Stacks of any other item draw nothing.
                    if (stack.m_41720_() instanceof EssentiaTubeItem item) {
                        net.minecraft.world.level.block.Block block = item.m_40614_();
                        EssentiaTubeBlockEntity dummy = dummies.computeIfAbsent(block,
                                b -> (EssentiaTubeBlockEntity) ((EssentiaTubeBlock) b)
                                        .m_142194_(net.minecraft.core.BlockPos.f_121853_, b.m_49966_()));
                        // Partial tick 0: the item view has no interpolation to do.
                        renderer.m_6922_(dummy, 0, pose, buffers, light, overlay);
                    }
                }
            };
        }
        return itemRenderer;
    }
}
