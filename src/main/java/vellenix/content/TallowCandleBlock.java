/*
 * Defines a light-giving block with one instance per dye colour; the constructor checks the colour
 * index, and color() returns it for lookups into COLORS.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A tallow candle in one of the sixteen dye colours (by dye id); it gives light, and a research table near it is offered ordo. */
public class TallowCandleBlock extends Block {
    /** Each candle's colour as RGB, by dye id: the game's text colours of the dyes, which golem colour markers show too. */
    public static final int[] COLORS = {0xFFFFFF, 0xFF681F, 0xFF00FF, 0x9AC0CD, 0xFFFF00, 0xBFFF00, 0xFF69B4, 0x808080, 0xD3D3D3, 0x00FFFF, 0xA020F0, 0x0000FF, 0x8B4513, 0x00FF00,
            0xFF0000, 0x000000};
    /**
     * Index into COLORS, kept in 0..15 by the constructor.
     */
    private final int color;

    public TallowCandleBlock(int color) {
        // Every state gives light level 14; m_60910_ is applied to the same properties before the
        // light level is set.
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60953_(state -> 14));
        // Checked here so that COLORS[color()] can never go out of bounds: 16 or -1 throws instead
        // of building a block.
        if (color < 0 || color > 15) throw new IllegalArgumentException("Candle colour must be 0 to 15, not " + color);
        this.color = color;
    }

    /** The dye id of the candle's colour. */
    public int color() { return color; }
}
