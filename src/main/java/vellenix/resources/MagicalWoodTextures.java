/*
 * Builds recoloured wood textures for two woods by taking vanilla template textures and mapping
 * their colours onto ramps drawn from the original wood images. `generate` makes one generator and
 * calls `wood` twice. Decoded templates and vanilla palettes are cached on that generator, so the
 * second wood reuses them. `wood` derives a target `Palette` from the original planks, side and
 * top images, then runs `recolor` over each texture family; every result is PNG-encoded into the
 * output map. `recolor` maps each opaque pixel by its luminance rank in the matching vanilla ramp
 * to the same rank in the target ramp, leaving unchanged any pixel shared by all vanilla variants
 * or detected as metal. The stripped log side is produced first because the stripped top's border
 * samples its colours.
 */
package vellenix.resources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A generator instance lives for one `generate` call, so its two caches start empty each time.
 */
public final class MagicalWoodTextures {
    /**
     * Prefix of every key written to the output map; `write` appends ".png".
     */
    static final String OUTPUT = "assets/thaumcraft/textures/";
    /**
     * Prefix for keys looked up in the original map, before ".png" is appended.
     */
    private static final String ORIGINAL = "assets/thaumcraft/textures/blocks/";
    /**
     * Vanilla wood kinds whose templates are compared pixel by pixel when `recolor` is asked to
     * keep shared pixels.
     */
    private static final List<String> VARIANTS = List.of("oak", "spruce", "birch", "jungle",
            "acacia", "dark_oak", "mangrove", "cherry");

    /**
     * Selects which ramp of a `Palette` a pixel is mapped through.
     */
    private enum Part {
        PLANKS,
        BARK,
        INNER
    }

    /**
     * Chooses the template namespace, the per-pixel region split, hardware detection and the
     * output path in `recolor`.
     */
    private enum Surface {
        PLAIN, DOOR, BOARD, SIGN_ITEM, HANGING, DRAWER
    }

    /**
     * Three colour lists sorted by luminance, used both for a vanilla reference wood and for the
     * generated target wood.
     */
    private record Palette(List<Integer> planks, List<Integer> bark, List<Integer> inner) {
        List<Integer> get(Part part) {
            return switch (part) {
                case PLANKS -> planks;
                case BARK -> bark;
                case INNER -> inner;
            };
        }
    }

    @FunctionalInterface
    public interface Templates {
        /**
         * Returns null when the template does not exist; `template` records that as a cached null.
         */
        InputStream open(String namespace, String path) throws IOException;
    }

    private final Map<String, byte[]> original;
    private final Templates templates;
    private final Map<String, byte[]> output;
    /**
     * Keyed by "namespace:path"; a null value records a template already found missing, so it is
     * not opened again.
     */
    private final Map<String, BufferedImage> images = new HashMap<>();
    /**
     * Vanilla reference palettes per wood kind, built on first use by `vanilla`.
     */
    private final Map<String, Palette> families = new HashMap<>();

    private MagicalWoodTextures(
            Map<String, byte[]> original,
            Templates templates,
            Map<String, byte[]> output) {
        this.original = original;
        this.templates = templates;
        this.output = output;
    }

    /**
     * Any missing original image or required template throws `IOException`; entries written before
     * the failure stay in `output`.
     */
    public static void generate(
            Map<String, byte[]> original,
            Templates templates,
            boolean drawers,
            Map<String, byte[]> output)
            throws IOException {
        var generator = new MagicalWoodTextures(original, templates, output);
        // Greatwood takes its stripped templates from spruce and its board and door templates from
        // dark oak.
        generator.wood("greatwood", "spruce", "dark_oak", "dark_oak", drawers);
        generator.wood("silverwood", "birch", "birch", "mangrove", drawers);
    }

    private void wood(
            String name,
            String stripped,
            String boards,
            String door,
            boolean drawers)
            throws IOException {
        var great = name.equals("greatwood");
        BufferedImage top = original(name + "top");
        List<Integer> planks = ramp(original("planks_" + name));
        List<Integer> bark = ramp(original(name + "side"));
        // Greatwood's inner tones come from the interior (non-border) pixels of its top image;
        // silverwood reuses the upper part of its planks ramp.
        List<Integer> inner = great
                ? slice(ramp(top, false), 0.35, 0.95)
                : slice(planks, 0.4, 0.95);
        // For silverwood the darkest 12% of the bark ramp is dropped.
        var palette = new Palette(planks, great ? bark : slice(bark, 0.12, 1), inner);
        // Highlights exist only for greatwood; `tone` blends them into pixels brighter than the
        // vanilla ramp's top.
        List<Integer> highlights = great
                ? slice(inner, 0, 0.7)
                : List.of();

        // The returned side image is needed below, so this call must stay before the stripped top
        // loop.
        BufferedImage side = recolor(
                name,
                stripped,
                "block/stripped_%s_log",
                Surface.PLAIN,
                Part.INNER,
                palette,
                highlights,
                false);
        // The stripped log top keeps the original rings and only recolours the border with the stripped side tones.
        var strippedTop = new BufferedImage(
                top.getWidth(),
                top.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        // Only the top's border pixels, sorted by luminance, form the source ramp for the border
        // remap.
        List<Integer> edge = ramp(top, true);
        List<Integer> sideColors = ramp(side);
        for (int y = 0; y < top.getHeight(); y++) {
            for (int x = 0; x < top.getWidth(); x++) {
                int pixel = top.getRGB(x, y);
                // A border pixel whose luminance sits halfway up `edge` takes the colour halfway
                // up the stripped side's ramp; interior pixels are copied as they are.
                strippedTop.setRGB(x, y, border(top, x, y)
                        ? quantile(edge, sideColors, light(pixel))
                        : pixel);
            }
        }
        write("block/stripped_" + name + "_log_top", strippedTop);

        for (String path : List.of(
                "block/%s_door_top",
                "block/%s_door_bottom",
                "block/%s_trapdoor",
                "item/%s_door")) {
            // Doors and trapdoors do not keep shared pixels, so every non-transparent pixel that
            // is not metal is recoloured.
            recolor(
                    name,
                    door,
                    path,
                    Surface.DOOR,
                    Part.PLANKS,
                    palette,
                    highlights,
                    false);
        }
        // The sign texture splits into bark for the lower-left block and planks elsewhere; see the
        // `BOARD` case in `recolor`.
        recolor(
                name,
                boards,
                "entity/signs/%s",
                Surface.BOARD,
                Part.PLANKS,
                palette,
                highlights,
                false);
        recolor(
                name,
                boards,
                "item/%s_sign",
                Surface.SIGN_ITEM,
                Part.PLANKS,
                palette,
                highlights,
                true);
        for (String path : List.of(
                "entity/signs/hanging/%s",
                "gui/hanging_signs/%s",
                "item/%s_hanging_sign")) {
            // Hanging signs recolour stripped-log templates through the inner ramp, with metal
            // chains and fittings kept by `hardware`.
            recolor(
                    name,
                    stripped,
                    path,
                    Surface.HANGING,
                    Part.INNER,
                    palette,
                    highlights,
                    true);
        }
        for (String path : List.of(
                "entity/boat/%s",
                "entity/chest_boat/%s",
                "item/%s_boat",
                "item/%s_chest_boat")) {
            recolor(
                    name,
                    boards,
                    path,
                    Surface.PLAIN,
                    Part.PLANKS,
                    palette,
                    highlights,
                    true);
        }

        if (drawers) {
            for (String face : List.of("front_1", "front_2", "front_4", "side")) {
                // Drawer templates are read from the drawer namespace and written under the compat
                // folder, not under "block/".
                recolor(
                        name,
                        boards,
                        "block/%s_" + face,
                        Surface.DRAWER,
                        Part.PLANKS,
                        palette,
                        highlights,
                        true);
            }
        }
    }

    /**
     * Returns the recoloured image so a caller can sample it further, as `wood` does for the
     * stripped side.
     */
    private BufferedImage recolor(
            String name,
            String wood,
            String pattern,
            Surface surface,
            Part primary,
            Palette target,
            List<Integer> highlights,
            boolean keepShared)
            throws IOException {
        String namespace = surface == Surface.DRAWER ? "functionalstorage" : "minecraft";
        // The base template is required; its absence throws, while missing variants below are
        // simply skipped.
        BufferedImage image = require(namespace, pattern.formatted(wood));
        Palette reference = vanilla(wood);
        var variants = new ArrayList<BufferedImage>();
        // Without `keepShared`, `variants` stays empty and `shared` always returns false.
        if (keepShared) {
            for (String kind : VARIANTS) {
                BufferedImage variant = template(namespace, pattern.formatted(kind));
                if (variant != null) {
                    variants.add(variant);
                }
            }
        }

        var result =
                new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // Cache of mapped colours, keyed by palette part and source ARGB value.
        var tones = new HashMap<Long, Integer>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getRGB(x, y);
                // Pixels with alpha 0 are copied unchanged and never enter the tone cache.
                if (color >>> 24 == 0) {
                    result.setRGB(x, y, color);
                    continue;
                }
                if (shared(variants, x, y, color)
                        || hardware(surface, color, reference.get(primary))) {
                    result.setRGB(x, y, color);
                    continue;
                }
                Part region =
                        switch (surface) {
                            case DOOR -> primary;
                            // Rows 14 and below in columns 0–7 map through bark; every other pixel
                            // maps through planks.
                            case BOARD -> y >= 14 && x < 8 ? Part.BARK : Part.PLANKS;
                            case SIGN_ITEM -> y >= 11 ? Part.BARK : Part.PLANKS;
                            // A drawer pixel takes whichever vanilla ramp holds a closer colour; a
                            // tie goes to planks.
                            case DRAWER -> distance(color, reference.bark())
                                            < distance(color, reference.planks())
                                    ? Part.BARK
                                    : Part.PLANKS;
                            default -> primary;
                        };
                // Region ordinal in the high 32 bits and the unsigned ARGB value in the low 32
                // bits, so one colour in two regions caches separately: BARK (1) with 0xFF806040
                // gives 0x1FF806040.
                var key = ((long) region.ordinal() << 32) | Integer.toUnsignedLong(color);
                result.setRGB(
                        x,
                        y,
                        tones.computeIfAbsent(
                                key,
                                ignored -> tone(
                                        color,
                                        reference.get(region),
                                        target.get(region),
                                        region == Part.INNER ? List.of() : highlights)));
            }
        }
        String path = pattern.formatted(name);
        // For drawers, "block/greatwood_side" loses its "block/" prefix and is placed under the
        // compat drawer folder.
        write(
                surface == Surface.DRAWER
                        ? "block/compat/functionalstorage/" + path.substring("block/".length())
                        : path,
                result);
        return result;
    }

    // Metal fittings: bright reddish pixels on doors, or grey pixels far from the wood palette.
    private static boolean hardware(Surface surface, int color, List<Integer> reference) {
        // Only door and hanging surfaces can hold hardware; every other surface recolours these
        // pixels.
        if (surface != Surface.DOOR && surface != Surface.HANGING) {
            return false;
        }
        int r = red(color);
        int g = green(color);
        int b = blue(color);
        // Door example: (150, 90, 50) has r ≥ 140 and b ≤ 60, so it is kept. The grey test needs a
        // channel spread under 10 and a squared distance above 900, i.e. more than 30 RGB units
        // from every reference colour.
        return (surface == Surface.DOOR && r >= 140 && b <= 0.4 * r)
                || (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 10
                        && distance(color, reference) > 900);
    }

    // True when every vanilla variant has the same pixel here, so it is not wood-specific.
    private static boolean shared(List<BufferedImage> variants, int x, int y, int pixel) {
        // With fewer than two variants loaded, no pixel counts as shared.
        if (variants.size() < 2) {
            return false;
        }
        for (var variant : variants) {
            // A variant whose width differs from the first, or that is too small to hold (x, y),
            // makes the pixel not shared.
            if (variant.getWidth() != variants.get(0).getWidth()
                    || x >= variant.getWidth()
                    || y >= variant.getHeight()
                    || variant.getRGB(x, y) != pixel) {
                return false;
            }
        }
        return true;
    }

    private Palette vanilla(String wood) throws IOException {
        // Each wood kind's planks, log and stripped log templates are decoded and ranked once per
        // generator.
        Palette palette = families.get(wood);
        if (palette == null) {
            palette = new Palette(
                    ramp(require("minecraft", "block/" + wood + "_planks")),
                    ramp(require("minecraft", "block/" + wood + "_log")),
                    ramp(require("minecraft", "block/stripped_" + wood + "_log")));
            families.put(wood, palette);
        }
        return palette;
    }

    private BufferedImage original(String path) throws IOException {
        byte[] bytes = original.get(ORIGINAL + path + ".png");
        if (bytes == null) {
            throw new IOException("Missing original wood palette " + path);
        }
        return decode(new ByteArrayInputStream(bytes), path);
    }

    private BufferedImage template(String namespace, String path) throws IOException {
        String key = namespace + ":" + path;
        // Uses `containsKey` because a null value is a cached miss, not an absent entry.
        if (!images.containsKey(key)) {
            // A null stream is allowed in try-with-resources; it is just not closed.
            try (var stream = templates.open(namespace, path + ".png")) {
                images.put(key, stream == null ? null : decode(stream, key));
            }
        }
        return images.get(key);
    }

    private BufferedImage require(String namespace, String path) throws IOException {
        BufferedImage image = template(namespace, path);
        if (image == null) {
            throw new IOException("Missing wood texture template " + namespace + ":" + path);
        }
        return image;
    }

    private static BufferedImage decode(InputStream stream, String name)
            throws IOException {
        // `ImageIO.read` returns null when no reader recognises the data; that becomes an
        // `IOException`.
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Invalid wood texture " + name);
        }
        return image;
    }

    private void write(String path, BufferedImage image) throws IOException {
        var bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        // Writing the same path twice replaces the earlier bytes.
        output.put(OUTPUT + path + ".png", bytes.toByteArray());
    }

    private static boolean border(BufferedImage image, int x, int y) {
        return x == 0 || y == 0
                || x == image.getWidth() - 1
                || y == image.getHeight() - 1;
    }

    private static List<Integer> ramp(BufferedImage image) {
        return ramp(image, null);
    }

    // Opaque pixels sorted by luminance; edge selects border-only, interior-only or all pixels (null).
    private static List<Integer> ramp(BufferedImage image, Boolean edge) {
        var colors = new ArrayList<Integer>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getRGB(x, y);
                // Duplicates are kept, so a colour weighs in the ramp by how many pixels use it.
                if (color >>> 24 != 0
                        && (edge == null || border(image, x, y) == edge)) {
                    colors.add(color);
                }
            }
        }
        // `List.sort` is stable, so colours with equal luminance keep their scan order.
        colors.sort(Comparator.comparingDouble(MagicalWoodTextures::light));
        return colors;
    }

    private static List<Integer> slice(List<Integer> colors, double low, double high) {
        int last = colors.size() - 1;
        // Both bounds are inclusive fractions of the index range. With 16 colours, last = 15 and
        // slice(0.4, 0.95) gives subList(6, 15), i.e. indices 6–14. An empty list makes `subList`
        // throw.
        return colors.subList((int) (low * last), (int) (high * last) + 1);
    }

    // Finds the rank of a luminance in one sorted ramp and returns the colour at the same rank in another.
    private static int quantile(List<Integer> from, List<Integer> to, double value) {
        int low = 0;
        int high = from.size() - 1;
        // Lower-bound search: stops at the first entry not darker than `value`, or at the last
        // index when all are darker.
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (light(from.get(mid)) < value) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // With `from` of size 5 and low = 2, rank = 0.5; a `to` of size 9 then yields index 4. The
        // max guards a single-entry ramp.
        double rank = (double) low / Math.max(1, from.size() - 1);
        return to.get((int) Math.round(rank * (to.size() - 1)));
    }

    private static int tone(
            int color,
            List<Integer> from,
            List<Integer> to,
            List<Integer> highlights) {
        double value = light(color);
        double min = light(from.get(0));
        double max = light(from.get(from.size() - 1));
        int low = to.get(0);
        int high = to.get(to.size() - 1);
        int rgb;
        // Darker than the reference ramp: the darkest target colour is scaled in proportion. With
        // min = 40, value = 20 and light(low) = 60, the target luminance is 30.
        if (value < min) {
            rgb = scaled(low, light(low) * value / Math.max(1, min));
        } else if (value > max) {
            // Brighter than the ramp: the fraction of headroom used above max is reapplied above
            // the target's brightest colour. Max 200 and value 227.5 give overflow 0.5;
            // light(high) = 180 becomes 217.5.
            double overflow = (value - max) / Math.max(1, 255 - max);
            rgb = scaled(high, light(high) + overflow * (255 - light(high)));
            if (!highlights.isEmpty()) {
                // The highlight weight reaches 1 at 60 luminance units above max. The chip is
                // picked higher in `highlights` as overflow grows, reaching the last entry at
                // overflow 0.625.
                double weight = Math.min(1, (value - max) / 60);
                int chip = highlights.get((int) Math.round(
                        Math.min(1, overflow * 1.6) * (highlights.size() - 1)));
                rgb = rgb(
                        red(rgb) * (1 - weight) + red(chip) * weight,
                        green(rgb) * (1 - weight) + green(chip) * weight,
                        blue(rgb) * (1 - weight) + blue(chip) * weight);
            }
        } else {
            rgb = quantile(from, to, value);
        }
        // The source alpha is kept; only the RGB bits come from the mapping.
        return color & 0xFF000000 | rgb & 0xFFFFFF;
    }

    private static int scaled(int color, double luminance) {
        // The max avoids division by zero for black. Channels later clamp at 255, so a saturated
        // colour can fall short of the requested luminance.
        double scale = luminance / Math.max(1, light(color));
        return rgb(red(color) * scale, green(color) * scale, blue(color) * scale);
    }

    // Smallest squared RGB distance from the colour to any palette entry.
    private static int distance(int color, List<Integer> palette) {
        // An empty palette returns `Integer.MAX_VALUE`.
        int best = Integer.MAX_VALUE;
        for (int p : palette) {
            int r = red(color) - red(p);
            int g = green(color) - green(p);
            int b = blue(color) - blue(p);
            best = Math.min(best, r * r + g * g + b * b);
        }
        return best;
    }

    private static int rgb(double r, double g, double b) {
        // Alpha bits are left at zero; `tone` restores alpha from the source pixel.
        return byteValue(r) << 16
                | byteValue(g) << 8
                | byteValue(b);
    }

    private static int byteValue(double value) {
        // Rounds, then clamps to 0–255.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int red(int color) {
        return color >> 16 & 0xFF;
    }

    private static int green(int color) {
        return color >> 8 & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }

    private static double light(int color) {
        // BT.601 luma weights, giving 0–255.
        return 0.299 * red(color) + 0.587 * green(color) + 0.114 * blue(color);
    }
}
