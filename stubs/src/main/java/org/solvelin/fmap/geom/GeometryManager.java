// Stand-in for the geometry library: points and envelopes only.
package org.solvelin.fmap.geom;

import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.fmap.geom.primitive.Point;

public class GeometryManager {

    public Geometry create(int type, int subType) {
        if( type != Geometry.TYPES.POINT ) {
            throw new IllegalArgumentException("Unsupported geometry type " + type);
        }
        return new Point(subType == Geometry.SUBTYPES.GEOM3DM ? 4 : subType == Geometry.SUBTYPES.GEOM3D ? 3 : 2);
    }

    public Envelope createEnvelope(int subType) {
        return new Envelope();
    }
}
