/*
 * Renders an alembic block entity from a grouped OBJ mesh that is loaded on first use and shared
 * by all instances. On top of the mesh it adds a label showing the filter aspect's icon and a
 * small box-model nozzle toward each connected side. Neighbor facts are recomputed at most every
 * 10 game ticks and cached in the block entity's client fields, so most frames read no neighbors.
 * These facts are what sits below and which sides lead to an essentia transport. reload drops the
 * mesh so the next render reads it again, and itemRenderer reuses the same drawing for the item
 * form through a dummy block entity.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.AlembicBlock;
import vellenix.content.AlembicBlockEntity;
import vellenix.content.EssentiaTransport;
import vellenix.content.EssentiaTubeBlockEntity;
import vellenix.content.EssentiaTubeFlow;
import vellenix.content.TCArcane;

public class AlembicRenderer implements BlockEntityRenderer<AlembicBlockEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:models/alembic.obj");
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/alembic.png");
    private static final ResourceLocation BORE = ResourceLocation.parse("thaumcraft:textures/models/bore.png");
    private static final ResourceLocation LABEL = ResourceLocation.parse("thaumcraft:textures/models/label.png");
    private static final RenderType ALEMBIC_RT = RenderType.m_110458_(TEXTURE);
    private static final RenderType BORE_RT = RenderType.m_110446_(BORE);
    /**
     * Index i here is bit i of clientNozzleMask; the loop that builds the mask and the loop that
     * draws nozzles both walk this array, so their bits agree.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Shared by every renderer; null means not loaded yet, and it is set by the first render after
     * startup or reload.
     */
    private static GroupedObjMesh mesh;
    /**
     * Built once by itemRenderer and reused afterward.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;
    /**
     * A tube and a rim cube, both posed 8 units up, cut from a 128x64 texture and drawn with the
     * bore texture.
     */
    private final ModelPart nozzle;

    /**
     * context is never read, which lets itemRenderer pass null.
     */
    public AlembicRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition nozzleMesh = new MeshDefinition();
        PartDefinition nozzleRoot = nozzleMesh.m_171576_();
        nozzleRoot.m_171599_("tube", CubeListBuilder.m_171558_().m_171514_(106, 42)
                .m_171481_(2.5f, -2, -2, 5, 4, 4), PartPose.m_171419_(0, 8, 0));
        nozzleRoot.m_171599_("rim", CubeListBuilder.m_171558_().m_171514_(106, 51)
                .m_171481_(7, -2.5f, -2.5f, 1, 5, 5), PartPose.m_171419_(0, 8, 0));
        nozzle = LayerDefinition.m_171565_(nozzleMesh, 128, 64).m_171564_();
    }

    /**
     * Only clears the cached mesh; the manager is not used, since loading happens lazily in the
     * render method.
     */
    public static void reload(ResourceManager manager) {
        mesh = null;
    }

    /**
     * Yaw for the facing: WEST 0, SOUTH 90, EAST 180, NORTH 270; any other direction falls to 0.
     */
    @SuppressWarnings("UnreachableCode")
    private static int rotation(Direction direction) {
        return switch (direction) {
            case NORTH -> 270;
            case EAST -> 180;
            case SOUTH -> 90;
            case WEST -> 0;
            default -> 0;
        };
    }

    @Override
    public void m_6922_(AlembicBlockEntity alembic, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int light, int overlay) {
        // A read failure is rethrown as IllegalStateException and mesh stays null, so the load is
        // tried again on a later render.
        if (mesh == null) {
            try (InputStreamReader reader = new InputStreamReader(
                    Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_(), StandardCharsets.UTF_8)) {
                mesh = GroupedObjMesh.read(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read alembic model", e);
            }
        }
        Level level = alembic.m_58904_();
        if (level != null) {
            long now = level.m_46467_();
            // Recompute when never stamped, when the game time went backwards, or after 10 ticks.
            // E.g. stamped at 100, the next refresh happens at time 110.
            if (alembic.clientRenderStamp == Long.MIN_VALUE || now < alembic.clientRenderStamp
                    || now - alembic.clientRenderStamp >= 10) {
                BlockState below = level.m_8055_(alembic.m_58899_().m_7495_());
                // Kind codes: 2 means another alembic below, 1 an alchemy furnace, and 0 anything
                // else.
                alembic.clientBelowKind = below.m_60713_(TCArcane.ALEMBIC.get()) ? (byte) 2
                        : below.m_60713_(TCArcane.ALCHEMY_FURNACE.get()) ? (byte) 1 : (byte) 0;
                byte mask = 0;
                // Bit i is set when the alembic can output that way, the adjacent position passes
                // the level check, and the neighbor is an essentia transport connectable from the
                // opposite side. A tube neighbor counts only when its flow kind is BUFFER.
                for (int i = 0; i < DIRECTIONS.length; i++) {
                    Direction direction = DIRECTIONS[i];
                    if (!alembic.canOutput(direction)) {
                        continue;
                    }
                    BlockPos adjacent = alembic.m_58899_().m_121945_(direction);
                    if (!level.m_46805_(adjacent)) {
                        continue;
                    }
                    BlockEntity neighbor = level.m_7702_(adjacent);
                    if ((!(neighbor instanceof EssentiaTubeBlockEntity tube)
                            || tube.flow().kind() == EssentiaTubeFlow.Kind.BUFFER)
                            && neighbor instanceof EssentiaTransport transport
                            && transport.connectable(direction.m_122424_())) {
                        mask |= 1 << i;
                    }
                }
                alembic.clientNozzleMask = mask;
                // Stamping after both caches are written means the next 9 ticks reuse them.
                alembic.clientRenderStamp = now;
            }
        }
        VertexConsumer vertices = TCRenderTypes.buffer(buffer, ALEMBIC_RT);
        pose.m_85836_();
        // The outer push centers on the block and wraps the mesh and label; the inner push adds
        // the mesh's -90 tilt and facing, which the label does not use.
        pose.m_85837_(0.5, 0, 0.5);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(-90));
        if (level == null) {
            // With no level there is no neighbor or facing information, so only the legs are
            // shown, nudged along the tilted axis.
            pose.m_85837_(0, 0, -0.4);
            draw("Legs", pose, vertices, light, overlay);
        } else {
            pose.m_252781_(Axis.f_252403_.m_252977_(rotation(alembic.facing())));
            // Over a furnace or another alembic the main tube shows; over
            // another alembic the small tube takes the place of the legs
            if (alembic.clientBelowKind != 0) {
                draw("TubeMain", pose, vertices, light, overlay);
            }
            // Over an alembic the small tube replaces the legs; over a furnace or anything else
            // the legs stay.
            draw(alembic.clientBelowKind == 2 ? "TubeSmall" : "Legs", pose, vertices, light, overlay);
        }
        draw("Pot", pose, vertices, light, overlay);
        draw("Panel", pose, vertices, light, overlay);
        // Pops the mesh-only transforms, back to the centered frame the label builds on.
        pose.m_85849_();
        // label on the panel with the filter aspect's icon
        if (alembic.filter() != null) {
            pose.m_85836_();
            // The label turns by 90 plus the facing yaw; e.g. facing WEST gives 90 degrees.
            pose.m_252781_(Axis.f_252436_.m_252977_(90 + rotation(alembic.facing())));
            pose.m_85837_(0, 0.468, -0.409);
            ClientFocusEffects.quad(TCRenderTypes.buffer(buffer, TCRenderTypes.softTranslucent(LABEL)),
                    pose.m_85850_().m_252922_(), 0.135f, 1, 0, 0, 1, 1, 1, 1, 1, light);
            // icon just in front of the label
            pose.m_85837_(0, 0, -0.001);
            pose.m_252781_(Axis.f_252403_.m_252977_(180));
            // The icon quad is smaller than the label (0.104 vs 0.135) and drawn with dark, partly
            // transparent color arguments.
            ClientFocusEffects.quad(TCRenderTypes.buffer(buffer,
                    TCRenderTypes.softTranslucent(alembic.filter().texture())),
                    pose.m_85850_().m_252922_(), 0.104f, 1, 1, 0, 0, 0.1f, 0.1f, 0.1f, 0.8f, light);
            pose.m_85849_();
        }
        // Matches the first push, leaving the caller's pose as it was before the nozzles.
        pose.m_85849_();
        // a nozzle toward each connected side
        if (level != null && alembic.clientNozzleMask != 0) {
            VertexConsumer boreVertices = TCRenderTypes.buffer(buffer, BORE_RT);
            for (int i = 0; i < DIRECTIONS.length; i++) {
                if ((alembic.clientNozzleMask & (1 << i)) == 0) {
                    continue;
                }
                Direction direction = DIRECTIONS[i];
                pose.m_85836_();
                // Each nozzle starts from the block center. UP shifts another half block and turns
                // 90 degrees; other sides use the switch yaw, where EAST and DOWN both get 0.
                pose.m_85837_(0.5, 0, 0.5);
                if (direction == Direction.UP) {
                    pose.m_85837_(0.5, 0.5, 0);
                    pose.m_252781_(Axis.f_252403_.m_252977_(90));
                } else {
                    pose.m_252781_(Axis.f_252436_.m_252977_(switch (direction) {
                        case WEST -> 180;
                        case NORTH -> 90;
                        case SOUTH -> 270;
                        default -> 0;
                    }));
                }
                nozzle.m_104301_(pose, boreVertices, light, overlay);
                pose.m_85849_();
            }
        }
    }

    private static void draw(String group, PoseStack pose, VertexConsumer vertices, int light, int overlay) {
        // Relies on mesh being non-null, which holds because it is only called from the render
        // method after loading.
        mesh.drawGroup(group, pose, vertices, light, overlay, 1, 1, 1);
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(
                    Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                // The item renderer owns a separate AlembicRenderer built with a null context,
                // which its constructor ignores.
                final AlembicRenderer renderer = new AlembicRenderer(null);
                AlembicBlockEntity dummy;

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext transforms, PoseStack pose,
                                      MultiBufferSource buffer, int light, int overlay) {
                    // The dummy is made once with the origin position and the alembic's default
                    // state, then reused for every item draw.
                    if (dummy == null) {
                        dummy = new AlembicBlockEntity(BlockPos.f_121853_,
                                TCArcane.ALEMBIC.get().m_49966_());
                    }
                    pose.m_85836_();
                    // Lifts the model half a block before the shared block render runs.
                    pose.m_85837_(0, 0.5, 0);
                    renderer.m_6922_(dummy, 0, pose, buffer, light, overlay);
                    pose.m_85849_();
                }
            };
        }
        return itemRenderer;
    }
}
