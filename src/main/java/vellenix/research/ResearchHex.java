/*
 * Axial hex coordinates, with neighbour stepping and hex distance for research note grids.
 */
package vellenix.research;

/** A cell of a research note's hex grid in axial coordinates. */
public record ResearchHex(int q, int r) {
    private static final int[][] DIRECTIONS = {{1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}, {0, 1}};

    /** Sides are numbered 0..5 around the cell; any other number wraps. */
    public ResearchHex neighbor(int side) {
        int[] step = DIRECTIONS[Math.floorMod(side, 6)];
        return new ResearchHex(q + step[0], r + step[1]);
    }

    public int distance(ResearchHex other) {
        int dq = q - other.q, dr = r - other.r;
        // Example: dq = 2 and dr = -1 give (2 + 1 + 1) / 2 = 2.
        return (Math.abs(dq) + Math.abs(dr) + Math.abs(dq + dr)) / 2;
    }
}
