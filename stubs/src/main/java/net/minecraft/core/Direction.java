// Stand-in for Minecraft's Direction (host): the six faces of a block.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() { return stepX; } // getStepX
    public int m_122430_() { return stepY; } // getStepY
    public int m_122431_() { return stepZ; } // getStepZ

    public Direction m_122424_() { // getOpposite
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** Turns a horizontal direction a quarter clockwise, seen from above. */
    public Direction m_122427_() { // getClockWise
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction m_122428_() { return m_122427_().m_122424_(); } // getCounterClockWise

    /** getNearest: the direction closest to the vector (the largest dot product); NORTH for a zero vector. */
    public static Direction m_122366_(double x, double y, double z) {
        Direction nearest = NORTH;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return best > 0.0D ? nearest : NORTH;
    }

    @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); } // getSerializedName

    public Axis m_122434_() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; } // getAxis
    /** getAxisDirection: whether the direction points up its axis (east, up, south) or down it. */
    public AxisDirection m_122421_() { return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public enum AxisDirection { POSITIVE, NEGATIVE }

    /** Degrees of yaw facing this way: south 0, west 90, north 180, east 270; up and down give 270, as in the game. */
    public float m_122435_() { // toYRot
        return switch (this) {
            case SOUTH -> 0.0F; case WEST -> 90.0F; case NORTH -> 180.0F; default -> 270.0F;
        };
    }

    /** The order down, up, north, south, west, east, as blocks save a facing. */
    public int m_122411_() { return ordinal(); } // get3DDataValue
    public int get3DDataValue() { return m_122411_(); }
    /** The unit step as a vector (getNormal). */
    public Vec3i m_122436_() { return new Vec3i(stepX, stepY, stepZ); }
    public static Direction m_122376_(int value) { return values()[Math.abs(value % 6)]; } // from3DDataValue

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); } // getSerializedName

        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; } // choose
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; } // choose
        public boolean m_122479_() { return this != Y; } // isHorizontal
    }
}
