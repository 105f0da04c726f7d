package com.obnebex.v360.util.geometry;

/**
 * A point with double coordinates (CircleLineView works out its line ends in doubles).
 */
public final class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
