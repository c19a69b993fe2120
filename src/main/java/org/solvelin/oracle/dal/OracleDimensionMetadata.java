/*
 * Carries one axis of a geometry column's Oracle spatial metadata: name, bounds and tolerance.
 * getDefaultDimensions derives a list from an envelope, and SpatialIndexUtils writes such a list
 * into DIMINFO SQL in list order, so each element's position decides which axis it describes.
 */
package org.solvelin.oracle.dal;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.fmap.geom.primitive.Envelope;

/**
 * One SDO_DIM_ELEMENT of the DIMINFO of a USER_SDO_GEOM_METADATA row.
 */
public class OracleDimensionMetadata {

    private final String name;
    /**
     * Only the bounds have setters, so a caller can change the extent while the name and tolerance
     * stay fixed.
     */
    private double lowerBound;
    private double upperBound;
    private final double tolerance;

    public OracleDimensionMetadata(String name, double lowerBound, double upperBound, double tolerance) {
        this.name = name;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.tolerance = tolerance;
    }

    /**
     * One dimension for each axis of the envelope, named X, Y, Z, M in turn, with its bounds.
     */
    public static List<OracleDimensionMetadata> getDefaultDimensions(Envelope envelope) {
        List<OracleDimensionMetadata> dimensions = new ArrayList<>();
        // Works for at most four axes; a fifth would run past the end of XYZM and make substring
        // throw.
        for( int i = 0; i < envelope.getDimension(); i++ ) {
            // Example: a 2D envelope from (0,0) to (100,50) gives X 0..100 and Y 0..50, each with
            // tolerance 0.005.
            dimensions.add(new OracleDimensionMetadata(
                "XYZM".substring(i, i + 1), envelope.getMinimum(i), envelope.getMaximum(i), 0.005
            ));
        }
        return dimensions;
    }

    public String getName() {
        return name;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    public double getTolerance() {
        return tolerance;
    }
}
