// Stand-in for the geometry library.
package org.solvelin.fmap.geom.primitive;

import org.solvelin.fmap.geom.Geometry;

public class Point implements Geometry {

    private final double[] coordinates;

    public Point(int dimension) {
        this.coordinates = new double[dimension];
    }

    public int getDimension() {
        return coordinates.length;
    }

    public double getCoordinateAt(int i) {
        return coordinates[i];
    }

    public void setCoordinateAt(int i, double value) {
        coordinates[i] = value;
    }
}
