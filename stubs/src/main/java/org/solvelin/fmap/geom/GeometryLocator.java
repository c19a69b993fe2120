// Stand-in for the geometry library.
package org.solvelin.fmap.geom;

public class GeometryLocator {

    public static GeometryManager getGeometryManager() {
        return new GeometryManager();
    }
}
