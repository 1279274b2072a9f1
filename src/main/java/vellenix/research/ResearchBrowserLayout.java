/*
 * Sizes the research browser frame and places category tabs around it. of picks the frame for the
 * GUI size, and the tab methods map a tab index to a column and a row within its page of tabs.
 */
package vellenix.research;

/**
 * The research browser's frame size and tab placement. The frame keeps 16 pixels left and right
 * and 17 above and below around the viewport; category tabs, 24 pixels square, stack down the left
 * side first and then the right, rows() tabs a side.
 */
public record ResearchBrowserLayout(int width, int height) {
    private static final int NORMAL_WIDTH = 256, NORMAL_HEIGHT = 230;
    /** The classic 256x230 frame with its 224x196 viewport. */
    public static final ResearchBrowserLayout NORMAL = new ResearchBrowserLayout(NORMAL_WIDTH, NORMAL_HEIGHT);
    private static final int TAB = 24;
    private static final int TAB_TOP = 7;
    /** Room kept beside a maximum frame: a tab column and 4 pixels on each side, 4 above and below. */
    private static final int SIDE_MARGIN = TAB + 4;
    private static final int EDGE_MARGIN = 4;

    public ResearchBrowserLayout {
        // Smaller frames are refused, so every layout's viewport is at least 224x196.
        if (width < NORMAL_WIDTH || height < NORMAL_HEIGHT) throw new IllegalArgumentException("Browser smaller than the classic frame");
    }

    /**
     * The maximum frame fills the GUI but never shrinks below the classic one; a screen too small
     * to grow it gives NORMAL. E.g. a 427x240 GUI gives 371x232.
     */
    public static ResearchBrowserLayout of(int guiWidth, int guiHeight, boolean maximum) {
        if (!maximum) return NORMAL;
        int width = Math.max(NORMAL_WIDTH, guiWidth - 2 * SIDE_MARGIN);
        int height = Math.max(NORMAL_HEIGHT, guiHeight - 2 * EDGE_MARGIN);
        // The shared NORMAL instance is returned when nothing grew, so an unmaximised and an
        // ungrown layout are the same object.
        return width == NORMAL_WIDTH && height == NORMAL_HEIGHT ? NORMAL : new ResearchBrowserLayout(width, height);
    }

    public int viewportWidth() { return width - 32; }

    public int viewportHeight() { return height - 34; }

    /** Tabs a side: as many as fit below the first tab's top, at least one. NORMAL holds 9. */
    public int rows() { return Math.max(1, (height - TAB_TOP) / TAB); }

    /**
     * With NORMAL's 9 rows, a page holds 18 tabs. Index 10 falls in the right column at y = 7 +
     * (10 % 9) * 24 = 31, and index 20 wraps to 2 on the next page, back on the left at y = 55.
     */
    public int tabsPerPage() { return rows() * 2; }

    /** Left tabs stand just outside the frame's left edge, right tabs just outside its right edge. */
    public int tabX(int index) { return Math.floorMod(index, tabsPerPage()) < rows() ? -TAB : width; }

    /** Index counts within one page of tabs; the right column starts again at the top. */
    public int tabY(int index) { return TAB_TOP + Math.floorMod(index, tabsPerPage()) % rows() * TAB; }
}
