/*
 * Wraps a baked model so quads whose m_111305_() is 0 are returned as copies with raised packed
 * light, with the level set by the client glow percentage. Brightened copies are cached per source
 * quad and light level. A client tick handler records the percentage and calls m_109818_ on
 * f_91060_ when it changes, and color supplies a shard tint that shifts with the same percentage
 * for ENTROPY.
 */
package vellenix.client;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.content.ShardType;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class InfusedOreModel extends BakedModelWrapper<BakedModel> {

    /**
     * Each source quad maps to 16 slots, one per light level 0 to 15, filled lazily; each array is
     * locked while it is filled.
     */
    private final ConcurrentHashMap<BakedQuad, BakedQuad[]> litVeins = new ConcurrentHashMap<>();
    /**
     * -1 means no percentage has been seen yet, so the first tick records it without triggering a
     * refresh.
     */
    private static int previousPercent = -1;

    InfusedOreModel(BakedModel original) {
        super(original);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType layer) {
        List<BakedQuad> quads = originalModel.getQuads(state, side, rand, data, layer);
        int percent = TCConfig.CLIENT.infusedStoneGlowPercent.get();
        // Integer division maps the percentage onto 0 to 15, so 50 gives 7 and anything below 7
        // gives 0, which returns the original quads unchanged.
        int light = percent * 15 / 100;
        if (light == 0 || quads.isEmpty()) {
            return quads;
        }
        return quads.stream().map(quad -> quad.m_111305_() == 0 ? vein(quad, light) : quad).toList();
    }

    private BakedQuad vein(BakedQuad source, int light) {
        BakedQuad[] levels = litVeins.computeIfAbsent(source, quad -> new BakedQuad[16]);
        synchronized (levels) {
            if (levels[light] == null) {
                // The vertex data is cloned, so the source quad's array is never altered.
                int[] vertices = source.m_111303_().clone();
                for (int offset = IQuadTransformer.UV2; offset < vertices.length; offset += IQuadTransformer.STRIDE) {
                    int packed = vertices[offset];
                    // Keeps the upper 16 bits of each UV2 word and raises the lower 16 bits to at
                    // least light shifted left by 4, never lowering them; light 7 gives a floor of
                    // 112.
                    vertices[offset] = (packed & ~0xFFFF) | Math.max(packed & 0xFFFF, light << 4);
                }
                levels[light] = new BakedQuad(vertices, source.m_111305_(), source.m_111306_(), source.m_173410_(), false, false);
            }
            return levels[light];
        }
    }

    static int color(ShardType shard) {
        if (shard != ShardType.ENTROPY) {
            return shard.tint();
        }
        int percent = TCConfig.CLIENT.infusedStoneGlowPercent.get();
        // Red and blue scale with the percentage while green stays at 85: 0 gives 85 and 119, 50
        // gives 117 and 168, and 100 gives 149 and 217.
        return 0xFF000000 | (85 + 64 * percent / 100) << 16 | 85 << 8 | (119 + 98 * percent / 100);
    }

    @SubscribeEvent
    public static void refresh(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        int percent = TCConfig.CLIENT.infusedStoneGlowPercent.get();
        // Fires only on a real change after the first observed value, not on every tick.
        if (previousPercent != -1 && previousPercent != percent) {
            Minecraft.m_91087_().f_91060_.m_109818_();
        }
        previousPercent = percent;
    }
}
