/*
 * Builds sixteen fixed layers once when the class loads and computes, for one layer and one eye
 * position, the homogeneous texture transform a renderer applies to window points. projection
 * gives q and the world-anchored translation. textureCoordinates combines a window point with
 * them, rotates and scales the result, and adds drift, leaving the divide by q to the caller.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The layers seen through a mirror window and how each is projected. Every layer is a plane lying
 * deeper behind the window; a window point shows what the ray from the eye through it meets on
 * that plane, so nearer layers slide less than deeper ones as the eye moves.
 */
final class MirrorPortalLayers {
    /**
     * Layer 0 is the tunnel, alpha-blended; the others are tinted star fields that add their light.
     * Depth is in blocks behind the window, scale in texture repeats per block.
     */
    record Layer(boolean additive, float red, float green, float blue, double depth, double scale, double cos, double sin) {}

    /**
     * Layer coordinate = (window coordinate + translate) / q, world-anchored: the same eye and
     * layer give the same picture wherever the window is.
     */
    record Projection(double q, double translateS, double translateT) {}

    /**
     * Filled only by the static block; layers() hands it out in index order, tunnel first.
     */
    private static final List<Layer> LAYERS = new ArrayList<>();

    static {
        // A fixed seed gives every client the same colours and angles.
        Random random = new Random(31_100L);
        // The tunnel: untinted, 65 blocks deep, one texture repeat per 8 blocks.
        LAYERS.add(new Layer(false, 1, 1, 1, 65, 0.125, 1, 0));
        for (int i = 1; i < 16; i++) {
            // Deeper layers are dimmer: layer 1 gets 1/16 of its colour, layer 15 a half.
            float tint = 1.0F / (17 - i);
            float r = (random.nextFloat() * 0.5F + 0.1F) * tint;
            float g = (random.nextFloat() * 0.5F + 0.4F) * tint;
            float b = (random.nextFloat() * 0.5F + 0.5F) * tint;
            double angle = Math.toRadians((i * i * 4321 + i * 9) * 2);
            // Field depths run from 15 blocks for layer 1 down to 1 block for layer 15, so the
            // dimmest layers lie deepest; only layer 1 uses scale 0.5, the rest 0.0625, one repeat
            // per 16 blocks.
            LAYERS.add(new Layer(true, r, g, b, 16 - i, i == 1 ? 0.5 : 0.0625, Math.cos(angle), Math.sin(angle)));
        }
    }

    private MirrorPortalLayers() {}

    static Iterable<Layer> layers() { return LAYERS; }

    /**
     * face and originAxis are the window plane's and the eye's coordinate along the facing axis,
     * originFirst and originSecond the eye's on the window's two axes (all camera-relative), and
     * cameraFirst and cameraSecond the camera's world coordinates on those axes. Null when the eye
     * is level with the window or behind it, where nothing of the layers can be seen.
     */
    static Projection projection(Layer layer, double face, double originAxis, double originFirst, double originSecond,
            double cameraFirst, double cameraSecond, boolean negative) {
        // toFace is the eye's distance in front of the window along the facing axis; negative
        // flips which side counts as the front.
        double toFace = negative ? face - originAxis : originAxis - face;
        if (toFace < 1.0E-4) return null;
        // The ray from the eye reaches the layer (toFace + depth) / toFace times as far out as the
        // window; q is the inverse of that stretch.
        double q = toFace / (toFace + layer.depth());
        // With the eye 1 block in front and a layer 15 deep, q = 1/16; (u + translate) / q then
        // equals cameraFirst + originFirst + 16 · (u - originFirst), the world point where the ray
        // meets the layer.
        return new Projection(q, originFirst * (q - 1) + cameraFirst * q, originSecond * (q - 1) + cameraSecond * q);
    }

    /**
     * Homogeneous texture coordinates (s, t, q) of a window point (u, v camera-relative on the
     * window's axes): the layer point turned by the layer's angle and scaled; field layers also
     * drift along t, one full pass each 250 s. The caller divides s and t by q.
     */
    static double[] textureCoordinates(Layer layer, double u, double v, double q, double s, double t, long millis) {
        double a = u + s, b = v + t;
        // scroll is multiplied by q so that, once the caller divides by q, it is a plain offset
        // along t.
        double scroll = layer.additive() ? millis % 700_000L / 250_000.0 : 0;
        return new double[] {(a * layer.cos() - b * layer.sin()) * layer.scale(),
                (a * layer.sin() + b * layer.cos()) * layer.scale() + scroll * q, q};
    }
}
