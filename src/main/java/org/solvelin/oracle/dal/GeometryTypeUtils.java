package org.solvelin.oracle.dal;

import org.solvelin.fmap.geom.Geometry;

public class GeometryTypeUtils {

    /** 3 dimensions give GEOM3D, 4 give GEOM3DM and any other number GEOM2D. */
    public static int getSubType(int dimensions) {
        // Maps a dimension count to the geometry library's subtype constants.
        return dimensions == 3 ? Geometry.SUBTYPES.GEOM3D
            : dimensions == 4 ? Geometry.SUBTYPES.GEOM3DM : Geometry.SUBTYPES.GEOM2D;
    }
}
