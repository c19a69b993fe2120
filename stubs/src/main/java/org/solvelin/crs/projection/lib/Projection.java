// Stand-in for the projection library's coordinate reference system.
package org.solvelin.crs.projection.lib;

public interface Projection {

    /** The code of the reference system, such as "EPSG:25830". */
    String getCode();
}
