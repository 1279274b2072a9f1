/*
 * DEFAULT returns the colour masked to 24 bits; DARK scales all three channels by the same factor,
 * MAX_LUMA over luma, when luma exceeds MAX_LUMA, which keeps the ratios between channels.
 */
package vellenix.client;

/**
 * How an aspect's name is tinted in book text. DARK keeps the hue but darkens light colours so
 * they stay readable on the parchment of the book.
 */
public enum AspectTextColorMode {
    DEFAULT,
    DARK;

    /** Brightest luma DARK lets through, out of 255. */
    private static final int MAX_LUMA = 110;

    public int color(int aspectRgb) {
        // Masking drops any alpha byte, so both modes return plain 0xRRGGBB.
        int rgb = aspectRgb & 0xFFFFFF;
        if (this == DEFAULT) return rgb;
        int red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
        // Rec. 601 luma; for example white (255) is scaled by 110 / 255 to 0x6E6E6E.
        int luma = (red * 299 + green * 587 + blue * 114) / 1000;
        if (luma <= MAX_LUMA) return rgb;
        return scale(red, luma) << 16 | scale(green, luma) << 8 | scale(blue, luma);
    }

    private static int scale(int channel, int luma) {
        // Only reached with luma above 110, so the divisor is never zero and the channel only
        // shrinks.
        return channel * MAX_LUMA / luma;
    }
}
