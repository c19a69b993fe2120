// Stand-in for the geometry library.
package org.solvelin.fmap.geom;

public interface GeometryType {

    int getType();

    int getSubType();
}
