/*
 * Places each non-empty block of a compound construction on a book page. Cells get projected
 * coordinates and a depth for back-to-front drawing. The extent of the whole projection then fixes
 * a single scale and page offset, and the base plate is placed relative to the bottom layer's
 * footprint.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An isometric view of a compound construction for a book page. Cells sit in the layout's own
 * unscaled space (x grows right-down, z left-down, y up), 16-pixel items 8 pixels apart across
 * and 4 down per step, layers 10 pixels apart. The whole is scaled to fit the 112 by 140 pixel
 * area under the page title and centred in it; the 128 by 88 base plate sits under the bottom
 * layer's middle.
 */
public final class ResearchCompoundLayout {
    private static final int AREA_WIDTH = 112, AREA_HEIGHT = 140, AREA_TOP = 20;
    private static final int BASE_WIDTH = 128, BASE_HEIGHT = 88;

    /** index is the cell's place in the compound's blocks; depth orders drawing, back to front. */
    public record Cell(int index, int x, int y, float depth) {
    }

    /** x and y place the scaled layout on the page; baseX and baseY are in the layout's space. */
    public record Layout(int x, int y, float scale, int baseX, int baseY, List<Cell> cells) {
    }

    private ResearchCompoundLayout() {
    }

    /**
     * Empty cells are left out. Example: a 1x1x1 construction is one cell at (0, 0), 16 pixels
     * square, drawn at scale 1 from (48, 82).
     */
    public static Layout of(ResearchPageRecipes.Compound compound) {
        ResearchPageRecipes.Blocks blocks = compound.blocks();
        int width = blocks.width(), height = blocks.height(), depth = blocks.depth();
        // The projection's left edge is the far-left column (x 0, z depth-1), its top the top layer's back corner.
        int left = -(depth - 1) * 8, top = -(height - 1) * 10;
        List<Cell> cells = new ArrayList<>();
        for (int y = 0; y < height; y++)
            for (int z = 0; z < depth; z++)
                for (int x = 0; x < width; x++) {
                    // Blocks are stored layer by layer, z rows within a layer, x fastest; with
                    // width 2 and depth 3, the cell at x 1, z 2, y 1 has index (1*3+2)*2+1 = 11.
                    int index = (y * depth + z) * width + x;
                    if (blocks.elements().get(index) instanceof ResearchPage.Empty) continue;
                    // Subtracting left and top moves the projection's corner to 0,0. Depth grows
                    // with x+z+y, so after the sort, cells further right, nearer or higher are
                    // drawn later.
                    cells.add(new Cell(index, (x - z) * 8 - left, (x + z) * 4 - y * 10 - top, (x + z + y) * 10.0F));
                }
        cells.sort(Comparator.comparingDouble(Cell::depth));
        // The spans cover the whole projection including the 16-pixel item: a construction 3 wide,
        // 2 high and 2 deep spans (2+1)*8+16 = 40 across and (2+1)*4+1*10+16 = 38 down.
        int spanX = (width - 1 + depth - 1) * 8 + 16;
        int spanY = (width - 1 + depth - 1) * 4 + (height - 1) * 10 + 16;
        // The scale never exceeds 1: small constructions keep natural size, and large ones shrink
        // by the tighter of the two area ratios.
        float scale = Math.min(1.0F, Math.min((float) AREA_WIDTH / spanX, (float) AREA_HEIGHT / spanY));
        int x = Math.round((AREA_WIDTH - spanX * scale) / 2);
        int y = AREA_TOP + Math.round((AREA_HEIGHT - spanY * scale) / 2);
        // The bottom layer's footprint is centred at the span's middle across and its diamond's middle down.
        int bottomMiddle = (height - 1) * 10 + ((width - 1 + depth - 1) * 4 + 16) / 2;
        // For the 1x1x1 example bottomMiddle is 8, so the plate sits at baseX 8-64 = -56 and baseY
        // 8-44 = -36.
        return new Layout(x, y, scale, spanX / 2 - BASE_WIDTH / 2, bottomMiddle - BASE_HEIGHT / 2, List.copyOf(cells));
    }
}
