/*
 * For near 10 and far 100, density 0.1 gives end 30 and planes (3, 30); density 0 gives an
 * infinite end and keeps both planes.
 */
package vellenix.client;

/**
 * The linear fog planes standing in for the eldritch mist's exponential fog: at density d,
 * e^(-d·x) leaves 5% of the view at x = 3/d, so the far plane comes in to 3/d and the near plane
 * moves in by the same ratio. A mist thinner than the normal fog changes nothing.
 */
record MistFogRange(float near, float far) {
    static MistFogRange apply(float near, float far, float density) {
        float end = 3 / density;
        if (end >= far) return new MistFogRange(near, far);
        return new MistFogRange(near * end / far, end);
    }
}
