// Stand-in for the geometry library.
package org.solvelin.fmap.geom;

public interface Geometry {

    interface TYPES {
        int POINT = 1;
    }

    interface SUBTYPES {
        int GEOM2D = 0;
        int GEOM3D = 1;
        int GEOM3DM = 2;
    }
}
