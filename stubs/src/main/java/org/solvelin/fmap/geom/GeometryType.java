// Stand-in for the geometry library's geometry type.
package org.solvelin.fmap.geom;

public interface GeometryType {

    int getType();

    int getSubType();
}
